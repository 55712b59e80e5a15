package jp.brivator.tred.plugins;

import java.util.Locale;

import javax.swing.text.Document;

/**
 * This interface is for macro T2
 * 
 */

public interface TMacro2
{
	/**
	 * スクリプトの本文編集処理
	 * @param doc スクリプトの編集対象ドキュメント
	 * @param startPos 開始位置
	 * @param endPos 終了位置
	 * @param locale 国際化対応のためのロケール指定
	 * @param helper tredのヘルパーとなるクラス
	 * @return 処理結果
	 */
	public Object editText( Document doc, int startPos, int endPos, Locale locale, TPluginHelper helper )
		throws Exception;

	/**
	 * スクリプトの本文編集処理(次ノード)。前回の処理結果を受け取る。
	 * @param doc スクリプトの編集対象ドキュメント
	 * @param startPos 開始位置
	 * @param endPos 終了位置
	 * @param locale 国際化対応のためのロケール指定
	 * @param lastStartPos 前回処理結果
	 * @param helper tredのヘルパーとなるクラス
	 * @return 処理結果
	 */
	public Object editTextNext( Document doc, int startPos, int endPos, Locale locale, Object lastStartPos, TPluginHelper helper )
		throws Exception;
}

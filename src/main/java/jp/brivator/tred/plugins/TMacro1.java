package jp.brivator.tred.plugins;

import java.util.Locale;

import jp.brivator.tred.TTreeNode;

/**
 * This interface is for macro T1
 * 
 */

public interface TMacro1
{
	/**
	 * スクリプトの項目編集処理
	 * @param node スクリプトの編集対象ノード(TreeNode)
	 * @param startPos 開始位置
	 * @param endPos 終了位置
	 * @param locale 国際化対応のためのロケール指定
	 * @param helper tredのヘルパーとなるクラス
	 * @return 処理結果
	 */
	public Object editTitle( TTreeNode node, int startPos, int endPos, Locale locale, TPluginHelper helper )
		throws Exception;

	/**
	 * スクリプトの項目編集処理(次ノード)。前回の処理結果を受け取る。
	 * @param node スクリプトの編集対象ノード(TreeNode)
	 * @param startPos 開始位置
	 * @param endPos 終了位置
	 * @param locale 国際化対応のためのロケール指定
	 * @param lastStartPos 前回処理結果
	 * @param helper tredのヘルパーとなるクラス
	 * @return 処理結果
	 */
	public Object editTitleNext( TTreeNode node, int startPos, int endPos, Locale locale, Object lastStartPos, TPluginHelper helper )
		throws Exception;

	/**
	 * スクリプトの本文編集処理
	 * @param node スクリプトの編集対象ノード(TreeNode)
	 * @param startPos 開始位置
	 * @param endPos 終了位置
	 * @param locale 国際化対応のためのロケール指定
	 * @param helper tredのヘルパーとなるクラス
	 * @return 処理結果
	 */
	public Object editBody( TTreeNode node, int startPos, int endPos, Locale locale, TPluginHelper helper )
		throws Exception;

	/**
	 * スクリプトの本文編集処理(次ノード)。前回の処理結果を受け取る。
	 * @param node スクリプトの編集対象ノード(TreeNode)
	 * @param startPos 開始位置
	 * @param endPos 終了位置
	 * @param locale 国際化対応のためのロケール指定
	 * @param lastStartPos 前回処理結果
	 * @param helper tredのヘルパーとなるクラス
	 * @return 処理結果
	 */
	public Object editBodyNext( TTreeNode node, int startPos, int endPos, Locale locale, Object lastStartPos, TPluginHelper helper )
		throws Exception;
}

/*
 * Loads one registered plug-in on demand. The plug-in manager hands out loaders by plug-in type,
 * and callers cast the loaded object to the type they asked for.
 */
package jp.brivator.tred;

import javax.swing.JFrame;

/**
 * プラグインのロード実行者のインタフェースです.
 */
public interface TPluginLoader {

  /**
   * プラグインのロード実行者の説明を返します.
   *
   * @return プラグインのロード実行者の説明
   **/
  String getDescription();

  /**
   * プラグインをロードします.
   *
   * @param window エラーダイアログの親フレーム
   * @return プラグイン. ロードできなければnull
   **/
  Object load(JFrame window);
}

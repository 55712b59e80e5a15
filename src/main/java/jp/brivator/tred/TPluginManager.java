/*
 * Hands out the loaders of the plug-ins registered for one type code: 1, 2 and 3 are the action
 * factory finders of ed1, ed2 and edw, 11 the file filters, 12 the scanners, 13 the formatters,
 * 21 and 22 the macros of invoke-macro1 and invoke-macro2.
 */
package jp.brivator.tred;

/**
 * プラグインの管理者のインタフェースです.
 */
public interface TPluginManager {

  /**
   * 指定した種類のプラグインのロード実行者を返します.
   *
   * @param type プラグインの種類
   * @return ロード実行者の配列. 登録がなければnull
   **/
  TPluginLoader[] getLoaders(int type);
}

package jp.brivator.tred;

/**
 * <p>
 * 定数定義用のインタフェース.
 * 
 */
public interface TConsts {

  /*====================================================================
   * 定数定義
   ====================================================================*/
  /** アプリケーション名  **/
  public static final String  APPLICATION    = "Tred";

  /** バージョン表記      **/
  public static final String  VERSION        = "1.0.2";

  /** 識別認知用のドメイン **/
  public static final String  VENDOR_DOMAIN  = "jp.brivator";   // アプリケーションの識別用

  /** Tredを構成するパッケージ群の根 **/
  public static final String  PACKAGE_BASE   = VENDOR_DOMAIN + ".tred";

  /** Tredの核なるパッケージ **/
  public static final String  CORE_PACKAGE   = PACKAGE_BASE;

  /** Tredのプラグインパッケージ **/
  public static final String  PLUGIN_PACKAGE   = PACKAGE_BASE + ".plugins";


  /** 終了ステータス: 正常時       */
  public static final int NORMAL_EXIT         = 0;

  /** 終了ステータス: 引数エラー   */
  public static final int BAD_PARAM_EXIT      = 1;

  /** 終了ステータス: 例外終了     */
  public static final int EXCEPTION_EXIT      = 2;

  /** 終了ステータス: アサーション  */
  public static final int ASSERTION_ERROR_EXIT      = 9;

}

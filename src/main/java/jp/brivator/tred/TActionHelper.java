/*
 * Wraps a TActionContext and offers helper calls to actions; TAction.fire receives one of these as
 * its helper argument. The constructor and setContext are package-private, so only this package
 * decides which context an action sees.
 */
package jp.brivator.tred;

/**
 * <p>
 * TAction が扱う情報をカプセル化して、さらにアクションが使える便利なメソッドを提供するクラスです。<br>
 *
 */
public class TActionHelper {

  /*====================================================================
   * メンバ変数定義
   ====================================================================*/
  /**
   * アクション状況の入れ物. 
   */
  protected TActionContext  context;


  /*====================================================================
   * コンストラクタ
   ====================================================================*/
  /**
   * TActionHelper を生成します. <br>
   *
   * @param context  アクション状況の入れ物
   **/
  TActionHelper(TActionContext context) {
    this.context = context;
  }


  /*====================================================================
   * アクセサ
   ====================================================================*/
  /**
   * アクション状況の入れ物を返します. <br>
   *
   * @return TActionContext アクション状況の入れ物
   **/
  public TActionContext getContext() {
    return context;
  }

  /**
   * アクション状況の入れ物を設定します. <br>
   *
   * @param context アクション状況の入れ物
   **/
  void setContext(TActionContext context) {
    this.context = context;
  }


  /*====================================================================
   * なんかの処理
   ====================================================================*/
  /**
   * 作業中にする. <br>
   *
   * @param active アクティブならtrue
   **/
  public void setBusy(boolean active) {
    // Delegates to the application-wide Tred.tred object rather than to the editor held in the
    // context.
    Tred.tred.setBusy(active);
  }

}

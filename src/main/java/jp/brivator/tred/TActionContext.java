/*
 * Pairs an action with the editor it runs against, so an action reached through TActionHelper can
 * find its editor. The constructor and setters are package-private, so only code in this package
 * can create a context or rebind it to another action or editor. The getters are public.
 */
package jp.brivator.tred;

/**
 * <p>
 * TAction が動作するときの文脈的情報をカプセル化するためのクラスです。<br>
 *
 */
public class TActionContext {

  /*====================================================================
   * メンバ変数定義
   ====================================================================*/
  /**
   * The action which is bound to this context. 
   */
  protected TAction  action;

  /**
   * The editor which is being used. 
   */
  protected TAbstractEditor  editor;


  /*====================================================================
   * コンストラクタ
   ====================================================================*/
  /**
   * TActionContext を生成します. <br>
   *
   * @param action  アクション
   * @param editor  エディタ
   **/
  TActionContext(TAction action, TAbstractEditor editor) {
    // Both references are stored as given, with no null check.
    this.action = action;
    this.editor = editor;
  }


  /*====================================================================
   * アクセサ
   ====================================================================*/
  /**
   * アクションを返します. <br>
   *
   * @return TAction アクション
   **/
  public TAction getAction() {
    return action;
  }

  /**
   * アクションを設定します. <br>
   *
   * @param action アクション
   **/
  void setAction(TAction action) {
    this.action = action;
  }


  /**
   * エディタを返します. <br>
   *
   * @return TAbstractEditor エディタ
   **/
  public TAbstractEditor getEditor() {
    return editor;
  }

  /**
   * エディタを設定します. <br>
   *
   * @param editor エディタ
   **/
  void setEditor(TAbstractEditor editor) {
    this.editor = editor;
  }

}

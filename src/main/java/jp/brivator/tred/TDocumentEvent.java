/*
 * Carries a change in a document's state from its source to TDocumentListener callbacks. The
 * change is a state kind with optional before and after values. The kind is an int from the
 * constants below, and the meaning of the two Object values depends on it.
 */
package jp.brivator.tred;

import java.util.EventObject;

/**
 * <p>
 * エディタが操作する文書の状態変化を通知します。<br>
 *
 */
public class TDocumentEvent extends EventObject {

  /*====================================================================
   * 定数定義
   ====================================================================*/
  /**
   * 状態変化無し. <br>
   **/
  public static final int  NONE_STATE = 0;

  /**
   * 読み取り専用. <br>
   **/
  public static final int  READ_ONLY_STATE = 1;


  /*====================================================================
   * メンバ変数定義
   ====================================================================*/
  /**
   * 状態の種類
   *
   * @see #getStateType
   **/
  protected int stateType;

  /**
   * 状態の変化前. <br>
   *
   * @see #getOldState
   **/
  protected Object oldState;

  /**
   * 状態の変化後. <br>
   *
   * @see #getNewState
   **/
  protected Object newState;


  /*====================================================================
   * コンストラクタ
   ====================================================================*/
  /**
   * TDocumentEventを生成します. <br>
   *
   * @param sourceDocument 状態変化の発生元
   **/
  public TDocumentEvent(Object sourceDocument) {
    // With only a source given, the kind is NONE_STATE and both values are null, so readers must
    // expect null states.
    this(sourceDocument, NONE_STATE, null, null);
  }

  /**
   * TDocumentEventを生成します. <br>
   *
   * @param sourceDocument 状態変化の発生元
   * @param stateType 状態の種類
   * @param oldState 状態の変化前
   * @param newState 状態の変化後
   **/
  public TDocumentEvent(Object sourceDocument,
                        int stateType,
                        Object oldState,
                        Object newState) {
    // EventObject keeps the source and returns it from getSource. It rejects a null source with
    // IllegalArgumentException.
    super (sourceDocument);

    this.stateType = stateType;
    this.oldState = oldState;
    this.newState = newState;
  }


  /*====================================================================
   * アクセサ
   ====================================================================*/
  /**
   * 状態の種類を返します. <br>
   *
   * @return 状態の種類
   **/
  public int getStateType() {
    return stateType;
  }

  /**
   * 状態の変化前を返します. <br>
   *
   * @return 状態の変化前
   **/
  public Object getOldState() {
    return oldState;
  }

  /**
   * 状態の変化後を返します. <br>
   *
   * @return 状態の変化後
   **/
  public Object getNewState() {
    return newState;
  }

}

package jp.brivator.tred;

/**
 * <p>
 * エディタが操作する文書に関する変化を通知するリスナーです。<br>
 * 
 */
public interface TDocumentListener {

  /*====================================================================
   * リスナーメソッド
   ====================================================================*/
  /**
   * 文書がオープンされた時に呼び出されます.
   *
   * @param evt TDocumentEvent が渡されます
   * @see TDocumentEvent
   **/
  public void documentOpened(TDocumentEvent evt);

  /**
   * 文書がクローズされた時に呼び出されます.
   *
   * @param evt TDocumentEvent が渡されます
   * @see TDocumentEvent
   **/
  public void documentClosed(TDocumentEvent evt);

  /**
   * 文書の何らかの状態が変化した時に呼び出されます.
   *
   * @param evt TDocumentEvent が渡されます
   * @see TDocumentEvent
   **/
  public void documentStateChanged(TDocumentEvent evt);

}

package jp.brivator.tred;

/**
 * <p>
 * TAction のファクトリクラスです。<br>
 *
 */
public interface TActionFactory {

  /*====================================================================
   * インタフェース
   ====================================================================*/
  /**
   * 指定された名前のアクションを生成します。 <br>
   *
   * @param name   アクションの名前
   * @param editor エディタ
   * @return 生成したアクション
   **/
  public abstract TAction createAction(String name, TAbstractEditor editor);

}

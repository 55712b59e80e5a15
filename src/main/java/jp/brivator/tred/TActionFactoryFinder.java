package jp.brivator.tred;

/**
 * <p>
 * アクション名からアクションファクトリを検索するインタフェースです。<br>
 * 
 */
public interface TActionFactoryFinder {

  /*====================================================================
   * インタフェース
   ====================================================================*/
  /**
   * アクション名をファクトリクラスにバインドします。<br>
   *
   * @param actionName   アクション名
   * @param actionFactory  actionName のファクトリクラス
   **/
  public abstract void bindFactoryForAction(String actionName, 
                                            TActionFactory actionFactory);

  /**
   * アクション名のバインドを解除します。<br>
   *
   * @param actionName   アクション名
   **/
  public abstract void unbindFactoryForAction(String actionName);

  /**
   * アクションファクトリを取得します。<br>
   *
   * @param actionName   アクション名
   * @return TActionFactory アクションを生成するファクトリ.見つからなければnull
   **/
  public abstract TActionFactory findFactoryForAction(String actionName);


  /**
   * このファインダーが返せるアクションの名前の一覧を返します。<br>
   *
   * @return アクション名の配列
   **/
  public abstract String[] getActionNames();


  /**
   * このファインダーの下請けを返します。 <br>
   *
   * @return 下請けとなるアクションファクトリの検索器. なかったならばnull
   **/
  public abstract TActionFactoryFinder getSubFinder();

  /**
   * このファインダーが持つ下請けを設定します。 <br>
   *
   * @param subFinder 下請けとなるアクションファクトリの検索器
   **/
  public abstract void setSubFinder(TActionFactoryFinder subFinder);

}

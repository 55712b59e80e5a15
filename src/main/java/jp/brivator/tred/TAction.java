package jp.brivator.tred;

/**
 * <p>
 * エディタに対するアクションのテーブルからなるインタフェースです.<br>
 * エディタそのものを直接操作するのはこのパッケージのクラスの実装者に任せておき、
 * アクション担当クラスはこのインタフェースを介してエディタを操作します。
 * 
 */

public interface TAction {

  /*====================================================================
   * 定数定義
   ====================================================================*/
  /** メニューアイテムでない       **/
  public static final int NON_MENU_ITEM_TYPE      = 0;

  /** 通常のメニューアイテム       **/
  public static final int NORMAL_MENU_ITEM_TYPE   = 1;

  /** チェックボックスのメニューアイテム **/
  public static final int CHECKBOX_MENU_ITEM_TYPE = 2;


  /*====================================================================
   * アクセサ
   ====================================================================*/
  /**
   * アクションの名前を返します. <br>
   *
   * @return アクション名
   **/
  public abstract String getName();

  /**
   * メニューアイテムの種類を返します. <br>
   *
   * @return メニューアイテムの種類
   **/
  public abstract int getMenuItemType();

  /**
   * アクションが有効か返します. <br>
   *
   * @return アクションが有効ならtrue
   **/
  public abstract boolean isEnabled();

  /**
   * メニューアイテム用のチェックが入っているかを返します. <br>
   * メニューアイテム以外ならば、false
   *
   * @return チェックが入っているならtrue
   * @see #getMenuItemType
   **/
  public abstract boolean isChecked();

  /**
   * 引数の説明を返します. <br>
   * 引数が無いならば、null
   *
   * @return 引数の説明. 引数が無いならば、null
   **/
  public abstract String getParamDesc();


  /*====================================================================
   * アクション関連
   ====================================================================*/
  /**
   * このアクションを実行します. <br>
   *
   * @param param 内部パラメータ
   * @param helper アクション実行ヘルパー
   * @exception Exception 処理中に何らかの例外
   **/
  public abstract void fire(String param, TActionHelper helper) throws Exception;


  /*====================================================================
   * ライフサイクル
   ====================================================================*/
  /**
   * このアクションを破棄します. <br>
   **/
  public abstract void destroy();

}

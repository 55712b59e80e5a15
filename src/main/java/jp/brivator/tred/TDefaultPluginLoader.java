/*
 * Loads a plugin object by calling a public static method, found by class name and method name,
 * that takes either no argument or one String. load runs this only once per loader and caches the
 * result, including a null from a failed attempt. loadPlugin checks that the method's declared
 * return type fits the expected plugin class. It reports each failure in a warning dialog over the
 * given frame instead of throwing.
 */
package jp.brivator.tred;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * <p>
 * プラグインのロードを担当するクラスです. <br>
 * 標準以外のクラス群を使用するプラグインの場合は、個別のプラグインローダを作成します.<br>
 * 
 */
public class TDefaultPluginLoader implements TPluginLoader {

  /*====================================================================
   * メンバ変数定義
   ====================================================================*/
  /** プラグインの種類 **/
  protected Class targetClass;

  /** プラグインの説明 **/
  protected String description;

  /** プラグインをロードするクラス名 **/
  protected String supplierClassName;

  /** プラグインを取得するメソッド名 **/
  protected String supplierMethodName;

  /** プラグインの細かい指定 **/
  protected String param;

  /** ロードしたプラグインオブジェクト **/
  protected Object plugin;

  /** ロード済みかどうか. このフラグで管理する **/
  protected boolean loaded;


  /*====================================================================
   * コンストラクタ
   ====================================================================*/
  /**
   * プラグインを生成します. <br>
   *
   * @param targetClass プラグインの種類 
   * @param description プラグインの説明
   * @param supplierClassName プラグインをロードするクラス名
   * @param supplierMethodName プラグインを取得するメソッド名
   * @param param プラグインの細かい指定
   **/
  public TDefaultPluginLoader(Class targetClass,
                              String description,
                              String supplierClassName,
                              String supplierMethodName,
                              String param) {
    this.targetClass        = targetClass;
    this.description        = description;
    this.supplierClassName  = supplierClassName;
    this.supplierMethodName = supplierMethodName;
    this.param = param;
    this.plugin = null;
    this.loaded = false;
  }


  /*====================================================================
   * アクセサ
   ====================================================================*/
  /**
   * プラグインのロード実行者の説明を返します. <br>
   *
   * @return プラグインのロード実行者の説明
   **/
  public String getDescription() {
    return description;
  }


  /*====================================================================
   * メソッド
   ====================================================================*/
  /**
   * プラグインをロードします. <br>
   * あくまで、ロードする方法が書かれているだけです。<br>
   *
   * @param window フレーム
   * @return プラグイン
   **/
  public Object load(JFrame window) {
    // The loaded flag is set whether or not a plugin was obtained, so a failed load is not retried
    // and later calls return null.
    if (! loaded) {
      plugin = loadPlugin(targetClass, 
                          supplierClassName, supplierMethodName, param, window);
      loaded = true;
    }

    return plugin;
  }


  /**
   * プラグインをロードします. <br>
   *
   * @param targetClass ロードしたいプラグインのクラス
   * @param className ロードしたいプラグインのクラス名 - プラグインローダ
   * @param methodName プラグインローダのメソッド名
   * @param param ロードするプラグインの指定
   * @param window エラーダイアログの親フレーム
   **/
  static Object loadPlugin(Class targetClass, 
                           String className, String methodName, String param, JFrame window) {
    Object[]  args;
    Class[]   argTypes;
    // A non-null param selects a method taking one String, since param.getClass() is String. A
    // null param selects the no-argument method.
    if (param != null) {
      args = new Object[] { param };
      argTypes = new Class[] { param.getClass() };
    } else {
      args = new Object[0];
      argTypes = new Class[0];
    }

    // This description is used in the dialogs. For example, class a.B, method get and a param give
    // a.B.get(String), and no param gives a.B.get().
    String plgnDesc = className + "." + methodName + "(" + (param != null ? "String" : "") + ")";
    Object plugin = null;

    try {

      // Pluginを設定
      Method m = Class.forName(className).getMethod(methodName, argTypes);
      // getMethod finds only public methods. The return type is checked before the call, so a
      // method returning an unrelated type, or void, is reported and null is returned without
      // running it.
      Class retCls = m.getReturnType();
      if (retCls == null
          || ! targetClass.isAssignableFrom(retCls)) {
        JOptionPane.showMessageDialog(window, 
                                      Tred.resources.getMessage("_TDefaultPluginLoader.m004", 
                                                                new Object[] {plgnDesc, targetClass}),
                                      Tred.resources.getMessage("tred.dialog.title.default"),
                                      JOptionPane.WARNING_MESSAGE);
        return null;
      }
      // The null target means the method must be static. The value it returns is passed back as it
      // is.
      plugin = m.invoke(null, args);

    } catch (ClassNotFoundException ee) {
      // Each failure below shows a warning dialog whose message is chosen by the cause, and leaves
      // plugin null.
      JOptionPane.showMessageDialog(window, 
                                    Tred.resources.getMessage("_TDefaultPluginLoader.m001", 
                                                              new Object[] {className}),
                                    Tred.resources.getMessage("tred.dialog.title.default"),
                                    JOptionPane.WARNING_MESSAGE);
    } catch (NoSuchMethodException ee) {
      JOptionPane.showMessageDialog(window, 
                                    Tred.resources.getMessage("_TDefaultPluginLoader.m002", 
                                                              new Object[] {plgnDesc}),
                                    Tred.resources.getMessage("tred.dialog.title.default"),
                                    JOptionPane.WARNING_MESSAGE);
    } catch (InvocationTargetException ee) {
      // When the called method itself threw, the dialog shows the exception it threw rather than
      // the wrapper.
      JOptionPane.showMessageDialog(window, 
                                    Tred.resources.getMessage("_TDefaultPluginLoader.m003", 
                                                              new Object[] {plgnDesc, ee.getTargetException()}),
                                    Tred.resources.getMessage("tred.dialog.title.default"),
                                    JOptionPane.WARNING_MESSAGE);
    } catch (Exception ee) {
      // Any other failure, such as an access error, reuses the same message and shows the
      // exception itself.
      JOptionPane.showMessageDialog(window, 
                                    Tred.resources.getMessage("_TDefaultPluginLoader.m003", 
                                                              new Object[] {plgnDesc, ee}),
                                    Tred.resources.getMessage("tred.dialog.title.default"),
                                    JOptionPane.WARNING_MESSAGE);
    }

    return plugin;
  }

}

/*
 * Provides the shared frame, menu, status bar, focus tracking, listener relay and delayed display
 * sync for editor windows. Subclasses supply the document-specific parts: undo, locale,
 * indentation, tab size, the editor pane and the sync action itself. The frame, menu manager,
 * status bar and action factory finder are built lazily by their getters through overridable
 * create methods. openFrame builds the frame on first use, and disposeFrame tears down the frame
 * and menu manager so that a later openFrame rebuilds both. A single non-repeating Swing timer,
 * with this object as its listener, merges display sync requests into one call of
 * performDisplaySync. Window and focus events that reach this editor are passed on to its own
 * registered listeners in registration order.
 */
package jp.brivator.tred;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

/**
 * <p>
 * エディタの抽象クラスです.<br>
 * 
 */
public abstract class TAbstractEditor implements ActionListener,
                                                 WindowListener,
                                                 ComponentListener,
                                                 FocusListener {

  /*====================================================================
   * 定数定義
   ====================================================================*/
  /**
   * エディタの種類（エディタでない）<br>
   */
  public static final int  NON_EDITOR_TYPE     = 0;

  /**
   * エディタの種類（プライマリ編集）<br>
   */
  public static final int  PRIMARY_EDITOR_TYPE = 1;

  /**
   * エディタの種類（セカンダリ編集）<br>
   */
  public static final int  SECONDARY_EDITOR_TYPE = 2;

  /**
   * エディタの種類（作業バッファ）<br>
   */
  public static final int  WORK_BUFFER_TYPE = 3;


  /*====================================================================
   * メンバ変数定義
   ====================================================================*/
  /**
   * エディタの種類<br>
   *
   * @see #getType
   */
  protected int type;

  /**
   * このエディタの接頭子. プロパティーから取るときに使う<br>
   *
   * @see #getPrefix
   */
  protected String prefix;

  /**
   * このエディタの箇所別のポップアップメニュー接頭子. プロパティーから取るときに使う<br>
   *
   * @see #getPopupPrefixes
   */
  protected String[] popupPrefixes;

  /**
   * アクションファクトリの検索器<br>
   *
   * @see #getActionFactoryFinder
   * @see #createActionFactoryFinder
   */
  protected TActionFactoryFinder  actionFactoryFinder;

  /**
   * このエディタのビューのフレーム. <br>
   *
   * @see #getFrame
   */
  protected JFrame theFrame;

  /**
   * このエディタのメニュー管理<br>
   *
   * @see #getMenuManager
   */
  protected TMenuManager menuManager;

  /**
   * このエディタのステータスバー. <br>
   *
   * @see #getStatusBar
   */
  protected TStatusBar statusBar;

  /**
   * フォーカス変更に関するリスナー. <br>
   */
  protected Vector focusListeners;

  /**
   * ウィンドウに対するリスナーのベクタ. <br>
   */
  protected Vector windowListeners;

  /**
   * フォーカスを持つコンポーネント. <br>
   *
   * @see #getFocusedComponent
   * @see #getFocusedTextComponent
   */
  protected Component focusedComponent;

  /**
   * 表示同期のためのタイマ. <br>
   *
   * @see #actionPerformed
   * @see #synchronizeDisplay
   * @see #synchronizeDisplayImmediately
   */
  private Timer    syncTimer;

  /**
   * 表示同期が必要な状態か. <br>
   *
   * @see #actionPerformed
   * @see #synchronizeDisplay
   * @see #synchronizeDisplayImmediately
   */
  private boolean  displaySyncNeeded;


  /*====================================================================
   * コンストラクタ
   ====================================================================*/
  /**
   * TAbstractEditorを生成します. <br>
   *
   * @param type          エディタの種類
   * @param prefix        このエディタの接頭子. プロパティーから取るときに使う
   * @param popupPrefixes このエディタの箇所別のポップアップメニュー接頭子. プロパティーから取るときに使う
   **/
  protected TAbstractEditor(int type, String prefix, String[] popupPrefixes) {
    // The popupPrefixes array is stored as given, and getPopupPrefixes hands back this same array
    // object.
    this.type   = type;
    this.prefix = prefix;
    this.popupPrefixes = popupPrefixes;
    // Both listener lists start empty, so passing on an event before anything has registered
    // simply does nothing.
    focusListeners = new Vector();
    windowListeners = new Vector();

    // 編集とビューの表示とを同期をとるためのタイマを設定
    int delay = Tred.resources.getSettingInt("tred.display.synchronize.delay");
    // The delay comes from the tred.display.synchronize.delay setting, in milliseconds as
    // javax.swing.Timer takes it. The editor itself receives each tick through actionPerformed.
    syncTimer = new Timer(delay, this);
    // The timer does not repeat, so each start or restart gives at most one tick. This is what
    // lets synchronizeDisplay push the sync later instead of firing on a fixed period.
    syncTimer.setRepeats(false);

    // 表示同期はまだ予約されていない
    displaySyncNeeded = false;
  }


  /*====================================================================
   * アクセサ
   ====================================================================*/
  /**
   * 編集取り消しの管理を返します. <br>
   *
   * @return 編集取り消しの管理
   **/
  public abstract TUndoManager getUndoManager();

  /**
   * この編集ソースの編集用のロケールを得ます. <br>
   *
   * @return 編集用のロケール
   **/
  public abstract Locale getTextLocale();

  /**
   * この編集ソースの編集用のロケールを設定します. <br>
   *
   * @param locale 編集用のロケール
   **/
  public abstract void setTextLocale(Locale locale);


  /**
   * 改行後に自動的にインデントを行うかを取得します. <br>
   *
   * @return 改行後に自動的にインデントを行うか
   **/
  public abstract boolean indentsAutomatically();

  /**
   * 改行後に自動的にインデントを行うかを指定します. <br>
   *
   * @param indent 改行後に自動的にインデントを行うか
   **/
  public abstract void setIndentAutomatically(boolean indent);

  /**
   * 改行後に自動的に末尾の空白を取り除くかを取得します. <br>
   *
   * @return 自動的に末尾の空白を取り除くか
   **/
  public abstract boolean trimsTailAutomatically();

  /**
   * 改行後に自動的に末尾の空白を取り除くかを設定します. <br>
   *
   * @param trim 自動的に末尾の空白を取り除くか
   **/
  public abstract void setTrimTailAutomatically(boolean trim);

  /**
   * 親エディタが持つタブ幅(半角スペースいくつぶんか)を返します. <br>
   *
   * @return 親エディタが持つタブ幅
   **/
  public abstract int getTabSize();

  /**
   * タブの幅(半角スペースいくつぶんか)を設定します. <br>
   *
   * @param tabSize タブの幅
   **/
  public abstract void setTabSize(int tabSize);


  /**
   * エディタの種類を返します. <br>
   *
   * @return エディタの種類
   **/
  public final int getType() {
    return type;
  }

  /**
   * このエディタの接頭子を返します. <br>
   * プロパティーから取るときに使います.<br>
   *
   * @return String このエディタの接頭子
   **/
  public final String getPrefix() {
    return prefix;
  }

  /**
   * このエディタの箇所別のポップアップメニュー接頭子を返します. <br>
   * プロパティーから取るときに使います.<br>
   *
   * @return String このエディタの接頭子
   **/
  public final String[] getPopupPrefixes() {
    // Returns the stored array itself, so changes made by a caller are also seen by this editor.
    return popupPrefixes;
  }


  /**
   * アクションファクトリの検索器を提供します. <br>
   *
   * @return actionFactoryFinder このエディタのアクションファクトリの検索器
   * @see #createActionFactoryFinder()
   **/
  TActionFactoryFinder getActionFactoryFinder() {
    // Created on the first request through the subclass's createActionFactoryFinder and reused
    // afterwards. If that method returns null, the next call tries again.
    if (actionFactoryFinder == null) {
      actionFactoryFinder = createActionFactoryFinder();
    }
    return actionFactoryFinder;
  }

  /**
   * アクションファクトリの検索器を作成します. <br>
   *
   * @return actionFactoryFinder このエディタのアクションファクトリの検索器
   * @see #getActionFactoryFinder()
   **/
  protected abstract TActionFactoryFinder createActionFactoryFinder();


  /*====================================================================
   * ActionListenerの実装
   ====================================================================*/
  /**
   * アクションに対するリスナーメソッド.<br>
   *
   * @param evt アクションイベント
   **/
  public void actionPerformed(ActionEvent evt) {
    // Only ticks from the sync timer are handled; any other action source that reaches this
    // listener is ignored.
    if (evt.getSource() == syncTimer)
      // 表示同期
      synchronizeDisplayImmediately();
  }

  /**
   * 表示同期の予約を行います.<br>
   * 同期なので必ず1度は行われます。
   * だからといって、繰り返し呼ばれても必ずしも表示同期は行われるとは限りません。
   * 予約を上書きします。
   * @see #synchronizeDisplayImmediately
   **/
  protected void synchronizeDisplay() {
    // Debounce. The first request starts the timer and sets the flag, and each later request while
    // one is pending restarts the full delay. For example, with a delay of 300 ms, requests at 0,
    // 100 and 200 ms give a single sync near 500 ms.
    if (displaySyncNeeded) {
      syncTimer.restart();    // 遅延をさらに伸ばす
    } else {
      syncTimer.start();
      displaySyncNeeded = true;
    }
  }

  /**
   * 表示同期が必要かつ表示変更後に、同期します.<br>
   *
   * @see #synchronizeDisplay
   * @see #performDisplaySync
   **/
  private void synchronizeDisplayImmediately() {
    // Does nothing when no request is pending, so a stray timer tick cannot run a second sync.
    if (displaySyncNeeded) {
      // Stopping the timer first keeps it from firing again for a request that this call is
      // already serving.
      syncTimer.stop();

      performDisplaySync();

      // The flag is cleared only after performDisplaySync returns, so the next synchronizeDisplay
      // after that starts a fresh delay.
      displaySyncNeeded = false;
    }
  }

  /**
   * 表示同期時の処理を行います.<br>
   *
   * @see #synchronizeDisplayImmediately
   **/
  abstract void performDisplaySync();


  /*====================================================================
   * フレームとメニューの管理
   ====================================================================*/
  /**
   * フレームを返します. <br>
   *
   * @return フレーム
   **/
  public JFrame getFrame() {
    return theFrame;
  }

  /**
   * フレームを開きます. <br>
   **/
  public void openFrame() {
    // The frame is built on first open, and again after disposeFrame has cleared it. A frame that
    // was only hidden is reused as it is.
    if (theFrame == null)
      theFrame = createFrame();

    // Showing, raising and then requesting focus, in this order, brings either a new or an
    // existing frame to the front with focus.
    theFrame.setVisible(true);
    theFrame.toFront();
    theFrame.requestFocus();
  }

  /**
   * フレームを閉じます. <br>
   **/
  public void closeFrame() {
    // Closing fully disposes the frame, unlike hideFrame, which keeps the frame for reuse.
    disposeFrame();
  }

  /**
   * フレームを隠します. <br>
   *
   * @see #disposeFrame
   **/
  public void hideFrame() {
    if (theFrame != null)
      theFrame.setVisible(false);
  }


  /**
   * このエディタのエディタペインを返します. <br>
   *
   * @return エディタペイン
   **/
  abstract JPanel getEditorPane();

  /**
   * フレームを作ります. <br>
   *
   * @return 新たに作成したフレーム
   **/
  protected JFrame createFrame() {
    // The status bar goes at the bottom of the content pane. The centre holds a panel with the
    // editor pane and an optional toolbar above it, and the menu bar is set on the frame.
    JFrame frame = new JFrame();

    Container contentPane = frame.getContentPane();
    contentPane.setLayout(new BorderLayout());

    // ステータスバーを下に
    Component statusBar = getStatusBar();
    // The local statusBar is the same object as the field set by getStatusBar, and
    // componentResized compares against that field.
    contentPane.add(statusBar, BorderLayout.SOUTH);
    // Size changes of the status bar reach componentResized, which passes them to
    // statusBarResized. The status bar outlives a disposed frame, so the listener is added once.
    statusBar.removeComponentListener(this);
    statusBar.addComponentListener(this);

    // エディシペインを真ん中に
    Container editPanel = new JPanel();
    editPanel.setLayout(new BorderLayout());
    // getEditorPane is supplied by the subclass and may build its contents on this first call.
    editPanel.add(getEditorPane(), BorderLayout.CENTER);

    // メニューバーとツールバーを上に
    TMenuManager menuManager = getMenuManager();
    // getMenuManager above sets the menuManager field, which disposeFrame later destroys and
    // clears.
    frame.setJMenuBar(menuManager.createMenuBar());
    JToolBar toolBar = menuManager.createToolBar();
    // When the menu manager returns a null toolbar, the editor pane fills the whole panel.
    if (toolBar != null)
      editPanel.add(toolBar, BorderLayout.NORTH);

    contentPane.add(editPanel, BorderLayout.CENTER);

    // フレームを閉じる処理に関するリスナー登録
    frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    // With DO_NOTHING_ON_CLOSE, the window's close button only passes windowClosing on to the
    // registered listeners. The frame stays open until something calls closeFrame or disposeFrame.
    frame.addWindowListener(this);

    return frame;
  }

  /**
   * フレームを破棄します. <br>
   *
   * @see #hideFrame
   **/
  public void disposeFrame() {
    // The null check makes repeated calls do nothing. In particular, dispose below raises
    // windowClosed, which calls back into this method after theFrame is already null.
    if (theFrame != null) {
      hideFrame();
      // The menu manager is destroyed and dropped along with the frame, so the next createFrame
      // gets a fresh one from createMenuManager.
      menuManager.destroy();
      menuManager = null;
      theFrame.dispose();
      theFrame = null;
      // A display sync still pending would reach the disposed frame.
      syncTimer.stop();
      displaySyncNeeded = false;
    }
  }


  /**
   * このエディタのメニュー管理を返します. <br>
   *
   * @return このエディタのメニュー管理
   * @see #createMenuManager
   **/
  public TMenuManager getMenuManager() {
    // Built lazily through createMenuManager and kept until disposeFrame clears it.
    if (menuManager == null)
      menuManager = createMenuManager();

    return menuManager;
  }

  /**
   * このエディタのメニュー管理を作成して返します. <br>
   *
   * @return このエディタのメニュー管理
   * @see #getMenuManager
   **/
  protected TMenuManager createMenuManager() {
    // NOTE: 専用のメニューマネージャを指定したい場合、このメソッドをオーバーライドする。
    return new TMenuManager(this);
  }


  /**
   * このエディタのステータスバーを返します. <br>
   *
   * @return このエディタのステータスバー
   * @see #createStatusBar
   **/
  public TStatusBar getStatusBar() {
    // Built lazily. Unlike the menu manager, it is kept when the frame is disposed, so a rebuilt
    // frame reuses the same status bar.
    if (statusBar == null)
      statusBar = createStatusBar();

    return statusBar;
  }

  /**
   * このエディタのステータスバーを作成します. <br>
   *
   * @return このエディタのステータスバー
   * @see #getStatusBar
   **/
  protected TStatusBar createStatusBar() {
    // NOTE: 専用のステータスバーを指定したい場合、このメソッドをオーバーライドする。
    return new TStatusBar();
  }


  /*====================================================================
   * フォーカスの判定
   ====================================================================*/
  /**
   * フォーカス変更に関するリスナーを登録します. <br>
   *
   * @param listener フォーカスに対するリスナー
   **/
  public void addFocusListener(FocusListener listener) {
    // Duplicates are not checked. A listener added twice is called twice, and removeFocusListener
    // drops only its first occurrence.
    focusListeners.addElement(listener);
  }

  /**
   * フォーカス変更に関するリスナーを削除します. <br>
   *
   * @param listener フォーカスに対するリスナー
   **/
  public void removeFocusListener(FocusListener listener) {
    focusListeners.removeElement(listener);
  }

  /**
   * フォーカスを得てフォーカスを持つコンポーネントを変更します. <br>
   * また、リスナーにイベントを転送します.
   *
   * @param evt フォーカスイベント
   **/
  public void focusGained(FocusEvent evt) {
    // The component is recorded before the event is passed on, so listeners that call
    // getFocusedComponent already see the new owner.
    focusedComponent = evt.getComponent();

    for (int i = 0; i < focusListeners.size(); i++)
      ((FocusListener)focusListeners.elementAt(i)).focusGained(evt);
  }

  /**
   * フォーカスが外れたことをリスナーに伝えます. <br>
   *
   * @param evt フォーカスイベント
   **/
  public void focusLost(FocusEvent evt) {
    // The recorded component is left unchanged on focus loss, so getFocusedComponent keeps
    // returning the last component that gained focus.
    for (int i = 0; i < focusListeners.size(); i++)
      ((FocusListener)focusListeners.elementAt(i)).focusLost(evt);
  }

  /**
   * 今、フォーカスを持っているコンポーネントを返します. <br>
   *
   * @return フォーカスを持つコンポーネント
   **/
  public Component getFocusedComponent() {
    return focusedComponent;
  }

  /**
   * 今、フォーカスを持っているテキストコンポーネントを返します. <br>
   * フォーカスを持つ場合はinstanceofで判定してから処理しないと、冗長なので、
   * このメソッドが用意されました。
   *
   * @return フォーカスを持つテキストコンポーネント
   **/
  public JTextComponent getFocusedTextComponent() {
    // Returns null when nothing has gained focus yet, or when the last focused component is not a
    // JTextComponent.
    return (focusedComponent instanceof JTextComponent ? (JTextComponent)focusedComponent : null);
  }


  /**
   * 作業中にする. <br>
   *
   * @param active アクティブならtrue
   **/
  void setBusy(boolean active) {
    // Has no effect while no frame exists; otherwise it switches the frame's cursor between the
    // wait cursor and the default cursor.
    if (theFrame != null)
      theFrame.setCursor(new Cursor(active ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
  }


  /*====================================================================
   * リスナーの処理
   ====================================================================*/
  /**
   * WindowListenerをこのクラスに登録します.
   **/
  public void addWindowListener(WindowListener listener) {
    // The same list rules apply as for the focus listeners: there is no duplicate check, and
    // listeners are called in registration order.
    windowListeners.addElement(listener);
  }

  /**
   * WindowListenerをこのクラスから取り除きます.
   **/
  public void removeWindowListener(WindowListener listener) {
    windowListeners.removeElement(listener);
  }

  /**
   * フレームが有効化されたことを伝えます. <br>
   *
   * @param evt ウィンドウイベント
   **/
  public void windowActivated(WindowEvent evt) {
    // Each window callback below walks the list by index and passes the same event on unchanged.
    for (int i = 0; i < windowListeners.size(); i++)
      ((WindowListener)windowListeners.elementAt(i)).windowActivated(evt);
  }

  /**
   * フレームが無効化されたことを伝えます. <br>
   *
   * @param evt ウィンドウイベント
   **/
  public void windowDeactivated(WindowEvent evt) {
    for (int i = 0; i < windowListeners.size(); i++)
      ((WindowListener)windowListeners.elementAt(i)).windowDeactivated(evt);
  }

  /**
   * フレームが開いたことをリスナーに伝えます. <br>
   *
   * @param evt ウィンドウイベント
   **/
  public void windowOpened(WindowEvent evt) {
    for (int i = 0; i < windowListeners.size(); i++)
      ((WindowListener)windowListeners.elementAt(i)).windowOpened(evt);
  }

  /**
   * フレームが閉じることをリスナーに伝えます. <br>
   *
   * @param evt ウィンドウイベント
   **/
  public void windowClosing(WindowEvent evt) {
    for (int i = 0; i < windowListeners.size(); i++)
      ((WindowListener)windowListeners.elementAt(i)).windowClosing(evt);
  }

  /**
   * フレームが閉じたことをリスナーに伝えます. <br>
   *
   * @param evt ウィンドウイベント
   **/
  public void windowClosed(WindowEvent evt) {
    // Listeners are told first, then the frame and menu manager are released. When the close came
    // from disposeFrame itself, this second call finds theFrame null and returns.
    for (int i = 0; i < windowListeners.size(); i++)
      ((WindowListener)windowListeners.elementAt(i)).windowClosed(evt);

    disposeFrame();
  }

  /**
   * フレームが最小化されたことをリスナーに伝えます. <br>
   *
   * @param evt ウィンドウイベント
   **/
  public void windowIconified(WindowEvent evt) {
    for (int i = 0; i < windowListeners.size(); i++)
      ((WindowListener)windowListeners.elementAt(i)).windowIconified(evt);
  }

  /**
   * フレームが最小化から復帰したことをリスナーに伝えます. <br>
   *
   * @param evt ウィンドウイベント
   **/
  public void windowDeiconified(WindowEvent evt) {
    for (int i = 0; i < windowListeners.size(); i++)
      ((WindowListener)windowListeners.elementAt(i)).windowDeiconified(evt);
  }


  /*====================================================================
   * ComponentListenerの実装
   ====================================================================*/
  /**
   * コンポーネントが表示されたことを伝えます. <br>
   *
   * @param evt コンポーネントイベント
   **/
  public void componentShown(ComponentEvent evt) {
  }

  /**
   * コンポーネントが非表示になったことを伝えます. <br>
   *
   * @param evt コンポーネントイベント
   **/
  public void componentHidden(ComponentEvent evt) {
  }

  /**
   * コンポーネントのサイズが変更されたことを伝えます. <br>
   *
   * @param evt コンポーネントイベント
   **/
  public void componentResized(ComponentEvent evt) {
    // createFrame registers only the status bar, but the source check keeps any other component
    // from triggering statusBarResized.
    if (evt.getSource() == statusBar)
      statusBarResized(evt);
  }

  /**
   * ステータスバーのサイズが変わったときに呼びだされます. <br>
   *
   * @param evt コンポーネントイベント
   **/
  protected void statusBarResized(ComponentEvent evt) {
    // NOTE: 必要ならば、オーバーライドしてください。
  }

  /**
   * コンポーネントが移動したことを伝えます. <br>
   *
   * @param evt コンポーネントイベント
   **/
  public void componentMoved(ComponentEvent evt) {
  }

}

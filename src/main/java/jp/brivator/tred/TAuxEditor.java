/*
 * Provides a secondary editor window whose single text area edits a Document supplied by the
 * subclass. The editor pane is built lazily when the inherited createFrame first asks for it, and
 * building it also creates the text area. createFrame then applies font and wrap settings, and
 * sizes and places the frame relative to the first editor's frame. Settings are read from
 * resources under this editor's prefix. disposeFrame drops the pane and text area, so the next
 * openFrame builds fresh ones. Indentation, trimming and locale calls are forwarded to the text
 * area.
 */
package jp.brivator.tred;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * <p>
 * 補助的なエディタです.<br>
 * 
 */
public abstract class TAuxEditor extends TAbstractEditor implements MouseListener {

  /*====================================================================
   * メンバ変数定義
   ====================================================================*/
  /**
   * エディタペイン<br>
   **/
  protected JPanel editorPane;

  /**
   * エディタに編集されるテキストを配置するテキストエリア<br>
   **/
  protected TTextArea textArea;


  /*====================================================================
   * コンストラクタ
   ====================================================================*/
  /**
   * TAuxEditorを生成します. <br>
   *
   * @param type        エディタの種類
   * @param prefix      このエディタの接頭子. プロパティーから取るときに使う
   * @param popupPrefix このエディタの箇所別のポップアップメニュー接頭子. プロパティーから取るときに使う
   **/
  protected TAuxEditor(int type,
                       String prefix,
                       String popupPrefix) {
    // The single popup prefix becomes a one-element array, which createEditorPane reads as
    // popupPrefixes[0].
    super(type, prefix, new String[] {popupPrefix});
  }


  /*====================================================================
   * アクセサ
   ====================================================================*/
  /**
   * このエディタで編集するドキュメントを提供します. <br>
   *
   * @return ドキュメント
   **/
  public abstract Document getDocumentToEdit();


  /*====================================================================
   * ここから先、なじみの親メソッドを実現
   ====================================================================*/
  /**
   * このエディタのシペインを返します. <br>
   *
   * @return エディタペイン
   * @see #createEditorPane
   **/
  JPanel getEditorPane() {
    // Built once per frame. disposeFrame sets editorPane back to null, so a new frame gets a new
    // pane.
    if (editorPane == null)
      editorPane = createEditorPane();

    return editorPane;
  }

  /**
   * このエディタのエディタシペインを作成します. <br>
   *
   * @return このエディタのエディタシペイン
   * @see #getEditorPane
   **/
  JPanel createEditorPane() {
    JPanel editPane = new JPanel(new BorderLayout());

    // エディタの作成
    textArea = new TTextArea(this, popupPrefixes[0]);
    // The text area created just above shows the subclass's document. Each pane build creates a
    // new text area over the current document.
    textArea.setDocument(getDocumentToEdit());
    // The starting locale is copied from the first editor, Tred.tred.getEditor1().
    textArea.setLocale(Tred.tred.getEditor1().getTextLocale());
    JScrollPane textScrollPanel = new JScrollPane(textArea);
    editPane.add(textScrollPanel, BorderLayout.CENTER);

    // マウスに関するリスナーを登録
    textArea.addMouseListener(this);

    // 自動インデントの設定を合わせる
    textArea.setIndentAutomatically(Tred.resources.getSettingBoolean(prefix + "autoIndent"));
    // Both flags come from boolean settings named with this editor's prefix. For example, a prefix
    // of aux. reads aux.autoIndent and aux.autoTrimTail.
    textArea.setTrimTailAutomatically(Tred.resources.getSettingBoolean(prefix + "autoTrimTail"));

    return editPane;
  }

  /**
   * フレームを作ります. <br>
   *
   * @return 新たに作成したフレーム
   **/
  protected JFrame createFrame() {
    // super.createFrame builds the editor pane and with it textArea. It must therefore run before
    // setViewProperties, which uses the text area.
    JFrame newFrame = super.createFrame();

    // このエディタの表示に関するプロパティからビューのプロパティに反映
    setViewProperties();

    // このエディタのフレームのサイズを設定をもとにして設定
    newFrame.setSize(Tred.resources.getSettingInt(prefix + "frame.size.width"),
                     Tred.resources.getSettingInt(prefix + "frame.size.height"));

    // position 設定
    Point cpos = TUtils.computeLocationOnScreenRelevantTo(newFrame,
                                                          Tred.tred.getEditor1().getFrame());
    newFrame.setLocation(cpos.x, cpos.y);

    return newFrame;
  }


  /*====================================================================
   * アクセサ
   ====================================================================*/
  /**
   * テキストエリアを返します.
   *
   * @return 文書表示を行うテキストエリア
   * @see TTextArea
   **/
  public final JTextArea getTextArea() {
    return textArea;
  }

  /**
   * フレームを破棄します. <br>
   **/
  public void disposeFrame() {
    // The pane and text area are dropped after the inherited teardown, so the next openFrame
    // builds both again through getEditorPane.
    super.disposeFrame();
    editorPane = null;
    textArea = null;
  }


  /*====================================================================
   * フレームとメニューの管理
   ====================================================================*/
  /**
   * フレームのタイトルを作成します. <br>
   *
   * @return フレームのタイトル
   **/
  String createFrameTitle() {
    return Tred.resources.getMessage(prefix + "frame.title");
  }

  /**
   * このエディタのビューに関するプロパティをテキストエリアに設定します. <br>
   *
   * @see #viewPropertiesChanged
   **/
  private void setViewProperties() {
    // 表示フォントフォントの設定
    textArea.setFont(new Font(
                             Tred.resources.getSettingString(prefix + "font.name"), Font.PLAIN, 
                             Tred.resources.getSettingInt(prefix + "font.size")));  

    // 折り返しの設定
    String lineWrap = Tred.resources.getSettingString(prefix + "lineWrap");
    // The lineWrap setting is compared ignoring case. do-not-wrap turns wrapping off, wrap breaks
    // lines at any character, and wrap-between-words breaks at word boundaries. Any other value
    // falls back to the same behaviour as wrap.
    if (lineWrap.equalsIgnoreCase("do-not-wrap")) {
      textArea.setLineWrap(false);
      textArea.setWrapStyleWord(false);
    } else if (lineWrap.equalsIgnoreCase("wrap")) {
      textArea.setLineWrap(true);
      textArea.setWrapStyleWord(false);
    } else if (lineWrap.equalsIgnoreCase("wrap-between-words")) {
      textArea.setLineWrap(true);
      textArea.setWrapStyleWord(true);
    } else {
      textArea.setLineWrap(true);
      textArea.setWrapStyleWord(false);
    }
  }

  /**
   * ビューに関するプロパティが変化したことを反映させます. <br>
   *
   * @see #setViewProperties
   **/
  public void viewPropertiesChanged() {
    // Reapplies the font and wrap settings, then revalidates so the layout follows a changed font
    // size.
    setViewProperties();
    textArea.revalidate();
  }

  /**
   * この編集ソースの編集用のロケールを得ます. <br>
   *
   * @return 編集用のロケール
   **/
  public Locale getTextLocale() {
    // Reads the locale from the current text area rather than keeping its own copy. A rebuilt
    // frame therefore starts again from the first editor's locale, set in createEditorPane.
    return textArea.getLocale();
  }

  /**
   * この編集ソースの編集用のロケールを設定します. <br>
   *
   * @param locale 編集用のロケール
   **/
  public void setTextLocale(Locale locale) {
    // Without a text area, that is before the frame is built or after it is disposed, the call is
    // ignored and the locale is not remembered.
    if (textArea != null) {
      textArea.setLocale(locale);
      textArea.revalidate();
    }
  }


  /*====================================================================
   * フォーカスの判定
   ====================================================================*/
  /**
   * 今、フォーカスを持っているテキストコンポーネントを返します. <br>
   *
   * @return フォーカスを持つテキストコンポーネント
   **/
  public JTextComponent getFocusedTextComponent() {
    // Returns the one text area no matter which component holds focus, and returns null while no
    // frame is built.
    return textArea;
  }


  /*====================================================================
   * 自動インデント・末尾空白の設定
   ====================================================================*/
  /**
   * 改行後に自動的にインデントを行うかを取得します. <br>
   *
   * @return 改行後に自動的にインデントを行うか
   **/
  public boolean indentsAutomatically() {
    // These four calls forward straight to the current text area. Their values therefore start
    // from the prefix settings each time the text area is rebuilt.
    return textArea.indentsAutomatically();
  }

  /**
   * 改行後に自動的にインデントを行うかを指定します. <br>
   *
   * @param indent 改行後に自動的にインデントを行うか
   **/
  public void setIndentAutomatically(boolean indent) {
    textArea.setIndentAutomatically(indent);
  }

  /**
   * 改行後に自動的に末尾の空白を取り除くかを取得します. <br>
   *
   * @return 自動的に末尾の空白を取り除くか
   **/
  public boolean trimsTailAutomatically() {
    return textArea.trimsTailAutomatically();
  }

  /**
   * 改行後に自動的に末尾の空白を取り除くかを設定します. <br>
   *
   * @param trim 自動的に末尾の空白を取り除くか
   **/
  public void setTrimTailAutomatically(boolean trim) {
    textArea.setTrimTailAutomatically(trim);
  }


  /*====================================================================
   * MouseListenerの実装
   ====================================================================*/
  /**
   * マウスにクリックされたことをリスナーに伝えます. <br>
   *
   * @param evt マウスイベント
   **/
  public void mouseClicked(MouseEvent evt) {
    // Any click in the text area clears the status bar message. The statusBar field is set because
    // createFrame always fetches the status bar first.
    statusBar.clearMessage();
  }

  /**
   * マウスポインタがコンポーネント上に入ったことをリスナーに伝えます. <br>
   *
   * @param evt マウスイベント
   **/
  public void mouseEntered(MouseEvent evt) {
  }

  /**
   * マウスポインタがコンポーネント外に出たことをリスナーに伝えます. <br>
   *
   * @param evt マウスイベント
   **/
  public void mouseExited(MouseEvent evt) {
  }

  /**
   * マウスが押されたことをリスナーに伝えます. <br>
   *
   * @param evt マウスイベント
   **/
  public void mousePressed(MouseEvent evt) {
  }

  /**
   * マウスボタンが離されたことをリスナーに伝えます. <br>
   *
   * @param evt マウスイベント
   **/
  public void mouseReleased(MouseEvent evt) {
  }

}

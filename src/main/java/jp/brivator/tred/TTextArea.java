/*
 * The text area of the editors: the body in editor 1 and the text of editor 2 and the work
 * buffer. Popup-trigger mouse events open the editor's popup menu for this area's prefix. When
 * Enter is typed, the new line can take the indent of the line before it, and the blanks at the
 * end of the line that is left can be cut.
 */
package jp.brivator.tred;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.JTextArea;

/**
 * エディタのテキスト領域です.
 */
public class TTextArea extends JTextArea {

  /** このテキスト領域を持つエディタ **/
  private TAbstractEditor editor;

  /** ポップアップメニューの接頭子 **/
  private String popupPrefix;

  /** 改行後に自動的にインデントを行うか **/
  private boolean indentsAutomatically;

  /** 改行時に自動的に行末の空白を取り除くか **/
  private boolean trimsTailAutomatically;

  /**
   * TTextAreaを生成します.
   *
   * @param editor このテキスト領域を持つエディタ
   * @param popupPrefix ポップアップメニューの接頭子
   **/
  public TTextArea(TAbstractEditor editor, String popupPrefix) {
    this.editor = editor;
    this.popupPrefix = popupPrefix;
    getActionMap().put(DefaultEditorKit.insertBreakAction, new InsertBreakAction());
  }

  public boolean indentsAutomatically() {
    return indentsAutomatically;
  }

  public void setIndentAutomatically(boolean indent) {
    indentsAutomatically = indent;
  }

  public boolean trimsTailAutomatically() {
    return trimsTailAutomatically;
  }

  public void setTrimTailAutomatically(boolean trim) {
    trimsTailAutomatically = trim;
  }

  /**
   * ポップアップのトリガーならポップアップメニューを表示します.
   *
   * @param evt マウスイベント
   **/
  protected void processMouseEvent(MouseEvent evt) {
    if (evt.isPopupTrigger()) {
      requestFocus();
      JPopupMenu popupMenu = editor.getMenuManager().createPopupMenu(popupPrefix);
      popupMenu.show(this, evt.getX(), evt.getY());
    } else {
      super.processMouseEvent(evt);
    }
  }

  /**
   * 改行を挿入します. 設定により行末の空白を取り除き、前の行のインデントを付けます.
   */
  private class InsertBreakAction extends AbstractAction {
    public void actionPerformed(ActionEvent evt) {
      if (! isEditable() || ! isEnabled()) {
        UIManager.getLookAndFeel().provideErrorFeedback(TTextArea.this);
        return;
      }
      try {
        int start = getSelectionStart();
        int lineStart = getLineStartOffset(getLineOfOffset(start));
        String head = getDocument().getText(lineStart, start - lineStart);
        int indentEnd = 0;
        while (indentEnd < head.length() && Character.isWhitespace(head.charAt(indentEnd))) {
          indentEnd++;
        }
        int tail = head.length();
        if (trimsTailAutomatically) {
          while (tail > 0 && Character.isWhitespace(head.charAt(tail - 1))) {
            tail--;
          }
        }
        select(lineStart + tail, getSelectionEnd());
        replaceSelection("\n" + (indentsAutomatically ? head.substring(0, indentEnd) : ""));
      } catch (BadLocationException e) {
        replaceSelection("\n");
      }
    }
  }
}

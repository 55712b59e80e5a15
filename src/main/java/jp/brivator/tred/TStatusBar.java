/*
 * The line at the bottom of an editor frame. It shows the base message (the editor's state)
 * unless a message was put over it. A persistent message stays until clearMessage; a
 * non-persistent one, such as a node thumbnail, gives way to the next base message as well.
 */
package jp.brivator.tred;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * ステータスバーです.
 */
public class TStatusBar extends JPanel {

  /** 表示用のラベル **/
  private JLabel label;

  /** 通常時のメッセージ **/
  private String baseMessage = " ";

  /** 表示中のメッセージ. なければnull **/
  private String message;

  /** 表示中のメッセージが持続するか **/
  private boolean persistent;

  /**
   * TStatusBarを生成します.
   **/
  public TStatusBar() {
    super(new BorderLayout());
    label = new JLabel(baseMessage);
    label.setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 4));
    add(label, BorderLayout.CENTER);
    setBorder(BorderFactory.createLoweredBevelBorder());
  }

  /**
   * メッセージを表示します.
   *
   * @param msg メッセージ
   * @param persistent clearMessageまで表示し続けるか
   **/
  public void showMessage(String msg, boolean persistent) {
    this.message = msg;
    this.persistent = persistent;
    label.setText(msg);
  }

  /**
   * メッセージを表示し、すぐに描画します. 長い処理の前に使います.
   *
   * @param msg メッセージ
   * @param persistent clearMessageまで表示し続けるか
   **/
  public void showMessageImmediately(String msg, boolean persistent) {
    showMessage(msg, persistent);
    paintImmediately(0, 0, getWidth(), getHeight());
  }

  /**
   * 通常時のメッセージを設定します.
   *
   * @param msg 通常時のメッセージ
   **/
  public void showBaseMessage(String msg) {
    baseMessage = msg;
    if (message == null || ! persistent) {
      clearMessage();
    }
  }

  /**
   * メッセージを消し、通常時のメッセージに戻します.
   **/
  public void clearMessage() {
    message = null;
    label.setText(baseMessage);
  }

}

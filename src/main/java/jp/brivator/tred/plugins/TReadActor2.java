/*
 * Inserts the contents of a text file chosen by the user into an auxiliary editor's text area,
 * replacing the current selection. The factory builds an Act only for "read", and firing it calls
 * execute. execute shows a file chooser, reads the file line by line and reports any read or close
 * failure in an error dialog. The parent directory of the picked file is kept in curDir, so the
 * chooser opens there on the next call.
 */
package jp.brivator.tred.plugins;

import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TAuxEditor;
import jp.brivator.tred.TStatusBar;
import jp.brivator.tred.Tred;

public class TReadActor2 implements TActionFactory{
  /**
   * Parent directory of the last file picked. While it is null, the chooser starts in the main
   * editor's current directory instead.
   */
  private String curDir;

  /**
   * Any name other than "read" throws IllegalArgumentException.
   */
  public TAction createAction(String name,TAbstractEditor ed){
    TAction ret = null;
    if(name.equals("read")){
      ret = new Act(name, TAction.NORMAL_MENU_ITEM_TYPE);
    }else{
      throw new IllegalArgumentException();
    }
    return ret;
  }

  /**
   * テキストファイルを読み込む
   *
   * @param name TAction名
   */
  private void execute(String name,TActionHelper h1){
    // The cast assumes the action is fired in a TAuxEditor context.
    TAuxEditor ed = (TAuxEditor)h1.getContext().getEditor();
    JTextComponent ta1 = ed.getTextArea();

    // ファイルリストからファイルを選択させる
    JFileChooser fc=null;

    fc = new JFileChooser(curDir != null ? curDir :
    Tred.tred.getEditor1().getCurrentDirectory() );

    int sel = fc.showOpenDialog(ed.getFrame());
    ed.getFrame().repaint();

    // Cancelling or closing the chooser ends the action without any message.
    if(sel != JFileChooser.APPROVE_OPTION){
      return;
    }

    File f = fc.getSelectedFile();
    if(f == null){
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    // This is stored before reading starts, so the directory is remembered even when the read
    // fails.
    curDir = f.getParent();

    // テキストファイル読み込み
    BufferedReader fin = null;
    StringBuffer buf = new StringBuffer();
    String line; 
    IOException ex = null;

    TStatusBar sb = ed.getStatusBar();
    sb.showMessageImmediately(
        Tred.resources.getMessage("status.reading"),true);
    h1.setBusy(true);
    try{
      fin = new BufferedReader(new FileReader(f));
      // readLine drops line terminators, so each line is re-ended with '\n'. CRLF input becomes
      // LF, and a file without a final newline gains one.
      while((line = fin.readLine()) != null){
        buf.append(line);
        buf.append('\n');
      }
      // The text is inserted only after the whole file has been read, so a failed read leaves the
      // text area unchanged.
      ta1.replaceSelection(buf.toString());
    }catch(IOException e){
      ex = e;
    }finally{
      // The busy flag and the status message are reset whether reading succeeded or not.
      h1.setBusy(false);
      sb.clearMessage();
      if(fin != null){
        try{
          fin.close();
        }catch(IOException e){
          // A close failure is kept only if reading itself did not fail, so the first error is the
          // one reported.
          if(ex == null){
            ex = e;
          }
        }
      }
    }

    // 例外表示
    if(ex != null){
      JOptionPane.showMessageDialog(
          ed.getFrame(),
          Tred.resources.getMessage("_TReadActor.m001",
              new Object[]{ex}),
              Tred.resources.getMessage("tred.dialog.title.default"),
              JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * TReadActor2 のメニュー機構のための TAction 実装
   */
  private class Act extends TAbstractAction{
    Act(String name,int type){
      super(name,type);
    }
    public void fire(String name,TActionHelper h1) throws Exception{
      execute(name,h1);
    }
  }
}

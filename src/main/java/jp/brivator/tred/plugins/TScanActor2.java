/*
 * Runs a scanner plugin over text from an auxiliary editor's text area and shows the resulting
 * panel in a dialog. showDialog lets the user choose a loader and whether to scan all the text or
 * only the selection, and stores the text and loader in fields. execute then loads the plugin and
 * passes that text to scanText. The loader confirmed last is preselected the next time the dialog
 * opens.
 */
package jp.brivator.tred.plugins;

import java.awt.Toolkit;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TAuxEditor;
import jp.brivator.tred.TPluginLoader;
import jp.brivator.tred.Tred;

public class TScanActor2 implements TActionFactory{
  /**
   * Text captured when the dialog is confirmed, so edits made after that point do not change what
   * is scanned.
   */
  private String text;
  /**
   * The loader from the last confirmed dialog. While it is null, the combo box starts at index 0.
   */
  private TPluginLoader selectedLoader = null;

  public TAction createAction(String name,TAbstractEditor ed){
    TAction ret = null;
    if(name.equals("scan")){
      ret = new Act(name, TAction.NORMAL_MENU_ITEM_TYPE);
    }else{
      throw new IllegalArgumentException();
    }
    return ret;
  }

  /**
   * プラグインダイアログを開き、字句解析を行う
   *
   * @param name TAction名
   */
  private void execute(String name,TActionHelper h1) {
    // The cast assumes the action is fired in a TAuxEditor context.
    TAuxEditor ed = (TAuxEditor)h1.getContext().getEditor();
    int sel = showDialog(ed);
    ed.getFrame().repaint();

    if(sel != JOptionPane.OK_OPTION){
      return;
    }

    // プラグインのインスタンスを生成する
    TScanner scanner = (TScanner) selectedLoader.load(ed.getFrame());
    if(scanner == null){
      Toolkit.getDefaultToolkit().beep();
      return;
    }

    // 字句解析を行う
    JPanel p2 = null;
    Exception ex = null;

    TPluginHelper h2 = new TPluginHelper(TPluginHelper.FOR_SCANNER,ed);
    try{
      // The locale comes from the text area component's own locale.
      p2 = scanner.scanText(text,
              ed.getTextArea().getLocale(), h2);
    }catch(TCancelException e){
      // 解析を中断
      ed.getStatusBar().showMessage(
          Tred.resources.getMessage("status.canceled"), true);
      // Cancellation by the scanner leaves only a status message; no dialog opens.
      return;
    }catch(Exception e){
      ex = e;
    }

    // 結果をダイアログに表示する
    if(ex != null){  // 例外処理
      JOptionPane.showMessageDialog(
          ed.getFrame(),
          Tred.resources.getMessage("_TScanActor2.m001", new Object[]{ex}),
          Tred.resources.getMessage("tred.dialog.title.default"),
          JOptionPane.ERROR_MESSAGE);
    }else if(p2 != null){
      // The result panel is shown only when the scanner returned one. A null panel ends the action
      // with no dialog, unlike an exception.
      JOptionPane.showMessageDialog(
          ed.getFrame(),
          p2,
          Tred.resources.getMessage("_TScanActor2.d002.title"),
          JOptionPane.PLAIN_MESSAGE);
    }
  }

  /**
   * Builds and shows the loader-and-scope dialog and returns the JOptionPane choice. text and
   * selectedLoader are written only when the user confirms with OK.
   */
  private int showDialog(TAuxEditor ed){
    // ダイアログの構造
    JPanel panel1 = new JPanel();
    panel1.setLayout(new BoxLayout(panel1,BoxLayout.Y_AXIS));

    // プラグインリスト
    TPluginLoader[] list = Tred.tred.getPluginManager().getLoaders(12);
    String[] desc = new String[list.length];
    int n = 0;
    for(int i=0;i<list.length;i++){
      desc[i] = list[i].getDescription();
      // Keeps the index of the previously chosen loader. If it is absent from the list, n stays 0
      // and the first loader is preselected.
      n = (list[i] == selectedLoader? i:n);
    }
    JComboBox combo = new JComboBox(desc);
    combo.setSelectedIndex(n);
    combo.setBorder(new TitledBorder(
        Tred.resources.getMessage("_TScanActor2.d001.m001")));
    panel1.add(combo);

    // スコープ
    JPanel panel2 = new JPanel();
    panel2.setLayout(new BoxLayout(panel2,BoxLayout.Y_AXIS));

    ButtonGroup bgrp = new ButtonGroup();
    JRadioButton rb1 = new JRadioButton(
        Tred.resources.getMessage("_ScanActor2.d001.m002"));
    JRadioButton rb2 = new JRadioButton(
        Tred.resources.getMessage("_ScanActor2.d001.m003")); 

    JTextComponent ta1 = ed.getTextArea();
    Caret caret1 = ta1.getCaret();
    // If the caret mark differs from the dot, there is a selection and the selection button is
    // preselected. Otherwise the whole-text button is preselected and the selection button is
    // disabled, so it cannot be chosen.
    if(caret1.getMark() != caret1.getDot()){
      rb2.setSelected(true);
    }else{
      rb1.setSelected(true);
      rb2.setEnabled(false);
    }

    bgrp.add(rb1);
    bgrp.add(rb2);

    panel2.add(rb1);
    panel2.add(rb2);

    panel1.add(panel2);

    // 確認ダイアログ
    int sel = JOptionPane.showConfirmDialog(
        ed.getFrame(),
        panel1,
        Tred.resources.getMessage("_ScanActor2.d001.title"),
        JOptionPane.OK_CANCEL_OPTION, 
        JOptionPane.PLAIN_MESSAGE);
    if(sel != JOptionPane.OK_OPTION){
      return sel;
    }

    // 選択結果の反映
    if(rb1.isSelected()){
      text = ta1.getText();
    }else{
      text = ta1.getSelectedText();
    }
    // Combo indices match list indices, because desc was built from the same array in the same
    // order.
    selectedLoader = list[combo.getSelectedIndex()];
    return JOptionPane.OK_OPTION;
  }

  /**
   * 字句解析のための TAction 実装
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

/*
 * Runs a scanner plugin over part of the main editor's document and shows the panel it returns in
 * a dialog. showDialog lets the user pick a loader and a scope, and stores the choice in topNode,
 * scanBelow and selectedLoader. execute loads the plugin and picks scanText, scanTree or scanNode
 * from those fields, so showDialog must return OK_OPTION before they are read. The fields outlive
 * a call, so the dialog preselects the loader used last time.
 */
package jp.brivator.tred.plugins;

import java.awt.Container;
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
import jp.brivator.tred.TEditor1;
import jp.brivator.tred.TPluginLoader;
import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.Tred;

public class TScanActor implements TActionFactory{
  /**
   * The node where the scan starts: the root, the current node, or null to scan the focused
   * component's selected text instead.
   */
  private TTreeNode topNode;
  /**
   * True when the whole subtree under topNode is scanned, false for topNode alone.
   */
  private boolean scanBelow;
  /**
   * The loader from the last confirmed dialog. While it is null, the combo box starts at index 0.
   */
  private TPluginLoader selectedLoader;

  public TAction createAction(String name,TAbstractEditor ed){
    TAction ret = null;
    if(name.equals("scan")){
      ret = new Act(name, TAction.NORMAL_MENU_ITEM_TYPE);
    }else{
      throw new IllegalArgumentException();
    }
    return ret;
  }

  private void execute(String name,TActionHelper h1){
    TEditor1 ed1 = Tred.tred.getEditor1();
    ed1.getTree().getCurrentNode();

    int sel = showDialog();
    ed1.getFrame().repaint();

    if(sel != JOptionPane.OK_OPTION){
      return;
    }

    // create plugin
    TScanner scanner = (TScanner) selectedLoader.load(ed1.getFrame());
    if(scanner == null){
      Toolkit.getDefaultToolkit().beep();
      return;
    }

    // scan nodes and open dialog if scan is successful
    JPanel p2 = null;
    Exception ex = null;
    TPluginHelper h2 = new TPluginHelper(TPluginHelper.FOR_SCANNER,ed1);

    try{
      // Scope mapping: a null topNode scans the selected text, a true scanBelow scans the subtree,
      // and otherwise only topNode is scanned.
      if(topNode == null){
        p2 = scanner.scanText(ed1.getFocusedTextComponent().getSelectedText(),
            ed1.getTextLocale(), h2);
      }else if(scanBelow){
        p2 = scanner.scanTree(topNode, ed1.getTextLocale(), h2);
      }else{
        p2 = scanner.scanNode(topNode, ed1.getTextLocale(), h2);
      }
      // A null panel means the scanner has nothing to show. h2.ended() is called and no dialog
      // opens.
      if(p2 == null){
        // invoke ended method when no panel is returned
        h2.ended();
        return;
      }
    }catch(TCancelException e){
      // canceled
      ed1.getStatusBar().showMessage(
          Tred.resources.getMessage("status.canceled"), true);
      // A TCancelException from the scanner ends the action with only a status message.
      return;
    }catch(Exception e){
      // error occured
      ex = e;
    }

    // show result dialog
    if(ex != null){
      // Any other exception from the scanner is shown as an error dialog in place of the result
      // panel.
      JOptionPane.showMessageDialog(
          ed1.getFrame(),
          Tred.resources.getMessage("_TScanActor.m001", new Object[]{ex}),
          Tred.resources.getMessage("tred.dialog.title.default"),
          JOptionPane.ERROR_MESSAGE);
    }else{
      JOptionPane.showMessageDialog(
          ed1.getFrame(),
          p2,
          Tred.resources.getMessage("_TScanActor.d002.title"),
          JOptionPane.PLAIN_MESSAGE);
    }
  }

  /**
   * Builds and shows the loader-and-scope dialog and returns the JOptionPane choice. The fields
   * are written only when the user confirms with OK.
   */
  private int showDialog(){
    TEditor1 ed1 = Tred.tred.getEditor1();
    // dialog structure
    Container panel1 = new JPanel();
    panel1.setLayout(new BoxLayout(panel1,BoxLayout.Y_AXIS));

    // plugin list
    TPluginLoader[] list = Tred.tred.getPluginManager().getLoaders(12);
    String[] desc = new String[list.length];
    int n = 0;
    for(int i=0;i<list.length;i++){
      desc[i] = list[i].getDescription();
      // Finds the index of the previously chosen loader. If it is not in the list, n stays 0. For
      // example, with selectedLoader at index 2 of four loaders, n ends at 2 and that entry is
      // preselected.
      n = (list[i] == selectedLoader? i:n);
    }
    JComboBox combo = new JComboBox(desc);
    combo.setSelectedIndex(n);
    combo.setBorder(new TitledBorder(
      Tred.resources.getMessage("_TScanActor.d001.m001")));
    panel1.add(combo);

    // scope 
    Container panel2 = new JPanel();
    panel2.setLayout(new BoxLayout(panel2,BoxLayout.Y_AXIS));

    ButtonGroup bgrp = new ButtonGroup();
    JRadioButton rb1 = new JRadioButton(
        Tred.resources.getMessage("_TScanActor.d001.m002"));
    JRadioButton rb2 = new JRadioButton(
        Tred.resources.getMessage("_TScanActor.d001.m003")); 
    JRadioButton rb3 = new JRadioButton(
        Tred.resources.getMessage("_TScanActor.d001.m004")); 
    JRadioButton rb4 = new JRadioButton(
        Tred.resources.getMessage("_TScanActor.d001.m005")); 
    JTextComponent ta1 = ed1.getFocusedTextComponent();

    // With no focused text component, or with one whose caret mark equals its dot (no selection),
    // the fourth scope is disabled and the second is preselected. With a selection, the fourth
    // scope is preselected.
    if(ta1 == null){
      rb2.setSelected(true);
      rb4.setEnabled(false);
    }else{
      Caret caret1 = ta1.getCaret();
      if(caret1.getMark() != caret1.getDot()){
        rb4.setSelected(true);
      }else{
        rb2.setSelected(true);
        rb4.setEnabled(false);
      }
    }

    bgrp.add(rb1);
    bgrp.add(rb2);
    bgrp.add(rb3);
    bgrp.add(rb4);

    panel2.add(rb1);
    panel2.add(rb2);
    panel2.add(rb3);
    panel2.add(rb4);

    panel1.add(panel2);

    // show confirm dialog
    int sel = JOptionPane.showConfirmDialog(
        ed1.getFrame(),
        panel1,
        Tred.resources.getMessage("_TScanActor.d001.title"),
        JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.PLAIN_MESSAGE);
    if(sel != JOptionPane.OK_OPTION){
      return sel;
    }

    // process selected parameters
    if(rb1.isSelected()){
      topNode = ed1.getTree().getRootNode();
      scanBelow = true;
    }else if(rb2.isSelected()){
      topNode = ed1.getTree().getCurrentNode();
      scanBelow = true;
    }else if(rb3.isSelected()){
      topNode = ed1.getTree().getCurrentNode();
      scanBelow = false;
    }else{
      topNode = null;
      scanBelow = false;
    }
    // Combo indices match list indices, because desc was filled from the same array in the same
    // order.
    selectedLoader = list[combo.getSelectedIndex()];
    return JOptionPane.OK_OPTION;
  }

  private class Act extends TAbstractAction{
    Act(String name,int type){
      super(name,type);
    }
    public void fire(String name,TActionHelper h1) throws Exception{
      execute(name,h1);
    }
  }
}

/*
 * Supplies a "select-locale" action that lets the user pick one of the JVM's available locales
 * from a combo box and sets it as the editor's text locale. showLocaleSelectDialog returns the
 * chosen locale, or null on cancel. execute applies the locale only when it is not null.
 */
package jp.brivator.tred.plugins;

import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.Tred;

public class TSelectLocaleActor implements TActionFactory{
  public TAction createAction(String name,TAbstractEditor ed){
    TAction act = null;
    if(name.equals("select-locale")){
      act = new Act(name, TAction.NORMAL_MENU_ITEM_TYPE);
    }else{
      throw new IllegalArgumentException();
    }
    return act;
  }

  private void execute(String name,TActionHelper h){
    TAbstractEditor ed = h.getContext().getEditor();
    Locale loc = showLocaleSelectDialog(ed);
    // The frame is repainted after the modal dialog whether or not the user confirmed.
    ed.getFrame().repaint();

    if(loc == null){
      return;
    }
    ed.setTextLocale(loc);
  }

  /**
   * Lists every available locale by display name and preselects the editor's current text locale.
   * Returns null unless OK is chosen.
   */
  protected Locale showLocaleSelectDialog(TAbstractEditor ed){
    Locale curLoc = ed.getTextLocale();
    Locale[] locList = Locale.getAvailableLocales();
    String[] locDescList = new String[locList.length];
    int a = 0;
    for(int i=0;i<locList.length;i++){
      locDescList[i] = locList[i].getDisplayName();
      // If the current locale equals none of the listed locales, a stays 0 and the first entry is
      // preselected.
      a = (locList[i].equals(curLoc) ? i:a);
    }
    JComboBox combo = new JComboBox(locDescList);
    combo.setSelectedIndex(a);

    if(JOptionPane.showConfirmDialog(ed.getFrame(), combo,
          Tred.resources.getMessage("_TSelectLocaleActor.d001.title"),
          JOptionPane.OK_CANCEL_OPTION,
          JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION){
      return null;
    }
    // Combo indices match locList indices, because the names were built in the same order.
    return locList[combo.getSelectedIndex()];
  }

  private class Act extends TAbstractAction{
    Act(String name,int type){
      super(name,type);
    }

    public void fire(String name,TActionHelper h) throws Exception {
      execute(name,h);
    }
  }
}

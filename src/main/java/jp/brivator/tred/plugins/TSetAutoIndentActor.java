/*
 * Supplies a "set-auto-indent" toggle action. Firing it flips the editor's auto-indent flag and
 * pushes the new value to the menu check box. isChecked reads the flag directly from the editor
 * given at creation.
 */
package jp.brivator.tred.plugins;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;

public class TSetAutoIndentActor implements TActionFactory{
  public TAction createAction(String name,TAbstractEditor ed){
    TAction act = null;
    if(name.equals("set-auto-indent")){
      act = new Act(name, TAction.CHECKBOX_MENU_ITEM_TYPE, ed);
    }else{
      throw new IllegalArgumentException();
    }
    return act;
  }

  private void execute(String name, TActionHelper h){
    TAbstractEditor ed = h.getContext().getEditor();
    boolean checked = ! ed.indentsAutomatically();
    ed.setIndentAutomatically(checked);
    // Updates the menu check box so it matches the flag just set.
    ed.getMenuManager().setCBState("set-auto-indent",checked);
  }

  private class Act extends TAbstractAction{
    /**
     * The editor passed to createAction. isChecked queries this editor, while execute works on the
     * editor from the action context.
     */
    private TAbstractEditor ed;
    Act(String name,int type,TAbstractEditor e){
      super(name,type);
      ed = e;
    }

    public boolean isChecked(){
      return ed.indentsAutomatically();
    }

    public void fire(String name,TActionHelper h) throws Exception{
      execute(name,h);
    }
  }
}

/*
 * Supplies a "set-auto-trim-tail" toggle action. Firing it inverts the editor's trim-tail flag and
 * sets the matching menu check box to the new value. isChecked reports the flag of the editor
 * given when the action was created.
 */
package jp.brivator.tred.plugins;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;

public class TSetAutoTrimTailActor implements TActionFactory{
  public TAction createAction(String name,TAbstractEditor ed){
    TAction ret = null;
    if(name.equals("set-auto-trim-tail")){
      ret = new Act(name, TAction.CHECKBOX_MENU_ITEM_TYPE, ed);
    }else{
      throw new IllegalArgumentException();
    }
    return ret;
  }

  private void execute(String name, TActionHelper h1){
    TAbstractEditor ed = h1.getContext().getEditor();
    boolean checked = ! ed.trimsTailAutomatically();
    ed.setTrimTailAutomatically(checked);
    // Without this call, the menu check mark would keep showing the old value until it is next
    // queried.
    ed.getMenuManager().setCBState("set-auto-trim-tail",checked);
  }

  /**
   * TSetAutoTrimTailActor のメニュー機構のための TAction 実装
   */
  private class Act extends TAbstractAction{
    /**
     * The editor from createAction. isChecked reads it, while execute uses the editor from the
     * action context.
     */
    private TAbstractEditor ed;

    Act(String name,int type,TAbstractEditor e){
      super(name,type);
      ed = e;
    }

    public boolean isChecked(){
      return ed.trimsTailAutomatically();
    }

    public void fire(String name,TActionHelper h1) throws Exception{
      execute(name,h1);
    }
  }
}

/*
 * Supplies a "repaint-frame" action that repaints the frame of the editor in which it is fired.
 * Any other name passed to createAction throws IllegalArgumentException.
 */
package jp.brivator.tred.plugins;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;

public class TRepaintActor implements TActionFactory{
  public TAction createAction(String name,TAbstractEditor ed){
    TAction act = null;
    if(name.equals("repaint-frame")){
      act = new Act(name, TAction.NORMAL_MENU_ITEM_TYPE);
    }else{
      throw new IllegalArgumentException();
    }
    return act;
  }

  private void execute(String name,TActionHelper h){
    TAbstractEditor ed = h.getContext().getEditor();
    // The editor comes from the action context, not from the one given to createAction.
    ed.getFrame().repaint();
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

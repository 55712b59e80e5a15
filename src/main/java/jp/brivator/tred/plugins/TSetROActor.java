/*
 * Supplies a "set-read-only" toggle for the main editor's document. execute flips the read-only
 * flag only when a file is open, and beeps otherwise. Act registers itself as a document listener
 * when constructed and unregisters in destroy. This keeps the menu item's enabled state and check
 * mark in step with documents being opened and read-only changes.
 */
package jp.brivator.tred.plugins;

import java.awt.Toolkit;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TDocumentEvent;
import jp.brivator.tred.TDocumentListener;
import jp.brivator.tred.TEditor1;
import jp.brivator.tred.TMenuManager;
import jp.brivator.tred.Tred;

public class TSetROActor implements TActionFactory{
  public TAction createAction(String name,TAbstractEditor ed){
    TAction act = null;
    if(name.equals("set-read-only")){
      act = new Act(name, TAction.CHECKBOX_MENU_ITEM_TYPE);
    }else{
      throw new IllegalArgumentException();
    }
    return act;
  }

  private void execute(String name,TActionHelper ah)
  {
    TEditor1 ed1 = Tred.tred.getEditor1();

    // With no file open, the toggle is refused with a beep. isEnabled uses the same test to grey
    // out the menu item.
    if(ed1.getFile() == null){
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    ed1.setReadOnly(!ed1.isReadOnly());
  }
  private class Act extends TAbstractAction implements TDocumentListener{
    Act(String name,int type){
      super(name,type);
      // Registration happens in the constructor, so destroy must be called to remove the listener
      // from the editor.
      Tred.tred.getEditor1().addDocumentListener(this);
    }

    public boolean isEnabled(){
      return Tred.tred.getEditor1().getFile() != null;
    }

    public boolean isChecked(){
      return Tred.tred.getEditor1().isReadOnly();
    }

    public void fire(String name,TActionHelper h) throws Exception{
      execute(name,h);
    }

    public void destroy(){
      Tred.tred.getEditor1().removeDocumentListener(this);
    }

    /**
     * When a document opens, both the enabled state and the check mark are refreshed from that
     * document.
     */
    public void documentOpened(TDocumentEvent ev){
      TEditor1 ed = Tred.tred.getEditor1();
      TMenuManager mgr = ed.getMenuManager();
      mgr.setEnabled("set-read-only",isEnabled());
      mgr.setCBState("set-read-only",ed.isReadOnly());
    }

    public void documentClosed(TDocumentEvent ev){
    }

    public void documentStateChanged(TDocumentEvent ev){
      // Only read-only state events are handled. Their new state is cast to Boolean and used
      // directly as the check mark.
      if(ev.getStateType() == TDocumentEvent.READ_ONLY_STATE){
        TEditor1 ed = Tred.tred.getEditor1();
        TMenuManager mgr = ed.getMenuManager();
        mgr.setCBState("set-read-only",(Boolean)ev.getNewState());
      }
    }
  }
}

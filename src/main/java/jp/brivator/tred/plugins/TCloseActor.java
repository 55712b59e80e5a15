/*
 * Supplies the close action, which closes the frame of the auxiliary editor the action was fired
 * in.
 */
package jp.brivator.tred.plugins;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TAuxEditor;

public class TCloseActor implements TActionFactory {

    /**
     * Only the close name is accepted; any other name throws IllegalArgumentException.
     */
    public TAction createAction(String name, TAbstractEditor editor) {
        TAction createAction = null;
        if (name.equals("close")) {
            createAction = new Act(name, TAction.NORMAL_MENU_ITEM_TYPE);
        } else {
            throw new IllegalArgumentException();
        }
        return createAction;
    }

    /**
     * A TAction object which implements named action.
     */
    private class Act extends TAbstractAction {

        Act(String name, int type) {
            super(name, type);
        }

        public void fire(String name, TActionHelper helper)
                throws Exception {
            TCloseActor.this.execute(name, helper);
        }
    }

    private void execute(String name, TActionHelper helper) {
        // The context editor is cast to TAuxEditor, so firing from any other kind of editor throws
        // ClassCastException.
        TAuxEditor stand = (TAuxEditor) helper.getContext().getEditor();
        stand.closeFrame();
    }
}

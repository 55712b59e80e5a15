/*
 * Provides the show-version action, which shows a plain message dialog over the editor's frame
 * holding the localized tred.version message with a fixed version string filled in.
 */
package jp.brivator.tred.plugins;

import javax.swing.JOptionPane;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.Tred;

/**
 * A simple action implementation and its factory, for showing the version info message of this application.
 *
 */
public class TShowVersionActor implements TActionFactory {

    /**
     * Only show-version is accepted; any other name throws IllegalArgumentException.
     */
    public TAction createAction(String actionName, TAbstractEditor editor) {
        TAction action = null;
        if (actionName.equals("show-version")) {
            action = new Act(actionName, TAction.NORMAL_MENU_ITEM_TYPE);
        } else {
            throw new IllegalArgumentException();
        }
        return action;
    }

    private void execute(String actionName, TActionHelper helper) {
        // The one-element array supplies the only argument of the tred.version resource message.
        // JOptionPane.showMessageDialog blocks until the user dismisses it, so fire returns only
        // afterwards.
        JOptionPane.showMessageDialog(helper.getContext().getEditor().getFrame(),
            Tred.resources.getMessage("tred.version",
                new Object[] {
                    Tred.getVersion()
                }),
            Tred.resources.getMessage("tred.dialog.title.default"),
            JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * The internal action implementation class.
     */
    private class Act extends TAbstractAction {
        Act(String name, int type) {
            super(name, type);
        }
        /**
         * Hands the work to the outer execute.
         */
        public void fire(String actionName, TActionHelper helper) throws Exception {
            execute(actionName, helper);
        }
    }
}

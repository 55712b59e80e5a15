/*
 * Provides the set-tab-size action. When it fires, it shows a spinner seeded with the editor's
 * current tab size in an OK/Cancel dialog. It applies the chosen number only when OK is pressed
 * and the spinner holds a valid value.
 */
package jp.brivator.tred.plugins;

import java.awt.Toolkit;

import javax.swing.JOptionPane;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.Tred;

/**
 * A simple action implementation and its factory, for setting the tab size.
 *
 */
public class TSetTabSizeActor implements TActionFactory {

    /**
     * Only the name set-tab-size is accepted; any other name throws IllegalArgumentException, so
     * the caller must route just this name here.
     */
    public TAction createAction(String actionName, TAbstractEditor editor) {
        TAction action = null;
        if (actionName.equals("set-tab-size")) {
            action = new Act(actionName, TAction.NORMAL_MENU_ITEM_TYPE);
        } else {
            throw new IllegalArgumentException();
        }
        return action;
    }

    private void execute(String actionName, TActionHelper helper) {
        TAbstractEditor editor = helper.getContext().getEditor();
        TSpin spin = new TSpin(
                new TIntegerSpinOrderedSet(editor.getTabSize(), 1, new int[] {1, 5})
            );
        if (JOptionPane.showConfirmDialog(editor.getFrame(), spin,
                Tred.resources.getMessage("tred.dialog.title.default"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        // Text typed into the spinner that its ordered set cannot parse leaves the value null, so
        // an accepted dialog may still have nothing to apply; a beep signals this and the tab size
        // stays unchanged.
        if (!spin.isValidValueSelected()) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        editor.setTabSize(((Integer) spin.getValue()).intValue());
    }

    /**
     * The internal action implementation class.
     */
    private class Act extends TAbstractAction {
        /**
         * Firing is delegated to the enclosing factory's execute, which does all the dialog work.
         */
        Act(String name, int type) {
            super(name, type);
        }
        public void fire(String actionName, TActionHelper helper) throws Exception {
            execute(actionName, helper);
        }
    }
}

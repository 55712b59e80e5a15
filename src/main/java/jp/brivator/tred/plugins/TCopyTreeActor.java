/*
 * Copies the main tree's current node to the clipboard, either alone or with its whole subtree,
 * with or without bodies. Which of these happens depends on which of four action names fired.
 */
package jp.brivator.tred.plugins;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.Tred;

public class TCopyTreeActor implements TActionFactory {

    public TAction createAction(String name, TAbstractEditor editor) {
        TAction createAction = null;
        // All four names share one Act class, and the name alone decides the kind of copy in
        // execute. Any other name throws IllegalArgumentException.
        if (name.equals("copy-node")
                || name.equals("copy-node-skel")
                || name.equals("copy-tree")
                || name.equals("copy-tree-skel")) {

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
            TCopyTreeActor.this.execute(name, helper);
        }
    }

    private void execute(String name, TActionHelper helper) {
        TTreeNode current = Tred.tred.getEditor1().getTree().getCurrentNode();
        // The name is read again from the context's action, not taken from the parameter.
        name = helper.getContext().getAction().getName();

        // A true argument includes bodies, and false copies only the skeleton. The node variants
        // copy just the current node; the tree variants copy its subtree as well.
        if (name.equals("copy-node")) {
            /* with body */
            current.copyNodeToClipboard(true);

        } else if (name.equals("copy-node-skel")) {
            /* skeleton (without body) */
            current.copyNodeToClipboard(false);

        } else if (name.equals("copy-tree")) {
            /* with body */
            current.copyTreeToClipboard(true);

        } else if (name.equals("copy-tree-skel")) {
            /* skeleton (without body) */
            current.copyTreeToClipboard(false);

        } else {
            return;
        }
    }
}

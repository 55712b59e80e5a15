/*
 * Cuts the main tree's current node with its subtree. The subtree is copied to the clipboard with
 * bodies and then removed, and a nearby node is chosen to take its place. Act follows tree
 * selection so that the cut-tree menu item is disabled while the root is selected.
 */
package jp.brivator.tred.plugins;

import java.awt.Toolkit;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TEditor1;
import jp.brivator.tred.TTree;
import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.Tred;

public class TCutTreeActor implements TActionFactory {

    public TAction createAction(String name, TAbstractEditor editor) {
        TAction createAction = null;
        if (name.equals("cut-tree")) {
            createAction = new Act(name, TAction.NORMAL_MENU_ITEM_TYPE, editor);
        } else {
            throw new IllegalArgumentException();
        }
        return createAction;
    }

    /**
     * A TAction object which implements named action.
     */
    private class Act extends TAbstractAction implements TreeSelectionListener {

        private TEditor1 ed1;

        Act(String name, int type, TAbstractEditor ed) {
            super(name, type);
            ed1 = (TEditor1) ed;
            // Stays registered with the tree until destroy removes this listener.
            ed1.getTree().addTreeSelectionListener(this);
        }

        public void fire(String name, TActionHelper helper)
                throws Exception {
            TCutTreeActor.this.execute(name, helper);
        }

        public void destroy() {
            ed1.getTree().removeTreeSelectionListener(this);
            super.destroy();
        }

        public void valueChanged(TreeSelectionEvent e) {
            TTreeNode node = (TTreeNode) e.getPath().getLastPathComponent();
            ed1.getMenuManager().setEnabled("cut-tree", !node.isRoot());
        }
    }

    private void execute(String name, TActionHelper helper) {
        TTree tree = Tred.tred.getEditor1().getTree();
        TTreeNode current = tree.getCurrentNode();
        TTreeNode parent = (TTreeNode) current.getParent();
        // The root cannot be cut; the action only beeps.
        if (parent == null) {

            /* root */
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        /*
         * The node to select after the cut, under the same parent.
         */
        TTreeNode next_node = (TTreeNode) current.getNextSibling();
        // Prefers the next sibling, then the previous one, then the parent. For example, cutting
        // the last of three children hands the middle child to removeNode, and cutting an only
        // child hands over the parent.
        if (next_node == null) {
            /* The last child */
            next_node = (TTreeNode) current.getPreviousSibling();
            if (next_node == null) {
                /* The only child */
                next_node = parent;
            }
        }
        // The copy is made before removal and always includes bodies.
        current.copyTreeToClipboard(true);
        tree.removeNode(current, parent, current, next_node);
    }
}

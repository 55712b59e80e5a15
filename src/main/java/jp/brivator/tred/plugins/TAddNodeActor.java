/*
 * Creates the actions that insert a new empty node into the primary editor's tree, either as the
 * first child of the current node or directly after it among its siblings. createAction wraps
 * either name in an Act, and firing an Act calls execute, which works out the parent and index,
 * inserts the node and then moves focus to the title field. For add-sibling only, the Act also
 * listens to tree selection so that the menu item is disabled while the root is selected, and it
 * unregisters that listener in destroy.
 */
package jp.brivator.tred.plugins;

import java.awt.Toolkit;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TEditor1;
import jp.brivator.tred.TTree;
import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.Tred;

public class TAddNodeActor implements TActionFactory {
    public TAction createAction(String name, TAbstractEditor editor) {
        Act act = null;
        // Only the two node-adding names are accepted, each as a normal menu item; any other name
        // throws IllegalArgumentException.
        if (name.equals("add-child") || name.equals("add-sibling")) {
            act = new Act(name, TAction.NORMAL_MENU_ITEM_TYPE, editor);
        } else {
            throw new IllegalArgumentException();
        }
        return act;
    }

    private void execute(String name, TActionHelper helper) {
        TEditor1 editor = Tred.tred.getEditor1();
        TTree tree = editor.getTree();
        TTreeNode targetNode = tree.getCurrentNode();
        TTreeNode newNode = new TTreeNode();
        TTreeNode parentNode = null;
        int index = 0;
        // The branch is chosen from the action name held in the helper's context rather than from
        // the name parameter.
        String actionName = helper.getContext().getAction().getName();
        if (actionName.equals("add-child")) {
            parentNode = targetNode;
            // Index 0 puts the new node ahead of any existing children of the current node.
            index = 0;
        } else if (actionName.equals("add-sibling")) {
            parentNode = (TTreeNode) targetNode.getParent();
            if (parentNode == null) {
                // the root node has no siblings
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            // The new node goes right after the target: a target at index 2 under its parent gives
            // an insertion index of 3.
            index = parentNode.getIndex(targetNode) + 1;
        } else {
            return;
        }
        tree.insertNode(newNode, parentNode, index, targetNode, newNode);
        // Focus moves to the title field after insertion.
        editor.getTextTitle().requestFocus();
    }

    private class Act extends TAbstractAction implements TreeSelectionListener {
        private TEditor1 editor;

        Act(String name, int type, TAbstractEditor editor) {
            super(name, type);
            this.editor = (TEditor1) editor;
            // Only add-sibling listens to selection, because a child can be added under any node,
            // including the root.
            if (name.equals("add-sibling")) {
                this.editor.getTree().addTreeSelectionListener(this);
            }
        }

	public void fire(String name, TActionHelper helper) throws Exception {
            execute(name, helper);
	}

        public void destroy() {
            // The listener is removed only for the name that registered it, and this happens
            // before the superclass cleanup.
            if (name.equals("add-sibling"))
                editor.getTree().removeTreeSelectionListener(this);
            super.destroy();
        }

        public void valueChanged(TreeSelectionEvent ev)
        {
            TreePath path = ev.getPath();
            DefaultMutableTreeNode node =
                (TTreeNode) path.getLastPathComponent();
            // The menu entry for this action is enabled exactly when the newly selected node is
            // not the root.
            editor.getMenuManager().setEnabled(name, !node.isRoot());
        }
    }

}

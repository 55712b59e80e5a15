/*
 * Lets the user pick several siblings of the main tree's current node and copies them to the
 * clipboard as text in one step. Each Act listens to the tree's selection and disables the
 * copy-trees menu item while the root is selected; it stops listening on destroy. execute finds
 * the parent and asks selectNodes, through a dialog, for the chosen child indices and two flags.
 * It then writes each chosen child, as a subtree or a single node, with or without body, into one
 * string that goes to the clipboard.
 */
package jp.brivator.tred.plugins;

import java.awt.Toolkit;
import java.io.IOException;
import java.io.StringWriter;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TEditor1;
import jp.brivator.tred.TTree;
import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.TUtils;
import jp.brivator.tred.Tred;

public class TCopyTreesActor implements TActionFactory {

    public TAction createAction(String name, TAbstractEditor editor) {
        TAction createAction = null;
        // Only the copy-trees name is accepted. The editor passed here must be a TEditor1, since
        // Act casts it and attaches to its tree.
        if (name.equals("copy-trees")) {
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
            // Registering in the constructor keeps each Act attached to the tree until destroy
            // removes it.
            ed1.getTree().addTreeSelectionListener(this);
        }

        public void fire(String name, TActionHelper helper)
                throws Exception {
            TCopyTreesActor.this.execute(name, helper);
        }

        public void destroy() {
            ed1.getTree().removeTreeSelectionListener(this);
            super.destroy();
        }

        /**
         * The menu item is disabled for the root, which has no siblings to list, and enabled for
         * any other node.
         */
        public void valueChanged(TreeSelectionEvent e) {
            TTreeNode node = (TTreeNode) e.getPath().getLastPathComponent();
            ed1.getMenuManager().setEnabled("copy-trees", !node.isRoot());
        }
    }

    private void execute(String name, TActionHelper helper) {

        TTree tree = Tred.tred.getEditor1().getTree();
        TTreeNode current = tree.getCurrentNode();
        TTreeNode parent = (TTreeNode) current.getParent();
        // The root has no parent and so no sibling list; the action only beeps.
        if (parent == null) {
            /* root */
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        SelectResult result = selectNodes(parent, current);
        if (result == null) {
            return;
        }

        StringWriter sw = new StringWriter();
        try {
            // Children are written in the order the list returns them, which for JList is
            // ascending index, so the text follows the siblings' order in the tree.
            for (int i = 0; i < result.indices.length; i++) {
                TTreeNode target = (TTreeNode) parent.getChildAt(result.indices[i]);

                if (result.below) {
                    target.externalizeTree(result.body, sw);
                } else {
                    target.externalizeNode(result.body, sw);
                }
            }
            sw.close();
        } catch (IOException ee) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        String text = sw.toString();

        TUtils.setStringContentToClipboard(text);
    }

    private SelectResult selectNodes(TTreeNode parent, TTreeNode current) {

        // Builds one label per child of the parent from a message that takes the child's position
        // and the child itself. List row i is child i.
        int tt = parent.getChildCount();
        String nodeStrings[] = new String[tt];
        for (int i = 0; i < tt; i++) {
            TTreeNode child = (TTreeNode) parent.getChildAt(i);
            nodeStrings[i] = Tred.resources.getMessage("_TCopyTreesActor.m001",
                    new Object[]{child.getNodePosition(), child});
        }
        JList list = new JList(nodeStrings);
        JScrollPane scroll = new JScrollPane(list);
        // The current node starts out selected, so pressing OK at once copies only that node with
        // the default option.
        list.setSelectedValue(nodeStrings[parent.getIndex(current)], true);

        /* Panel to set option */
        JPanel panel = new JPanel();
        JPanel panel1 = new JPanel();
        panel1.add(scroll);
        panel.add(panel1);
        JPanel panel2 = new JPanel();
        panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));
        ButtonGroup group = new ButtonGroup();
        // The four options map onto two flags: radio1 sets both below and body, radio2 only below,
        // radio3 only body, and radio4 neither. For example, radio3 gives below false and body
        // true, so execute calls externalizeNode with true.
        JRadioButton radio1 = new JRadioButton(Tred.resources.getMessage(
                "_TCopyTreesActor.d001.m001"), true);
        JRadioButton radio2 = new JRadioButton(Tred.resources.getMessage(
                "_TCopyTreesActor.d001.m002"));
        JRadioButton radio3 = new JRadioButton(Tred.resources.getMessage(
                "_TCopyTreesActor.d001.m003"));
        JRadioButton radio4 = new JRadioButton(Tred.resources.getMessage(
                "_TCopyTreesActor.d001.m004"));
        group.add(radio1);
        group.add(radio2);
        group.add(radio3);
        group.add(radio4);
        panel2.add(radio1);
        panel2.add(radio2);
        panel2.add(radio3);
        panel2.add(radio4);
        panel.add(panel2);

        int answer = JOptionPane.showConfirmDialog(
                Tred.tred.getEditor1().getFrame(),
                panel,
                Tred.resources.getMessage(
                "_TCopyTreesActor.d001.title"),
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);
        // Cancel, or OK with nothing selected, returns null, and execute copies nothing.
        if (answer != JOptionPane.OK_OPTION) {
            return null;
        }

        int[] indices = list.getSelectedIndices();
        if (indices == null || indices.length == 0) {
            return null;
        }

        return new SelectResult(indices,
                radio1.isSelected() || radio2.isSelected()/* below */,
                radio1.isSelected() || radio3.isSelected()/* body */);

    }

    /**
     * Holds indices into the parent's children and two flags. below chooses externalizeTree over
     * externalizeNode, and body is passed on to whichever is called.
     */
    private class SelectResult {

        int[] indices;
        boolean below;
        boolean body;

        SelectResult(int[] indices, boolean below, boolean body) {
            this.indices = indices;
            this.below = below;
            this.body = body;
        }
    }
}

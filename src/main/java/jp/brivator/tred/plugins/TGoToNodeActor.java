/*
 * Keeps a bounded history of selected nodes and 26 letter marks for the editor's tree, and
 * provides the actions that move through them. The constructor registers the actor as a structure
 * and selection listener. Each nodeSelected call appends to history and points current at the
 * newest entry, and treeBuiltUp clears both history and marks. execute dispatches on the action
 * name: go-backward and go-forward step to the nearest history entry still in the tree, go-to-node
 * picks an entry from a dialog, and mark-node and jump-to-mark store or restore a node by letter.
 * updateDisplay enables the three navigation menu items according to which stored nodes the tree
 * still includes.
 */
package jp.brivator.tred.plugins;

import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TEditor1;
import jp.brivator.tred.TMenuManager;
import jp.brivator.tred.TNodeSelectionListener;
import jp.brivator.tred.TTree;
import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.TTreeStructureListener;
import jp.brivator.tred.TUtils;
import jp.brivator.tred.Tred;

/*
 *  TGoToNodeActor
 */
public class TGoToNodeActor implements TActionFactory,
					      TTreeStructureListener,
					      TNodeSelectionListener {
    /*
     *  Inner Class
     */
    private class Act extends TAbstractAction {
	Act(String name, int type) {
	    super(name, type);
	}

	public void fire(String name, TActionHelper helper) throws Exception {
	    execute(name, helper);
	}
    }

    /*
     *  Fields
     */
    private int limit = Tred.resources.getSettingInt("ed1.jumpHistory.nodes");
    private Vector history; // TTreeNode, newest last
    /**
     * Index into history of the current entry; nodeSelected sets it to the newest entry and
     * execute sets it to the jump target.
     */
    private int current;
    /**
     * When true, a newly selected node is removed from its older history position before being
     * appended, so it appears once.
     */
    private boolean coalesce = Tred.resources.getSettingBoolean("ed1.jumpHistory.coalesce");

    /**
     * One slot per letter a to z; null means the letter has no mark.
     */
    private TTreeNode[] marked;

    /*
     *  Constructor
     */
    public TGoToNodeActor() {
	// History must exist before the listeners are added, because nodeSelected and updateDisplay
	// read it.
	initializeHistory();

	TTree t = Tred.tred.getEditor1().getTree();

	t.addTreeStructureListener(this);
	t.addNodeSelectionListener(this);
    }

    private void initializeHistory() {
	// limit serves here only as the initial capacity; nodeSelected keeps the size within it.
	history = new Vector(limit);
	current = 0;

	marked = new TTreeNode[26];
	for (int i = 0; i < marked.length; i++) {
	    marked[i] = null;
	}
    }

    /*
     *  Creating Actions
     */
    @Override
	public TAction createAction(String name, TAbstractEditor ed) {
	TAction a = null;

	if (name.equals("go-to-node")
	    || name.equals("go-backward")
	    || name.equals("go-forward")
	    || name.equals("mark-node")
	    || name.equals("jump-to-mark")) {

	    a = new Act(name, TAction.NORMAL_MENU_ITEM_TYPE);
	} else {
	    throw new IllegalArgumentException();
	}

	return a;
    }

    private void execute(String name, TActionHelper helper) {
	TEditor1 ed = Tred.tred.getEditor1();
	TTree t = ed.getTree();

	// The name is re-read from the helper's context, so the action that actually fired chooses the
	// branch, not the name passed in.
	name = helper.getContext().getAction().getName();

	int i = -1;
	if (name.equals("go-to-node")) {
	    i = showDialog1();

	    ed.getFrame().repaint();
	} else if (name.equals("go-backward")) {
	    // Search backward from current for the nearest entry the tree still includes, skipping
	    // nodes that have left the tree; e.g. with current 3 and entry 2 removed, entry 1 is
	    // chosen.
	    for (int j = current - 1; j >= 0; j--) {
		if (t.includes((TTreeNode) history.elementAt(j))) {
		    i = j;
		    break;
		}
	    }
	} else if (name.equals("go-forward")) {
	    for (int j = current + 1; j < history.size(); j++) {
		if (t.includes((TTreeNode) history.elementAt(j))) {
		    i = j;
		    break;
		}
	    }
	} else if (name.equals("mark-node")) {
	    markNode(); return;
	} else if (name.equals("jump-to-mark")) {
	    jumpToMark(); return;
	} else {
	    return;
	}
	if (i < 0) return;

	// current moves before the node is selected, so updateDisplay computes backward and forward
	// states from the new position.
	current = i;
	t.setCurrentNode((TTreeNode) history.elementAt(i), false);
	updateDisplay();

	ed.getFrame().repaint();
    }

    private int showDialog1() {
	TEditor1 ed = Tred.tred.getEditor1();

	// One radio button per history entry; entries whose node the tree no longer includes are
	// disabled, and the current entry is preselected.
	JRadioButton[] bbs = new JRadioButton[history.size()];
	ButtonGroup group = new ButtonGroup();

	for (int i = 0; i < history.size(); i++) {
	    JRadioButton rb = new JRadioButton();
	    bbs[i] = rb;
	    group.add(rb);

	    TTreeNode n = (TTreeNode) history.elementAt(i);
	    if (!ed.getTree().includes(n)) {
		n.viewPropertiesChanged();

		rb.setEnabled(false);
	    }

	    if (i == current) {
		rb.setText(Tred.resources.getMessage("_TGoToNodeActor.d001.m001", new Object[]{n.getNodePosition(), n}));
		rb.setSelected(true);
	    } else {
		rb.setText(Tred.resources.getMessage("_TGoToNodeActor.d001.m002", new Object[]{n.getNodePosition(), n}));
	    }
	}

	int ret = JOptionPane.showConfirmDialog(ed.getFrame(), bbs, Tred.resources.getMessage("_TGoToNodeActor.d001.title"),
	    JOptionPane.OK_CANCEL_OPTION,
	    JOptionPane.PLAIN_MESSAGE);
	// Cancel returns -1; if no button ended up selected, the current index is returned.
	if (ret != JOptionPane.OK_OPTION) return -1;

	for (int i = 0; i < history.size(); i++) {
	    if (bbs[i].isSelected()) return i;
	}

	return current;
    }

    private void markNode() {
	TEditor1 ed = Tred.tred.getEditor1();

	int i = showDialog2();
	if (i < 0) return;

	// The chosen letter's slot is overwritten with the current node, even if it already held a
	// mark.
	marked[i] = ed.getTree().getCurrentNode();
	ed.getMenuManager().setEnabled("jump-to-mark", true);
    }

    private int showDialog2() {
	TEditor1 ed = Tred.tred.getEditor1();

	JPanel panel = new JPanel();
	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
	panel.add(new JLabel(Tred.resources.getMessage("_TGoToNodeActor.d002.m001")));
	JComboBox combo = new JComboBox();

	StringBuffer buf = new StringBuffer();
	TTree t = ed.getTree();
	int first = -1;
	int firstEnabled = -1;

	// One combo item per letter a to z, so the combo index equals the mark index, and all 26
	// letters are collected as keys the dialog accepts.
	for (int i = 0; i < 26; i++) {
	    String ch = String.valueOf((char) ('a' + i));

	    TTreeNode n = marked[i];
	    if (n == null) {
		combo.addItem(Tred.resources.getMessage("_TGoToNodeActor.m001", new Object[]{ch}));
		if (first < 0) first = i;
	    } else {
		if (t.includes(n)) {
		    combo.addItem(Tred.resources.getMessage("_TGoToNodeActor.m002", new Object[]{ch, n.getNodePosition(), n}));
		} else {
		    combo.addItem(Tred.resources.getMessage("_TGoToNodeActor.m003", new Object[]{ch, n.getNodePosition(), n}));
		    if (firstEnabled < 0) firstEnabled = i;
		}
	    }

	    buf.append(ch);
	}
	// Preselect the first free letter; if none is free, the first mark whose node has left the
	// tree; otherwise letter a. E.g. with a and b marked and c free, c is preselected.
	if (first >= 0) {
	    combo.setSelectedIndex(first);
	} else if (firstEnabled >= 0) {
	    combo.setSelectedIndex(firstEnabled);
	} else {
	    combo.setSelectedIndex(0);
	}
	panel.add(combo);

	TUtils.TSingleCharSelectionDialog dialog = TUtils.createSingleCharSelectionDialog(ed.getFrame(), Tred.resources.getMessage("_TGoToNodeActor.d002.title"),
	    panel, buf.toString(), '*', ' ');
	dialog.setVisible(true);

	// The dialog yields a typed letter, '*' to accept the combo choice, or ' ' to cancel; a letter
	// maps to its index, so 'c' gives 2.
	switch (dialog.getTypedChar()) {
	case ' ':
	    return -1;
	case '*':
	    return combo.getSelectedIndex();
	default:
	    return dialog.getTypedChar() - 'a';
	}
    }

    private void jumpToMark() {
	int i = showDialog3();
	if (i < 0) return;

	Tred.tred.getEditor1().getTree().setCurrentNode(marked[i]);
    }

    private int showDialog3() {
	TEditor1 ed = Tred.tred.getEditor1();

	JPanel panel = new JPanel();
	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
	panel.add(new JLabel(Tred.resources.getMessage("_TGoToNodeActor.d003.m001")));
	JComboBox combo = new JComboBox();

	StringBuffer buf = new StringBuffer();
	// m maps combo positions to mark indices because only marks whose node the tree includes get
	// combo items, and s counts them; e.g. with marks a and d valid, m starts {0, 3}.
	int[] m = new int[26];
	int s = 0;

	TTree t = ed.getTree();

	for (char ch = 0; ch < 26; ch++) {
	    String str = String.valueOf((char) ('a' + ch));

	    TTreeNode n = marked[ch];
	    if (n == null) continue;

	    if (t.includes(n)) {
		combo.addItem(Tred.resources.getMessage("_TGoToNodeActor.m002", new Object[]{str, n.getNodePosition(), n}));
		buf.append(str);

		m[s++] = (int) ch;
	    }
	}

	panel.add(combo);

	TUtils.TSingleCharSelectionDialog dialog = TUtils.createSingleCharSelectionDialog(ed.getFrame(), Tred.resources.getMessage("_TGoToNodeActor.d003.title"),
	    panel, buf.toString(), '*', ' ');
	dialog.setVisible(true);

	switch (dialog.getTypedChar()) {
	case ' ':
	    return -1;
	case '*':
	    return m[combo.getSelectedIndex()];
	default:
	    return dialog.getTypedChar() - 'a';
	}
    }

    /*
     *  Listeners
     */
    public void treeBuiltUp() {
	// A rebuilt tree discards all history and marks.
	initializeHistory();
    }

    public void treeStructureChanged() {
	updateDisplay();
    }

    public void treeEditEnded() {
	// no op.
    }

    public void nodeSelected(TTreeNode n) {
	if (coalesce) {
	    for (int i = 0; i < history.size(); i++) {
		if (history.elementAt(i) == n) history.removeElementAt(i);
	    }
	}
	// Drop the oldest entry when at the limit so history never grows beyond limit entries.
	if (history.size() >= limit) history.removeElementAt(0);

	history.addElement(n);
	current = history.size() - 1;

	updateDisplay();
    }

    /*
     *  Display
     */
    private void updateDisplay() {
	TEditor1 ed = Tred.tred.getEditor1();
	TMenuManager mgr = ed.getMenuManager();

	// go-backward
	boolean e = false;
	for (int i = current - 1; i >= 0; i--) {
	    TTreeNode n = (TTreeNode) history.elementAt(i);
	    if (ed.getTree().includes(n)) {
		e = true;
		break;
	    }
	}
	mgr.setEnabled("go-backward", e);

	// go-forward
	e = false;
	for (int i = current + 1; i < history.size(); i++) {
	    TTreeNode n = (TTreeNode) history.elementAt(i);
	    if (ed.getTree().includes(n)) {
		e = true;
		break;
	    }
	}
	mgr.setEnabled("go-forward", e);

	// jump-to-mark
	e = false;
	TTree t = ed.getTree();

	for (int i = 0; i < 26; i++) {
	    TTreeNode n = marked[i];
	    if (n == null) continue;

	    if (t.includes(n)) {
		e = true;
		break;
	    }
	}
	mgr.setEnabled("jump-to-mark", e);
    }
}

/*
 * Rebuilds TTreeNode trees from the line format that TTreeNode writes, one line per feed call.
 * Each line's record type, held under the empty key of the TUtils.parse result, drives a state
 * machine: a node record opens a node, text records fill its title and body, and any other record
 * ends input. A node is only built when the next node record or the end arrives, so title, text,
 * parent and index always describe the pending node. Callers feed lines until feed returns true or
 * input runs out, call end, then read the trees.
 */
package jp.brivator.tred;

import java.util.Hashtable;
import java.util.Vector;

/**
 * TTreeInternalizer.
 */
public final class TTreeInternalizer
	implements TConsts {

	private final int S_INITIAL = 0;
	private final int S_TITLE = 1;
	private final int S_TEXT = 2;
	private final int S_FINISHED = 9;

	private boolean multiple;
	private int state;
	private String title;
	private StringBuffer text;

	private Vector roots;
	private TTreeNode root;
	private TTreeNode parent;
	private int index;

	/**
	 * Constructor.
	 */
	public TTreeInternalizer() {
		this(false);
	}

	/**
	 * Constructor.
	 * @param multiple Is multiple trees allowed?
	 */
	public TTreeInternalizer(boolean multiple) {
		this.multiple = multiple;
		state = S_INITIAL;
		title = null;
		text = null;

		roots = new Vector();
		root = null;
		parent = null;
		index = 0;
	}

	/**
	 * Feed a line of text to internalize tree.
	 * @param line Text line.
	 * @return true if the input of the tree is finished.
	 */
	public boolean feed(String line)
		throws TInternalizationException {

		if (state == S_FINISHED) return true;

		Hashtable ht = TUtils.parse(line);
		String record = (String) ht.get("");

		// [interpretation]: "." record is ignored
		if (record.equals(".")) return false;

		// [interpretation]: node record
		if (record.equals("node")) {
			String no = (String) ht.get("pos");
			if (no == null) no = (String) ht.get("chapter");

			if (no == null) {
				throw new TInternalizationException(
					Tred.resources.getMessage("_TTreeInternalizer.m001",
								new Object[] {line}));
			}

			// [start of a tree]
			if (state == S_INITIAL) {
				// first node
				if (!no.equals("0")) {
					throw new TInternalizationException(
						Tred.resources.getMessage("_TTreeInternalizer.m002",
									new Object[] {line}));
				}
			} else {
				if (!no.equals("0")) {
					// The previous node is flushed first, because endNode attaches it to the
					// parent computed for it, not to the parent of the new node.
					endNode(); // complete internalizing the previous node

					// determine parent of a new node
					if (no == null) {
						throw new TInternalizationException(
							Tred.resources.getMessage("_TTreeInternalizer.m001",
										new Object[] {line}));
					}

					// The last position element is the index among siblings and the rest is the
					// path from root. For elements [1, 2], parent becomes root's child 1, which
					// must already hold exactly two children, so nodes must arrive in pre-order
					// without gaps.
					TNodePosition np = TNodePosition.parse(no);
					int size = np.size();
					index = np.getElementInt(size-1);
					np.removeElementAt(size-1);
					parent = root;

					try {
						for (int e = 0; e < size - 1; e++) {
							int ei = np.getElementInt(e);
							parent = (TTreeNode) parent.getChildAt(ei);
						}
					} catch(Exception exc) {
						throw new TInternalizationException(
							Tred.resources.getMessage("_TTreeInternalizer.m004",
										new Object[] {no}));
					}
					// test
					if (index != parent.getChildCount())
						throw new TInternalizationException(
							Tred.resources.getMessage("_TTreeInternalizer.m004",
										new Object[] {no}));
				} else {
					// Another "0" closes the current tree: with multiple trees, root is cleared so
					// the next flush begins a new entry in roots.
					endNode();
					if (multiple) endTree();
					else throw new TInternalizationException(
							Tred.resources.getMessage("_TTreeInternalizer.m003",
										new Object[] {line}));
				}
			}
			title = "";
			text = new StringBuffer();
			state = S_TITLE;
			return false;
		}

		// [interpretation]: text record
		if (record.equals(" ")) {
			switch (state) {
			case S_INITIAL:
				throw new TInternalizationException(
					Tred.resources.getMessage("_TTreeInternalizer.m005",
								new Object[] {line}));
			case S_TITLE:
				// The first text line after a node record becomes the title; later lines go to the
				// body, each followed by a newline.
				title = (String)ht.get("data");
				text = new StringBuffer();
				state = S_TEXT;
				break;
			case S_TEXT:
				text.append((String)ht.get("data"));
				text.append('\n');
				break;
			}
			return false;
		}

		// [interpretation]: other records
		switch (state) {
		// Before any node this is an error; otherwise the pending node is flushed and input ends
		// with true, whatever the record was.
		case S_INITIAL:
			throw new TInternalizationException(
				Tred.resources.getMessage("_TTreeInternalizer.m006",
							new Object[] {line}));
		case S_TITLE:
		case S_TEXT:
			endNode();
			state = S_FINISHED;
			return true; // even if not end-record
		}
		return false;
	}

	/**
	 * End reading from source.
	 */
	public void end()
		throws TInternalizationException {

		// Flushes the pending node when input stops without a closing record; input that held no
		// node record is an error.
		switch (state) {
		case S_INITIAL:
			throw new TInternalizationException(
						Tred.resources.getMessage("_TTreeInternalizer.m007"));
		case S_TITLE:
		case S_TEXT:
			endNode();
			state = S_FINISHED;
			break;
		}
	}

	/**
	 * End internalizing a node.
	 */
	private void endNode() {
		TTreeNode node = new TTreeNode(title, text.toString());

		if (root == null) {
			root = node;
			roots.addElement(root);
		} else parent.add(node);
	}

	/**
	 * End internalizing one tree (for multiple).
	 */
	private void endTree() {
		root = null;
		parent = null;
	}

	/**
	 * Get trees internalized.
	 */
	public TTreeNode[] getTrees() {
		// Stays null, not an empty array, when no node was read, and getTree then returns null as
		// well.
		TTreeNode[] trees = null;
		int rootsize = roots.size();

		if (rootsize > 0) {
			trees = new TTreeNode[rootsize];
			for (int i = 0; i < rootsize; i++) {
				trees[i] = (TTreeNode) roots.elementAt(i);
			}
		}
		return trees;
	}

	/**
	 * Get the first tree.
	 */
	public TTreeNode getTree() {
		TTreeNode[] trees = getTrees();
		return trees != null ? trees[0] : null;
	}

} // end of class TTreeInternalizer

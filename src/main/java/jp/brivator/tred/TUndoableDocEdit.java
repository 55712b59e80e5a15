/*
 * UndoableEdit wrapper that ties an edit of a node's document to that node. Before undoing or
 * redoing it may make the node current in the editor's tree, and afterwards it calls synchronize
 * to refresh the node's cached strings; the other methods delegate to the wrapped edit.
 */
package jp.brivator.tred;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * TUndoableDocEdit.
 */
class TUndoableDocEdit
	implements TUndoableEdit {

	private UndoableEdit edit;
	private TTreeNode node;
	private boolean foreground;
	private boolean primary;

	/**
	 * Constructor.
	 * @param edit Wrapped edit of a node's document.
	 * @param node Node whose document is edited.
	 */
	TUndoableDocEdit(UndoableEdit edit, TTreeNode node) {
		this.edit = edit;
		this.node = node;
		this.foreground = true;
		this.primary = true;
	}

	/**
	 * Undo the edit.
	 */
	public void undo()
		throws CannotUndoException {

		// Background edits leave the selection alone. A primary edit always makes its node
		// current; a secondary one does so only when the second editor shows another node. The
		// switch happens before the wrapped edit runs.
		if (foreground) {
			TTree tree = Tred.tred.getEditor1().getTree();
			if (primary) {
				// change current node and select it
				tree.setCurrentNode(node);
			} else { // primary == false
				if (Tred.tred.getEditor1().getEditor2().getNode() != node) {
					tree.setCurrentNode(node);
				}
			}
		}

		edit.undo();
		// The node's cached display strings are rebuilt from the restored text; redo does the
		// same.
		node.synchronize();
	}

	public boolean canUndo() {
		return edit.canUndo();
	}

	/**
	 * Redo the edit.
	 */
	public void redo()
		throws CannotRedoException {

		if (foreground) {
			TTree tree = Tred.tred.getEditor1().getTree();
			if (primary) {
				// change current node and select it
				tree.setCurrentNode(node);
			} else { // primary == false
				if (Tred.tred.getEditor1().getEditor2().getNode() != node) {
					tree.setCurrentNode(node);
				}
			}
		}

		edit.redo();
		node.synchronize();
	}

	public boolean canRedo() {
		return edit.canRedo();
	}

	public void die() {
		edit.die();
	}

	public boolean addEdit(UndoableEdit anEdit) {
		return edit.addEdit(anEdit);
	}

	public boolean replaceEdit(UndoableEdit anEdit) {
		return edit.replaceEdit(anEdit);
	}

	public boolean isSignificant() {
		return edit.isSignificant();
	}

	public String getPresentationName() {
		return edit.getPresentationName();
	}

	public String getUndoPresentationName() {
		return edit.getUndoPresentationName();
	}

	public String getRedoPresentationName() {
		return edit.getRedoPresentationName();
	}

	public boolean isForeground() {
		return foreground;
	}

	public void setForeground(boolean foreground) {
		this.foreground = foreground;
	}

	public boolean isPrimary() {
		return primary;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

} // end of class TUndoableDocEdit

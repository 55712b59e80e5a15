/*
 * Undo manager whose edits from TNodeDoc documents are wrapped with their node and stamped with
 * the current foreground and primary flags, and whose count changes tell the file manager the
 * document changed.
 */
package jp.brivator.tred;

import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.UndoableEdit;

/**
 * TUndoManager1.
 */
public class TUndoManager1
	extends TUndoManager {

	private boolean foreground = true;
	private boolean primary = true;

	/**
	 * Constructor.
	 */
	TUndoManager1() {
		super();
	}

	/**
	 * Implementation of UndoableEditListener.
	 * This method is called when a new undoable edit happened.
	 */
	public void undoableEditHappened(UndoableEditEvent e) {
		UndoableEdit edit = e.getEdit();

		Object src = e.getSource();
		if (src instanceof TNodeDoc) {
			TTreeNode node  = ((TNodeDoc) src).getNode();
			// Only document edits are wrapped; edits from any other source pass through unchanged.
			edit = new TUndoableDocEdit(edit, node);
		}
		addEdit(edit);
	}

	/**
	 * Add an edit to the history list.
	 */
	public boolean addEdit(UndoableEdit anEdit) {
		// Flags are stamped at the moment of adding, so changing them later affects only edits
		// added afterwards; this also runs for each edit collected into a compound.
		if (anEdit instanceof TUndoableEdit) {
			((TUndoableEdit) anEdit).setForeground(foreground);
			((TUndoableEdit) anEdit).setPrimary(primary);
		}
		return super.addEdit(anEdit);
	}

	/**
	 * Increment updation count.
	 */
	protected void incrementUpdationCount() {
		super.incrementUpdationCount();
		Tred.tred.getEditor1().getFileManager().documentChanged();
	}

	/**
	 * Decrement updation count.
	 */
	protected void decrementUpdationCount() {
		super.decrementUpdationCount();
		Tred.tred.getEditor1().getFileManager().documentChanged();
	}

	/**
	 * Set foreground / background mark.
	 */
	public void setForeground(boolean foreground) {
		this.foreground = foreground;
	}

	/**
	 * Set primary / secondary mark.
	 */
	void setPrimary(boolean primary) {
		this.primary = primary;
	}

} // end of class TUndoManager1

/*
 * UndoManager that can group edits into one history entry and reports its state to listeners.
 * Edits arrive through undoableEditHappened or addEdit; while beginCompoundEdit calls outnumber
 * endCompoundEdit calls they collect in one CompoundEdit, which the outermost end adds as a single
 * entry. A count rises for each entry added or redone and falls for each undo, and each step fires
 * TUndoStateEvents in a fixed order.
 */
package jp.brivator.tred;

import java.util.Vector;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * TUndoManager.
 */
public class TUndoManager
	extends UndoManager
	implements UndoableEditListener, TConsts {

	/**
	 * Field compoundEditLevel
	 */
	protected int compoundEditLevel = 0;

	/**
	 * Field compoundEdit
	 */
	protected CompoundEdit compoundEdit = null;

	/**
	 * Field updationCount
	 */
	protected int updationCount = 0;

	/**
	 * Field undoStateListeners
	 */
	protected Vector undoStateListeners = new Vector();

	/**
	 * Constructor.
	 */
	TUndoManager() {
		super();
	}

	/**
	 * Implementation of UndoableEditListener.
	 * This method is called when a new undoable edit happened.
	 */
	public void undoableEditHappened(UndoableEditEvent e) {
		addEdit(e.getEdit());
	}

	/**
	 * Add an edit to the history list.
	 */
	public boolean addEdit(UndoableEdit anEdit) {
		boolean ret;

		// A lone edit fires begun, happened and ended around its own entry; in a compound, begun
		// comes with its first edit and ended with the closing endCompoundEdit.
		if (compoundEditLevel == 0) {
			fireUndoStateChanged(new TUndoStateEvent(this, TUndoStateEvent.EDIT_SEQ_BEGUN));
			ret = super.addEdit(anEdit);
			incrementUpdationCount();
			fireUndoStateChanged(new TUndoStateEvent(this, TUndoStateEvent.EDIT_HAPPENED));
			fireUndoStateChanged(new TUndoStateEvent(this, TUndoStateEvent.EDIT_SEQ_ENDED));
		} else {
			// The CompoundEdit is created only when an edit arrives, so a compound section with no
			// edits adds nothing to the history and fires no events.
			if (compoundEdit == null) {
				compoundEdit = new CompoundEdit();
				fireUndoStateChanged(new TUndoStateEvent(this, TUndoStateEvent.EDIT_SEQ_BEGUN));
			}
			ret = compoundEdit.addEdit(anEdit);
			fireUndoStateChanged(new TUndoStateEvent(this, TUndoStateEvent.EDIT_HAPPENED));
		}
		return ret;
	}

	/**
	 * Discard all edit.
	 */
	public void discardAllEdits() {
		// A pending compound is killed and the nesting level reset, so discarding also abandons
		// any open compound section.
		if (compoundEdit != null) {
			compoundEdit.die();
			compoundEdit = null;
		}
		super.discardAllEdits();
		compoundEditLevel = 0;
		resetUpdationCount();
		fireUndoStateChanged(new TUndoStateEvent(this, TUndoStateEvent.EDITS_DISCARDED));
	}

	/**
	 * Undo last event.
	 * The CompoundEdit must have been ended.
	 */
	public void undo()
		throws CannotUndoException {

		// Undo and redo are refused while a compound has collected edits; a level above zero with
		// no edits yet is allowed.
		if (compoundEdit != null) {
			Tred.tred.abort("Assertion Error: CompoundEdit is set up.",
						true, ASSERTION_ERROR_EXIT);
		}
		super.undo();
		decrementUpdationCount();
		fireUndoStateChanged(new TUndoStateEvent(this, TUndoStateEvent.UNDO_PERFORMED));
	}

	/**
	 * Redo last event.
	 * The CompoundEdit must have been ended.
	 */
	public void redo()
		throws CannotRedoException {

		if (compoundEdit != null) {
			Tred.tred.abort("Assertion Error: CompoundEdit is set up.",
						true, ASSERTION_ERROR_EXIT);
		}
		super.redo();
		incrementUpdationCount();
		fireUndoStateChanged(new TUndoStateEvent(this, TUndoStateEvent.REDO_PERFORMED));
	}

	/**
	 * Begin a compound edit.
	 */
	public void beginCompoundEdit() {
		compoundEditLevel += 1;
	}

	/**
	 * End a compound edit.
	 */
	public void endCompoundEdit() {
		compoundEditLevel -= 1;
		if (compoundEditLevel < 0) {
			Tred.tred.abort("Assertion Error: CompoundEdit level less than zero.",
						true, ASSERTION_ERROR_EXIT);
		}
		if (compoundEditLevel == 0 && compoundEdit != null) {
			compoundEdit.end();
			// super.addEdit adds the compound as one entry without going through this class's
			// addEdit, so the per-edit events are not fired again.
			super.addEdit(compoundEdit);
			compoundEdit = null;
			incrementUpdationCount();
			fireUndoStateChanged(new TUndoStateEvent(this, TUndoStateEvent.EDIT_SEQ_ENDED));
		}
	}

	int getCompoundEditLevel() {
		return compoundEditLevel;
	}

	/**
	 * Get updation count.
	 */
	int getUpdationCount() {
		// Net count of entries since the last discard: two edits followed by one undo give 1.
		return updationCount;
	}

	/**
	 * Reset updation (edit) count.
	 */
	protected void resetUpdationCount() {
		updationCount = 0;
	}

	/**
	 * Increment updation count.
	 */
	protected void incrementUpdationCount() {
		updationCount += 1;
	}

	/**
	 * Decrement updation count.
	 */
	protected void decrementUpdationCount() {
		updationCount -= 1;
	}

	/**
	 * Add a UndoStateListener.
	 */
	public void addUndoStateListener(TUndoStateListener l) {
		undoStateListeners.addElement(l);
	}

	/**
	 * Remove a UndoStateListener.
	 */
	public void removeUndoStateListener(TUndoStateListener l) {
		undoStateListeners.removeElement(l);
	}

	/**
	 * Fire the state change.
	 */
	protected void fireUndoStateChanged(TUndoStateEvent e) {
		// Listeners are told in the order they were added.
		for (int i = 0; i < undoStateListeners.size(); i++) {
			((TUndoStateListener) undoStateListeners.elementAt(i))
				.undoStateChanged(e);
		}
	}

} // end of class TUndoManager

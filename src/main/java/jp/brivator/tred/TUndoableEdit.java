package jp.brivator.tred;

import javax.swing.undo.UndoableEdit;

/**
 * TUndoableEdit.
 */
interface TUndoableEdit
	extends UndoableEdit {

	/**
	 * Is this edit of foreground or background?
	 */
	public boolean isForeground();

	/**
	 * Set foreground or background.
	 */
	public void setForeground(boolean b);

	/**
	 * Is this edit event for primary operations or secondary?
	 */
	public boolean isPrimary();

	/**
	 * Set primary or secondary.
	 */
	public void setPrimary(boolean b);

} // end of class TUndoableEdit

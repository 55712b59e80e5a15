package jp.brivator.tred;

/**
 * TUndoStateListener.
 */
public interface TUndoStateListener {

	/**
	 * This method is called when state of undo is changed.
	 * @param e UndoStateEvent.
	 */
	public abstract void undoStateChanged(TUndoStateEvent e);

} // end of class TUndoStateListener

/*
 * Event carrying one undo-state change type, fired by TUndoManager to its listeners.
 */
package jp.brivator.tred;

import java.util.EventObject;

/**
 * TUndoStateEvent.
 */
public class TUndoStateEvent
	extends EventObject {

	/**
	 * Types 1 to 3 frame and mark edits, 11 and 12 mark undo and redo, and 91 a discard of all
	 * edits.
	 */
	public static final int EDIT_SEQ_BEGUN = 1;
	public static final int EDIT_HAPPENED = 2;
	public static final int EDIT_SEQ_ENDED = 3;

	public static final int UNDO_PERFORMED = 11;
	public static final int REDO_PERFORMED = 12;

	public static final int EDITS_DISCARDED = 91;

	/**
	 * Field eventType.
	 */
	protected int eventType;

	/**
	 * Constructor.
	 * @param src Event source.
	 * @param eventType Type of event.
	 */
	public TUndoStateEvent(Object src, int eventType) {
		super(src);

		this.eventType = eventType;
	}

	/**
	 * Get type of event.
	 */
	public int getEventType() {
		return eventType;
	}

} // end of class TUndoStateEvent

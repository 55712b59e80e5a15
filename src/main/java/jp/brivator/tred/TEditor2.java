/*
 * Opens a secondary window that edits the body of one tree node, showing that node's body document
 * itself so edits appear in both windows. It keeps no undo manager or tab size of its own and uses
 * the main editor's, marking the shared undo manager non-primary while this window is active and
 * primary again when it is not. The main editor forwards node edits, status messages and tab size
 * changes to it, and the window closes when the tree is rebuilt or its node leaves the tree.
 */
package jp.brivator.tred;

import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class TEditor2 extends TAuxEditor implements TTreeStructureListener
{

	/**
	 * Node being edited; null before the first open and after the frame is disposed.
	 */
	private TTreeNode node;


	TEditor2() {
		super(SECONDARY_EDITOR_TYPE, "ed2.", "ed2.");
	}


	public TUndoManager getUndoManager() {
		return Tred.tred.getEditor1().getUndoManager();
	}

	public TUndoManager1 getUndoManager1() {
		return Tred.tred.getEditor1().getUndoManager1();
	}


	/**
	 * Builds the same finder chain as the main editor, from loaders of kind 2.
	 */
	protected TActionFactoryFinder createActionFactoryFinder() {
		TPluginLoader[] loaders = Tred.tred.getPluginManager().getLoaders(2);
		TActionFactoryFinder[] s = new TActionFactoryFinder[loaders.length];
		TActionFactoryFinder f = null;
		for (int i = loaders.length - 1; i >= 0; --i) {
			s[i] = (TActionFactoryFinder)loaders[i].load(null);
			s[i].setSubFinder(f);
			f = s[i];
		}
		return f;		
	}


	public Document getDocumentToEdit() {
		return node.getBodyDocument();
	}


	/**
	 * On the first open the node is set before openFrame, because creating the frame builds the
	 * title from it. Later calls switch the document only for a different node and then bring the
	 * window forward.
	 */
	public void openEditor2(TTreeNode node) {
		Tred.tred.getEditor1();
		if (theFrame == null) {
			this.node = node;
			openFrame();
			showStatusReady();
		}
		else {
			if (this.node != node) {
				this.node = node;
				getTextArea().setDocument(this.node.getBodyDocument());
				updateTitle();
				showStatusReady();
			}
			theFrame.setVisible(true);
			theFrame.toFront();
			theFrame.requestFocus();
		}
	}


	protected JFrame createFrame() {
		JFrame frame = super.createFrame();
		frame.setTitle(createFrameTitle());
		return frame;
	}

	/**
	 * Clearing the node makes treeEditEnded ignore later tree edits until the window is opened
	 * again.
	 */
	public void disposeFrame() {
		super.disposeFrame();
		node = null;
	}


	private void updateTitle() {
		getFrame().setTitle(createFrameTitle());
	}

	String createFrameTitle() {
		return Tred.resources.getMessage("ed2.frame.title",
			new Object[] { node.getNodePosition(), node.toString() });
	}


	/**
	 * Swaps nodes and selections between the two windows. Both carets are read before openEditor2
	 * replaces this window's document. If this window shows node A with selection 3 to 7 and the
	 * main editor shows B with 10 to 12, this window ends on B with 10 to 12 and the main editor
	 * on A with 3 to 7.
	 */
	public void swapEditors() {
		TEditor1 ed1 = Tred.tred.getEditor1();
		TTree t = ed1.getTree();

		JTextComponent editedTextArea = ed1.getTextBody();
		JTextComponent myTextArea = getTextArea();
		Caret myCaret = myTextArea.getCaret();
		int myCaretMark = myCaret.getMark();
		int myCaretDot = myCaret.getDot();
		Caret textBodyCaret = editedTextArea.getCaret();
		int editedNodeCaretMark = textBodyCaret.getMark();
		int editedNodeCaretDot = textBodyCaret.getDot();

		TTreeNode editedNode = node;
		openEditor2(t.getCurrentNode());		// node becomes the tree's current node
		myTextArea.setCaretPosition(editedNodeCaretMark);
		myTextArea.moveCaretPosition(editedNodeCaretDot);

		t.setCurrentNode(editedNode);
		editedTextArea.setCaretPosition(myCaretMark);
		editedTextArea.moveCaretPosition(myCaretDot);
	}


	public TTreeNode getNode() {
		return node;
	}


	/**
	 * Edits to other nodes are ignored; a title change to this node changes the window title.
	 */
	void nodeTitleModified(TTreeNode node, DocumentEvent e) {
		if (node == this.node) {
			updateTitle();
		}
	}


	void nodeBodyModified(TTreeNode node, DocumentEvent e) {
		if (node == this.node) {
			synchronizeDisplay();
		}
	}

	void performDisplaySync() {
		updateTitle();
		showStatusReady();
	}


	void showStatusMessage(String msg, boolean persistent) {
		if (statusBar != null) {
			statusBar.showMessage(msg, persistent);
		}
	}

	void showStatusMessageImmediately(String msg, boolean persistent) {
		if (statusBar != null) {
			statusBar.showMessageImmediately(msg, persistent);
		}
	}

	void clearStatusMessage() {
		if (statusBar != null) {
			statusBar.clearMessage();
		}
	}


	private void showStatusReady() {
		statusBar.showBaseMessage(Tred.resources.getMessage("status.ready", new Object[] {
			node.getNodePosition(),
			new Integer(node.getBodyDocument().getLength()) }));
	}


	public void windowClosing(WindowEvent e) {
		super.windowClosing(e);
		closeFrame();
	}

	/**
	 * While this window is active the shared undo manager is marked non-primary; deactivation
	 * reverses it.
	 */
	public void windowActivated(WindowEvent e) {
		super.windowActivated(e);
		getUndoManager1().setPrimary(false);
	}

	public void windowDeactivated(WindowEvent e) {
		super.windowDeactivated(e);
		getUndoManager1().setPrimary(true);
	}


	public int getTabSize() {
		return Tred.tred.getEditor1().getTabSize();
	}

	public void setTabSize(int size) {
		Tred.tred.getEditor1().setTabSize(size);
	}

	void tabSizeChanged() {
		if (theFrame != null) {
			getTextArea().revalidate();
			getTextArea().repaint();
		}
	}


	/**
	 * A rebuilt tree means the previous node no longer applies, so an open window is closed.
	 */
	public void treeBuiltUp() {
		if (theFrame != null) {
			closeFrame();
		}
	}

	public void treeStructureChanged() {
		;
	}

	/**
	 * After a tree edit the window keeps its node if the tree still contains it, otherwise it
	 * closes.
	 */
	public void treeEditEnded() {
		if (node == null) {
			return;
		}
		TEditor1 ed1 = Tred.tred.getEditor1();
		if (ed1.getTree().includes(node)) {
			updateTitle();
		}
		else {
			closeFrame();
		}
	}


	/**
	 * Returns 0 when there is no text area yet; the setters below also do nothing in that case.
	 */
	int getCaretDot() {
		JTextComponent area = getTextArea();
		return area != null ? area.getCaret().getDot() : 0;
	}

	int getCaretMark() {
		JTextComponent area = getTextArea();
		return area != null ? area.getCaret().getMark() : 0;
	}

	void setCaretPosition(int p) {
		JTextComponent area = getTextArea();
		if (area != null) {
			area.setCaretPosition(p);
		}
	}

	void moveCaretPosition(int p) {
		JTextComponent area = getTextArea();
		if (area != null) {
			area.moveCaretPosition(p);
		}
	}

}

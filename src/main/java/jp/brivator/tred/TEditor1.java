/*
 * Runs the main editor window, which puts a tree of nodes on one side of a split pane and, on the
 * other, a title field above a scrolling body area for the currently selected node. Node changes
 * go through display, which saves the caret and selection of the outgoing node into that node and
 * restores those stored in the incoming one; edits to nodes not on screen shift their stored
 * carets instead. A TEditor2 window is created with the frame, uses this editor's undo manager,
 * and is forwarded status messages, tab size, locale, busy state and node edits. Loading or
 * renewing a document rebuilds the tree model, discards undo history and notifies document
 * listeners of a close and then an open.
 */
package jp.brivator.tred;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.DocumentEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.tree.DefaultTreeModel;

/**
 * Registered as a mouse listener on the body area, where a click clears this window's status
 * message.
 */
public class TEditor1 extends TAbstractEditor implements MouseListener
{

	/**
	 * Layout codes for getSplitLayout and setSplitLayout; setSplitLayout maps them to the
	 * JSplitPane orientation constants.
	 */
	public static final int HORIZONTAL_SPLIT_LAYOUT = 0;
	public static final int VERTICAL_SPLIT_LAYOUT = 1;


	protected TUndoManager1 undoManager;
	protected JPanel editorPane;
	protected TTree tree;
	protected TTextTitle textTitle;
	protected TTextBody textBody;
	protected JSplitPane splitPane;
	protected TFileManager fileManager;
	protected TEditor2 editor2;
	/**
	 * Node whose documents are currently in the title and body fields; it stays null until the
	 * first display, so that call skips saving caret state.
	 */
	protected TTreeNode displayedNode;

	/**
	 * Read once from the settings when the editor is constructed; later changes go through
	 * setTabSize.
	 */
	protected int tabSize = Tred.resources.getSettingInt("ed1.tab.size");

	/**
	 * Holds TDocumentListener objects in registration order; a listener added twice is notified
	 * twice.
	 */
	protected Vector documentListeners = new Vector();


	TEditor1() {
		super(PRIMARY_EDITOR_TYPE, "ed1.", new String[] { "tree.node.", "tree.background.", "textTitle.", "textBody." });
	}


	/**
	 * editor2 must exist before the frame opens, because createEditorPane registers it on the tree
	 * and the status, tab size, locale and busy methods all call it.
	 */
	public void openFrame() {
		editor2 = new TEditor2();
		super.openFrame();
	}
	
	/**
	 * Closes the secondary window before clearing the file state and the main frame.
	 */
	public void disposeFrame() {
		editor2.disposeFrame();
		fileManager.clear();
		super.disposeFrame();
	}


	/**
	 * Caret mark and dot are stored separately so the selection direction survives. For example,
	 * mark 5 and dot 2 are stored as setTitleCaretPosition(5) then moveTitleCaretPosition(2), and
	 * restoring with setDot(5) and moveDot(2) gives back the range 2 to 5 with the caret at 2. The
	 * outgoing node is synchronized before its documents are swapped out. The node already shown
	 * keeps its caret: its stored position is not kept up to date and may lie past its end.
	 */
	void display(TTreeNode node) {
		if (node == displayedNode) {
			showStatusReady(node);
			return;
		}
		if (displayedNode != null) {
			synchronizeDisplay();

			Caret currentCaret = textTitle.getCaret();
			displayedNode.setTitleCaretPosition(currentCaret.getMark());
			displayedNode.moveTitleCaretPosition(currentCaret.getDot());
			currentCaret = textBody.getCaret();
			displayedNode.setBodyCaretPosition(currentCaret.getMark());
			displayedNode.moveBodyCaretPosition(currentCaret.getDot());
		}

		// setDot places the mark and moveDot extends the selection to the dot, so the order of
		// these two calls matters.
		textTitle.setDocument(node.getTitleDocument());
		Caret theCaret = textTitle.getCaret();
		theCaret.setDot(node.getTitleCaretMark());
		theCaret.moveDot(node.getTitleCaretDot());

		textBody.setDocument(node.getBodyDocument());
		Caret theCaret2 = textBody.getCaret();
		theCaret2.setDot(node.getBodyCaretMark());
		theCaret2.moveDot(node.getBodyCaretDot());

		showStatusReady(node);

		// Recorded last, so the saving step above still sees the previous node while the new
		// documents are installed.
		displayedNode = node;
	}


	/**
	 * Messages go to both windows; the TEditor2 versions do nothing while that window has no
	 * status bar.
	 */
	void showGlobalStatusMessage(String msg, boolean persistent) {
		statusBar.showMessage(msg, persistent);
		editor2.showStatusMessage(msg, persistent);
	}

	void showGlobalStatusMessageImmediately(String msg, boolean persistent) {
		statusBar.showMessageImmediately(msg, persistent);
		editor2.showStatusMessageImmediately(msg, persistent);
	}

	void clearGlobalStatusMessage() {
		statusBar.clearMessage();
		editor2.clearStatusMessage();
	}


	/**
	 * The base status text gives the node's position and the character count of its body document.
	 */
	private void showStatusReady(TTreeNode node) {
		statusBar.showBaseMessage(Tred.resources.getMessage("status.ready", new Object[] {
			node.getNodePosition(),
			new Integer(node.getBodyDocument().getLength()) }));
	}


	/**
	 * Chains the plugin finders of loader kind 1 from last to first, so each finder's sub-finder
	 * is the next one in the array. With loaders A, B and C, C gets null, B gets C, A gets B, and
	 * A is returned; with no loaders the result is null.
	 */
	protected TActionFactoryFinder createActionFactoryFinder() {
		TPluginLoader[] loaders = Tred.tred.getPluginManager().getLoaders(1);
		TActionFactoryFinder[] s = new TActionFactoryFinder[loaders.length];
		TActionFactoryFinder f = null;
		for (int i = loaders.length - 1; i >= 0; --i) {
			s[i] = (TActionFactoryFinder)loaders[i].load(null);
			s[i].setSubFinder(f);
			f = s[i];
		}
		return f;
	}

	/**
	 * Created lazily; createEditorPane calls this first so that setupTree can discard edits on it.
	 */
	public TUndoManager getUndoManager() {
		if (undoManager == null) {
			undoManager = createUndoManager1();
		}
		return undoManager;
	}

	protected TUndoManager1 createUndoManager1() {
		TUndoManager1 m = new TUndoManager1();
		m.setLimit(Tred.resources.getSettingInt("ed1.undo.limit"));
		return m;
	}

	public TUndoManager1 getUndoManager1() {
		return (TUndoManager1)getUndoManager();
	}

	JPanel getEditorPane() {
		if (editorPane == null) {
			editorPane = createEditorPane();
		}
		return editorPane;
	}

	/**
	 * The locals shadow the fields, but the getters assign the fields too, so both refer to the
	 * same components.
	 */
	protected JPanel createEditorPane() {
		getUndoManager();
		fileManager = new TFileManager();

		TTree tree = getTree();
		Component textTitle = getTextTitle();
		Component textBody = getTextBody();

		JPanel editorPane0 = new JPanel(new BorderLayout());

		JScrollPane scrollPane0 = new JScrollPane(textBody);
		JScrollPane scrollPane1 = new JScrollPane(tree);
		tree.setScrollPane(scrollPane1);

		Container rightPane = new JPanel(new BorderLayout());
		rightPane.add(textTitle, BorderLayout.NORTH);
		rightPane.add(scrollPane0, BorderLayout.CENTER);

		// Horizontal by default; only a setting equal to "vertical", ignoring case, selects a
		// vertical split.
		int layout = JSplitPane.HORIZONTAL_SPLIT;
		String layoutName = Tred.resources.getSettingString("ed1.split.layout");
		if (layoutName.equalsIgnoreCase("vertical")) {
			layout = JSplitPane.VERTICAL_SPLIT;
		}

		splitPane = new JSplitPane(layout);
		splitPane.setOneTouchExpandable(true);
		splitPane.setLeftComponent(scrollPane1);
		splitPane.setRightComponent(rightPane);

		// Uses the field, so keyboard focus moves from the tree's scroll pane to the title field.
		scrollPane1.setNextFocusableComponent(this.textTitle);

		editorPane0.add(splitPane, BorderLayout.CENTER);

		TTreeNode rootNode = new TTreeNode();
		// editor2 is registered before setupTree builds the first model, so it is already
		// listening when that model is set up.
		tree.addTreeStructureListener(editor2);
		setupTree(rootNode);

		tree.addMouseListener(tree);
		tree.addMouseMotionListener(tree);
		tree.addFocusListener(this);
		textTitle.addFocusListener(this);
		textBody.addFocusListener(this);
		textBody.addMouseListener(this);

		return editorPane0;
	}

	/**
	 * splitPane must already exist, because the divider is placed at 30% of the configured width;
	 * a width of 800 puts it at 240.
	 */
	protected JFrame createFrame() {
		JFrame frame = super.createFrame();

		int width = Tred.resources.getSettingInt("ed1.frame.size.width");
		int height = Tred.resources.getSettingInt("ed1.frame.size.height");
		splitPane.setDividerLocation((int)Math.rint(width * 0.3));
		frame.setTitle(Tred.resources.getMessage("ed1.frame.title.noFile"));
		frame.setSize(width, height);
		frame.setLocation(TUtils.computeLocationOnScreenRelevantTo(frame, null));

		return frame;
	}


	public boolean indentsAutomatically() {
		return textBody.indentsAutomatically();
	}

	public void setIndentAutomatically(boolean flag) {
		textBody.setIndentAutomatically(flag);
	}

	public boolean trimsTailAutomatically() {
		return textBody.trimsTailAutomatically();
	}

	public void setTrimTailAutomatically(boolean flag) {
		textBody.setTrimTailAutomatically(flag);
	}

	public int getTabSize() {
		return tabSize;
	}

	/**
	 * The new size is pushed to every node from the root; the title field and TEditor2 then
	 * redraw.
	 */
	public void setTabSize(int size) {
		tabSize = size;
		getTree().getRootNode().propagateTabSize(size);

		// renew document to reflect tab size in title field editor
		Caret titleEditorCaret = textTitle.getCaret();
		// Mark and dot are saved because replacing the document resets the caret.
		int titleEditorCaretMark = titleEditorCaret.getMark();
		int titleEditorCaretDot = titleEditorCaret.getDot();
		Document titleEditorDoc = textTitle.getDocument();
		// Setting a throwaway document and then the original again makes the title field rebuild
		// its view with the new tab size.
		textTitle.setDocument(new PlainDocument());
		textTitle.setDocument(titleEditorDoc);
		titleEditorCaret = textTitle.getCaret();
		titleEditorCaret.setDot(titleEditorCaretMark);
		titleEditorCaret.moveDot(titleEditorCaretDot);

		textTitle.repaint();
		textBody.revalidate();
		textBody.repaint();

		editor2.tabSizeChanged();
	}


	/**
	 * Detaches the tree from the old model so that later changes to that model no longer reach it,
	 * then tells listeners the document closed.
	 */
	void clearTree() {
		tree.removeTreeSelectionListener(tree);
		tree.removeTreeWillExpandListener(tree);
		tree.getModel().removeTreeModelListener(tree);

		fireDocumentClosed(new TDocumentEvent(this));
	}

	/**
	 * Undo history is dropped before the new model is installed, so edits to the previous tree
	 * cannot be undone into the new one. Listeners hear of the open before the tree is told it is
	 * built up and the root is made current.
	 */
	private void setupTree(TTreeNode rootNode) {
		undoManager.discardAllEdits();

		DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
		treeModel.addTreeModelListener(tree);
		tree.setModel(treeModel);

		tree.addTreeSelectionListener(tree);
		tree.addTreeWillExpandListener(tree);

		fireDocumentOpened(new TDocumentEvent(this));
		tree.treeBuiltUp();
		tree.setCurrentNode(rootNode);
		tree.requestFocus();
	}

	public void renewTree() {
		renewTree(new TTreeNode());
	}

	/**
	 * Clears the file state, then requests garbage collection once the old tree has been detached.
	 */
	public void renewTree(TTreeNode rootNode) {
		resetupTree(rootNode);
		fileManager.clear();
		System.gc();
	}

	private void resetupTree(TTreeNode rootNode) {
		clearTree();
		setupTree(rootNode);
	}


	/**
	 * Rebuilds the tree from the loaded bag, restores selection state if saved, and resets the
	 * divider to the components' preferred sizes.
	 */
	void loadDocument(TLoadingBag bag) {
		resetupTree(bag.getTree());
		recoverEditState(bag);
		splitPane.resetToPreferredSizes();
		System.gc();
	}

	/**
	 * Does nothing without an edit_state tag. Any exception, such as an unparsable position or an
	 * unknown node, ends the restore quietly, keeping whatever was already applied. The node is
	 * made current before the caret is set, so the positions apply to that node's body.
	 */
	private void recoverEditState(TLoadingBag bag) {
		if (!bag.hasTag("edit_state")) {
			return;
		}
		try {
			TNodePosition pos;
			int p;

			pos = TNodePosition.parse(bag.getPropertyString("edit_state", "node"));
			tree.setCurrentNode(tree.getNode(pos));
			Caret currentCaret = textBody.getCaret();
			p = bag.getPropertyInt("edit_state", "sel_start");
			currentCaret.setDot(p);
			p = bag.getPropertyInt("edit_state", "sel_end");
			currentCaret.moveDot(p);

			// A second node is optional; when it is present, the secondary window opens on it with
			// its own selection.
			String s = bag.getPropertyString("edit_state", "node2");
			if (s != null) {
				pos = TNodePosition.parse(s);
				editor2.openEditor2(tree.getNode(pos));
				p = bag.getPropertyInt("edit_state", "sel_start2");
				editor2.setCaretPosition(p);
				p = bag.getPropertyInt("edit_state", "sel_end2");
				editor2.moveCaretPosition(p);
			}
		}
		catch (Exception e) { }
	}


	public Locale getTextLocale() {
		return textBody.getLocale();
	}

	public void setTextLocale(Locale l) {
		textTitle.setLocale(l);
		textTitle.revalidate();
		textBody.setLocale(l);
		textBody.revalidate();

		editor2.setTextLocale(l);
	}


	/**
	 * Applies the busy state to both windows.
	 */
	void setBusy(boolean f) {
		super.setBusy(f);
		editor2.setBusy(f);
	}


	/**
	 * Picks the no-file, read-only or read-write title; only the file's name is shown, not its
	 * path.
	 */
	void updateTitle(File f, boolean readOnly) {
		String title;
		if (f == null) {
			title = Tred.resources.getMessage("ed1.frame.title.noFile");
		}
		else if (readOnly) {
			title = Tred.resources.getMessage("ed1.frame.title.readOnly", new Object[] { f.getName() });
		}
		else {
			title = Tred.resources.getMessage("ed1.frame.title.readWrite", new Object[] { f.getName() });
		}
		theFrame.setTitle(title);
	}


	public TTree getTree() {
		if (tree == null) {
			tree = new TTree();
		}
		return tree;
	}

	public TTextTitle getTextTitle() {
		if (textTitle == null) {
			textTitle = new TTextTitle();
		}
		return textTitle;
	}

	public TTextBody getTextBody() {
		if (textBody == null) {
			textBody = new TTextBody();
			textBody.setIndentAutomatically(Tred.resources.getSettingBoolean("ed1.autoIndent"));
			textBody.setTrimTailAutomatically(Tred.resources.getSettingBoolean("ed1.autoTrimTail"));
		}
		return textBody;
	}

	public int getSplitLayout() {
		return splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT ? VERTICAL_SPLIT_LAYOUT : HORIZONTAL_SPLIT_LAYOUT;
	}

	/**
	 * Rejects any value other than the two layout constants; a request for the current layout
	 * changes nothing.
	 */
	public void setSplitLayout(int layout) {
		if (layout != VERTICAL_SPLIT_LAYOUT && layout != HORIZONTAL_SPLIT_LAYOUT) {
			throw new IllegalArgumentException();
		}
		if (layout != getSplitLayout()) {
			splitPane.setOrientation(layout == HORIZONTAL_SPLIT_LAYOUT ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT);
			splitPane.resetToPreferredSizes();
		}
	}

	/**
	 * Re-reads the layout setting with the same case-insensitive "vertical" test as
	 * createEditorPane.
	 */
	public void viewPropertiesChanged() {
		String layoutName = Tred.resources.getSettingString("ed1.split.layout");
		setSplitLayout(layoutName.equalsIgnoreCase("vertical") ? VERTICAL_SPLIT_LAYOUT : HORIZONTAL_SPLIT_LAYOUT);
	}


	public String getCurrentDirectory() {
		return fileManager.getCurrentDirectory();
	}

	public File getFile() {
		return fileManager.getFile();
	}

	public boolean isReadOnly() {
		return fileManager.isReadOnly();
	}

	public void setReadOnly(boolean readOnly) {
		fileManager.setReadOnly(readOnly);
	}

	public TFileManager getFileManager() {
		return fileManager;
	}


	public TEditor2 getEditor2() {
		return editor2;
	}


	/**
	 * For a node that is not current, its stored title mark and dot are shifted by the inserted or
	 * removed range; the current node's title is in the field, whose own caret follows the edit.
	 */
	void nodeTitleModified(TTreeNode node, DocumentEvent e) {
		node.synchronize();
		if (!tree.isCurrentNode(node)) {
			DocumentEvent.EventType type = e.getType();
			int offset = e.getOffset();
			int length = e.getLength();
			int mark = node.getTitleCaretMark();
			int dot = node.getTitleCaretDot();
			if (type == DocumentEvent.EventType.INSERT) {
				node.setTitleCaretPosition(TUtils.computePositionAfterInsert(mark, offset, length));
				node.moveTitleCaretPosition(TUtils.computePositionAfterInsert(dot, offset, length));
			}
			else if (type == DocumentEvent.EventType.REMOVE) {
				node.setTitleCaretPosition(TUtils.computePositionAfterRemove(mark, offset, length));
				node.moveTitleCaretPosition(TUtils.computePositionAfterRemove(dot, offset, length));
			}
		}
		editor2.nodeTitleModified(node, e);
	}


	/**
	 * The current node's body is on screen, so only the display is synchronized; any other node
	 * has its stored body caret shifted as for titles.
	 */
	void nodeBodyModified(TTreeNode node, DocumentEvent e) {
		if (tree.isCurrentNode(node)) {
			synchronizeDisplay();
		}
		else {
			node.synchronize();
			DocumentEvent.EventType type = e.getType();
			int offset = e.getOffset();
			int length = e.getLength();
			int mark = node.getBodyCaretMark();
			int dot = node.getBodyCaretDot();
			if (type == DocumentEvent.EventType.INSERT) {
				node.setBodyCaretPosition(TUtils.computePositionAfterInsert(mark, offset, length));
				node.moveBodyCaretPosition(TUtils.computePositionAfterInsert(dot, offset, length));
			}
			else if (type == DocumentEvent.EventType.REMOVE) {
				node.setBodyCaretPosition(TUtils.computePositionAfterRemove(mark, offset, length));
				node.moveBodyCaretPosition(TUtils.computePositionAfterRemove(dot, offset, length));
			}
		}
		editor2.nodeBodyModified(node, e);
	}

	/**
	 * Requires a displayed node; refreshes it and the ready message with the new body length.
	 */
	void performDisplaySync() {
		displayedNode.synchronize();
		showStatusReady(displayedNode);
	}


	/**
	 * Closing the window asks to end the whole program, which stops if unsaved changes are not
	 * resolved.
	 */
	public void windowClosing(WindowEvent e) {
		super.windowClosing(e);
		terminationRequired();
	}

	/**
	 * Only losing focus from the body area triggers a sync.
	 */
	public void focusLost(FocusEvent e) {
		super.focusLost(e);
		if (e.getComponent() == textBody) {
			synchronizeDisplay();
		}
	}


	void terminationRequired() {
		if (! ensureChangesSavedOrDiscarded()) {
			return;
		}
		Tred.tred.terminate();
	}

	/**
	 * Prompts when the file was recovered or the undo manager counts unsaved updates. If the file
	 * cannot be saved over, the save-as-new checkbox is forced on and disabled. Yes saves and then
	 * re-reads the count, so a cancelled or failed save still returns false; No sets the count to
	 * zero. Cancel or closing the dialog keeps the count read before it. The result is true
	 * exactly when the final count is zero.
	 */
	public boolean ensureChangesSavedOrDiscarded() {
		boolean recovered = fileManager.isRecovered();
		int count = undoManager.getUpdationCount();
		if (recovered || count != 0) {
			AbstractButton checkbox_asNewfile = new JCheckBox(Tred.resources.getMessage("_TEditor1.m001"));
			if (! getFileManager().canSaveOver()) {
				checkbox_asNewfile.setSelected(true);
				checkbox_asNewfile.setEnabled(false);
			}
			Object[] params = new Object[] {
				Tred.resources.getMessage(recovered? "_TEditor1.m003" : "_TEditor1.m002"),
				checkbox_asNewfile };
			int choice = JOptionPane.showConfirmDialog(
				getFrame(), params, Tred.resources.getMessage("tred.dialog.title.default"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			if (choice == JOptionPane.YES_OPTION){
				if (checkbox_asNewfile.isSelected()) {
					saveDocAs();
				}
				else {
					saveDoc();					
				}
				count = undoManager.getUpdationCount();	//count check again
			}
			else if (choice == JOptionPane.NO_OPTION) {
				count = 0;
			}
		}
		return (count == 0);
	}

	/**
	 * Writes over the current file when allowed, otherwise falls back to asking for a file.
	 */
	public void saveDoc() {
		if (fileManager.canSaveOver()) {
			fileManager.save(fileManager.getFile(), true);
		}
		else {
			saveDocAs();
		}
	}

	/**
	 * A null choice means the user backed out, so nothing is saved.
	 */
	public void saveDocAs() {
		File saveFile = chooseDocSaveFile();
		if (saveFile == null) {
			return;
		}
		fileManager.save(saveFile, false);
	}

	/**
	 * File filters come from loaders of kind 11; a null loader array or a null filter is skipped.
	 * Returns null when the dialog is cancelled, nothing is selected (with a beep), or overwriting
	 * an existing file is declined.
	 */
	public File chooseDocSaveFile() {
		JFrame parent = getFrame();
		JFileChooser fileChooser = new JFileChooser(getCurrentDirectory());

		TPluginLoader[] loaders = Tred.tred.getPluginManager().getLoaders(11);
		if (loaders != null) {
			for (int i = 0; i < loaders.length; ++i) {
				FileFilter filter = (FileFilter)loaders[i].load(parent);
				if (filter != null) {
					fileChooser.addChoosableFileFilter(filter);
				}
			}
		}

		if (fileChooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File saveFile = fileChooser.getSelectedFile();
		if (saveFile == null) {
			Toolkit.getDefaultToolkit().beep();
			return null;
		}
		if (saveFile.exists() && TUtils.showFileOverwriteConfirmDialog(saveFile, parent, Tred.resources.getMessage("tred.dialog.title.default")) != JOptionPane.YES_OPTION) {
			return null;
		}
		return saveFile;
	}


	/**
	 * Passes the status bar's new width to the tree nodes from the root down.
	 */
	protected void statusBarResized(ComponentEvent e) {
		getTree().getRootNode().thumbnailWidthChanged(getStatusBar().getWidth());
	}


	public void mouseClicked(MouseEvent e) {
		statusBar.clearMessage();
	}

	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}


	public void addDocumentListener(TDocumentListener l) {
		documentListeners.addElement(l);
	}

	public void removeDocumentListener(TDocumentListener l) {
		documentListeners.removeElement(l);
	}

	/**
	 * The loops re-read the size on each pass and call listeners in the order they were added.
	 */
	protected void fireDocumentOpened(TDocumentEvent e) {
		for (int i = 0; i < documentListeners.size(); ++i) {
			((TDocumentListener)documentListeners.elementAt(i)).documentOpened(e);
		}
	}

	protected void fireDocumentClosed(TDocumentEvent e) {
		for (int i = 0; i < documentListeners.size(); ++i) {
			((TDocumentListener)documentListeners.elementAt(i)).documentClosed(e);
		}
	}

	protected void fireDocumentStateChanged(TDocumentEvent e) {
		for (int i = 0; i < documentListeners.size(); ++i) {
			((TDocumentListener)documentListeners.elementAt(i)).documentStateChanged(e);
		}
	}

}

/*
 * Tree node for a Swing tree whose title and body live in two TNodeDoc documents. The node listens
 * to both documents and forwards each insertion or removal to the editor, while their undoable
 * edits go to the editor's undo manager. It caches a display string for the tree, a status-bar
 * thumbnail and its position, and keeps them current through recursive methods the editor calls
 * down the tree. It also writes itself, or its whole subtree, in the .node line format that
 * TTreeInternalizer reads back, for copying to the clipboard.
 */
package jp.brivator.tred;

import java.awt.Component;
import java.awt.FontMetrics;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * TTreeNode.
 */
public class TTreeNode
	extends DefaultMutableTreeNode
	implements DocumentListener, TConsts {

	/**
	 * Counter for node id.
	 */
	private static int counter = 0;

	/**
	 * Get a new id number.
	 */
	private static synchronized int newId() {
		// Synchronized so concurrent callers get distinct ids; ids count up from zero.
		return counter++;
	}

	/**
	 * Node ID.
	 */
	private int id;

	/**
	 * Field title.
	 */
	private TNodeDoc title;

	/**
	 * Field body.
	 */
	private TNodeDoc body;

	/**
	 * Field node number.
	 */
	private TNodePosition nodePos = null;

	/**
	 * Field node position string (the cached).
	 */
	private String nodePosString = null;

	/**
	 * Field title string (auxiliary cache).
	 */
	private String titleString;

	/**
	 * Field thumbnail (the cached).
	 */
	private String thumbnail = null;

	/**
	 * Field thumbnail width (the cached).
	 */
	private int thumbnailWidth = -1;

	/**
	 * Field Caret mark position of title.
	 */
	private int titleCaretMark = 0;

	/**
	 * Field Caret dot position of title.
	 */
	private int titleCaretDot = 0;

	/**
	 * Field Caret mark position of body.
	 */
	private int bodyCaretMark = 0;

	/**
	 * Field Caret dot position of body.
	 */
	private int bodyCaretDot = 0;


	/**
	 * Constructor.
	 */
	public TTreeNode() {
		this("", "");
	}

	/**
	 * Constructor.
	 * @param title Title string of node.
	 * @param body Body string of node.
	 */
	public TTreeNode(String title, String body) {
		super();

		this.id = newId();
		this.title = new TNodeDoc(this);
		this.body = new TNodeDoc(this);

		// The documents are filled before the listeners and the undo manager are attached, so the
		// initial text raises no modification callback and no undo entry. Construction reads the
		// editor's tree and undo manager, so Tred.tred and its editor must already exist.
		try {
			this.title.insertString(0, title, null);
			this.body.insertString(0, body, null);
		} catch(BadLocationException e) { /* NOP */}

		updateTitleString();

		this.title.addDocumentListener(this);
		this.body.addDocumentListener(this);

		TUndoManager um = Tred.tred.getEditor1().getUndoManager();
		this.title.addUndoableEditListener(um);
		this.body.addUndoableEditListener(um);
	}

	/**
	 * Get a string for displaying on tree item.
	 */
	public String toString() {
		// Returns the cached string, so the tree shows what updateTitleString last computed, not
		// the live document text.
		return titleString;
	}

	/**
	 * Get ID number of this node.
	 */
	public int getId() {
		return id;
	}

	/**
	 * Called after an attribute is changed.
	 */
	public void changedUpdate(DocumentEvent e) {
		// no action
	}

	/**
	 * Called after an insertion is done.
	 */
	public void insertUpdate(DocumentEvent e) {
		documentModified(e);
	}

	/**
	 * Called after a deletion is done.
	 */
	public void removeUpdate(DocumentEvent e) {
		documentModified(e);
	}

	/**
	 * Called after a title or a body text is changed.
	 */
	private void documentModified(DocumentEvent e) {
		TEditor1 editor1 = Tred.tred.getEditor1();
		Document doc = e.getDocument();

		// The event is routed by the document that fired it; any other document is treated as an
		// internal error and aborts.
		if (doc == title) editor1.nodeTitleModified(this, e);
		else if (doc == body) editor1.nodeBodyModified(this, e);
		else Tred.tred.abort("Assertion Error: Unknown document.",
					true, ASSERTION_ERROR_EXIT);
	}

	/**
	 * Called after structure of the tree is changed.
	 */
	void treeStructureChanged(TNodePosition np) {
		// Stores the new position and clears the thumbnail, whose text includes the position, then
		// gives each child its own clone of this position with the child's index appended, so a
		// node at [1] passes [1, 2] to child 2.
		updateTitle();
		nodePos = np;
		nodePosString = np.toString();
		thumbnail = null;

		for (int i = 0; i < getChildCount(); i++) {
			TTreeNode child = (TTreeNode) getChildAt(i);
			TNodePosition cnp = (TNodePosition) np.clone();
			cnp.addElement(i);
			child.treeStructureChanged(cnp);
		}
	}

	/**
	 * Called after view properties (like font) are changed.
	 */
	public void viewPropertiesChanged() {
		updateTitle();

		for (int i = 0; i < getChildCount(); i++) {
			TTreeNode child = (TTreeNode) getChildAt(i);
			child.viewPropertiesChanged();
		}
	}

	/**
	 * Get node position.
	 */
	public TNodePosition getNodePosition() {
		return (TNodePosition) nodePos.clone();
	}

	/**
	 * Search a node with specified node id.
	 */
	TTreeNode findNode(int id) {
		// Depth-first, pre-order search of this subtree; returns null when no node in it carries
		// the id.
		if (id == this.id) return this;

		for (int i = 0; i < getChildCount(); i++) {
			TTreeNode child = (TTreeNode) getChildAt(i);
			TTreeNode found = child.findNode(id);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * Is true if this node is current in the tree.
	 */
	boolean isCurrent() {
		return Tred.tred.getEditor1().getTree().getCurrentNode() == this;
	}

	/**
	 * Propagate tabulation length.
	 */
	void propagateTabSize(int tabSize) {
		setTabSize(tabSize);

		for (int i = 0; i < getChildCount(); i++) {
			TTreeNode child = (TTreeNode) getChildAt(i);
			child.propagateTabSize(tabSize);
		}
	}

	/**
	 * Set tabulation length.
	 */
	private void setTabSize(int tabSize) {
		// Stored under the tab size document property, the key Swing's plain-text views read for
		// tab width.
		Integer ts = new Integer(tabSize);
		title.putProperty(PlainDocument.tabSizeAttribute, ts);
		body.putProperty(PlainDocument.tabSizeAttribute, ts);
	}

	/**
	 * Propagate changing of the thumbnail width (invalidation).
	 */
	void thumbnailWidthInvalidated() {
		// Sets -1 on every node of the subtree, so each re-reads the status bar width when its
		// thumbnail is next built.
		invalidateThumbnailWidth();

		for (int i = 0; i < getChildCount(); i++) {
			TTreeNode child = (TTreeNode) getChildAt(i);
			child.thumbnailWidthInvalidated();
		}
	}

	/**
	 * Propagate changing of the thumbnail width.
	 */
	void thumbnailWidthChanged(int width) {
		setThumbnailWidth(width);

		for (int i = 0; i < getChildCount(); i++) {
			TTreeNode child = (TTreeNode) getChildAt(i);
			child.thumbnailWidthChanged(width);
		}
	}

	/**
	 * Invalidate thumbnail width of this node.
	 */
	private void invalidateThumbnailWidth() {
		// force to get actual width
		setThumbnailWidth(-1);
	}

	/**
	 * Set thumbnail width for this node.
	 */
	private void setThumbnailWidth(int width) {
		// invalidate if the width is changed
		if (width != thumbnailWidth) {
			thumbnail = null;
		}

		thumbnailWidth = width;
	}

	/**
	 * Get node's thumbnail -- including position.
	 */
	String getThumbnail() {
		// Built lazily; treeStructureChanged, synchronize and a width change null it so the next
		// call rebuilds it.
		if (thumbnail == null) {
			thumbnail = createThumbnail();
		}
		return thumbnail;
	}

	/**
	 * Get document for the title.
	 */
	public TNodeDoc getTitleDocument() {
		return title;
	}

	/**
	 * Get document for the text.
	 */
	public TNodeDoc getBodyDocument() {
		return body;
	}

	/**
	 * Get Caret mark position of title.
	 */
	int getTitleCaretMark() {
		return titleCaretMark;
	}

	/**
	 * Get Caret dot position of the title.
	 */
	int getTitleCaretDot() {
		return titleCaretDot;
	}

	/**
	 * Set Caret position of the title.
	 */
	void setTitleCaretPosition(int np) {
		// Setting moves mark and dot together, leaving no selection; moving changes only the dot,
		// so the selection runs from the kept mark. The body caret below follows the same rule.
		titleCaretMark = np;
		titleCaretDot = np;
	}

	/**
	 * Move Caret position of the title.
	 */
	void moveTitleCaretPosition(int np) {
		titleCaretDot = np;
	}

	/**
	 * Get Caret mark position of text.
	 */
	int getBodyCaretMark() {
		return bodyCaretMark;
	}

	/**
	 * Get Caret dot position of the text.
	 */
	int getBodyCaretDot() {
		return bodyCaretDot;
	}

	/**
	 * Set Caret position of the text.
	 */
	void setBodyCaretPosition(int np) {
		bodyCaretMark = np;
		bodyCaretDot = np;
	}

	/**
	 * Move Caret position of the text.
	 */
	void moveBodyCaretPosition(int np) {
		bodyCaretDot = np;
	}

	/**
	 * Synchronize this node with caches.
	 */
	public void synchronize() {
		// Refreshes the display string, notifies the tree model, and drops the cached thumbnail so
		// it is rebuilt from the current body at the status bar's current width.
		updateTitle();
		thumbnail = null;
		thumbnailWidth = -1;
	}

	/**
	 * Update title string of this node.
	 */
	private void updateTitle() {
		// nodeChanged on the tree's DefaultTreeModel makes the view redraw and re-measure this row
		// with the new string.
		updateTitleString();
		((DefaultTreeModel)Tred.tred.getEditor1().getTree().getModel())
				.nodeChanged(this);
	}

	/**
	 * Update title string cache.
	 */
	private void updateTitleString() {
		Component tree = Tred.tred.getEditor1().getTree();
		String string = "";
		FontMetrics fm = tree.getFontMetrics(tree.getFont());
		StringBuffer indicator = new StringBuffer();
		int initWidth = 0;

		// The title is shown when it has text or when the body is empty too; only an untitled node
		// with a body shows the start of its body, marked with the thumbnail indicator. For that
		// case the width of the configured model string, measured in the tree font, is passed as
		// initWidth.
		if (title.getLength() > 0 || body.getLength() == 0) {
			string = TUtils.getAllTextOf(title);
			indicator.append(
				Tred.resources.getSettingString("tree.node.title.indicator"));
		} else {
			string = TUtils.getAllTextOf(body);
			indicator.append(
				Tred.resources.getSettingString("tree.node.thumbnail.indicator"));
			initWidth = fm.stringWidth(
						Tred.resources.getSettingString(
							"tree.node.thumbnail.width.model"));
		}
		StringBuffer sb =
			TUtils.createThumbnailOfText(string, indicator, fm, initWidth);
		// An empty result becomes a single space, so toString never returns an empty string.
		titleString = (sb.length() > 0) ? sb.toString() : " ";
	}

	/**
	 * Create a thumbnail string of this node.
	 */
	private String createThumbnail() {
		Tred tred = Tred.tred;

		// The body text is fit to the status bar's font and cached width, then combined with the
		// cached position string through the status.thumbnail message.
		String th = TUtils.createThumbnailOfText(
				TUtils.getAllTextOf(body),
				tred.getEditor1().getFrame().getFontMetrics(
					tred.getEditor1().getStatusBar().getFont()),
				getThumbnailWidth()).toString();
		return Tred.resources.getMessage("status.thumbnail",
						new Object[] {nodePosString, th});
	}

	/**
	 * Get width of the thumbnail.
	 */
	private int getThumbnailWidth() {
		// obtain actual width if invalidated
		if (thumbnailWidth < 0) {
			// A negative width means invalidated; the status bar's current width is read and
			// cached.
			thumbnailWidth = Tred.tred.getEditor1().getStatusBar().getWidth();
		}
		return thumbnailWidth;
	}

	/**
	 * Externalize this tree into a Writer.
	 * This tree includes its child nodes and all others, of course.
	 * @param withBody Write bodies with titles?
	 */
	public Writer externalizeTree(boolean withBody)
		throws IOException {
		return externalizeTree(withBody, new StringWriter());
	}

	/**
	 * Externalize this tree into a Writer.
	 * This tree includes its child nodes and all others, of course.
	 * @param withBody Write bodies with titles?
	 * @param w Writer to be appended.
	 */
	public Writer externalizeTree(boolean withBody, Writer w)
		throws IOException {
		// The top node of the written subtree always gets an empty position, whatever its place in
		// the full tree, so positions in the output are relative to this node.
		return externalizeTreeSub(new TNodePosition(), withBody, w);
	}

	/**
	 * Externalize this tree into a Writer.
	 * This tree includes its child nodes and all others, of course.
	 * @param parentPos Node position of this node.
	 * @param withBody Write bodies with titles?
	 * @param w Writer to be appended.
	 */
	private Writer externalizeTreeSub(
					TNodePosition parentPos, boolean withBody, Writer w)
		throws IOException {
		// Writes this node, then each child in index order with a copy of the position plus its
		// index: pre-order with consecutive sibling indices, the order TTreeInternalizer requires
		// when reading back.
		externalizeNodeSub(parentPos, withBody, w);

		for (int i = 0; i < getChildCount(); i++) {
			TNodePosition np = (TNodePosition) parentPos.clone();
			np.addElement(i);

			TTreeNode child = (TTreeNode) getChildAt(i);
			child.externalizeTreeSub(np, withBody, w);
		}

		return w;
	}

	/**
	 * Externalize this node into a Writer.
	 * This node only -- child nodes are not included.
	 * @param withBody Write bodies with titles?
	 */
	public Writer externalizeNode(boolean withBody)
		throws IOException {
		return externalizeNode(withBody, new StringWriter());
	}

	/**
	 * Externalize this node into a Writer.
	 * This node only -- child nodes are not included.
	 * @param withBody Write bodies with titles?
	 * @param w Writer to be appended.
	 */
	public Writer externalizeNode(boolean withBody, Writer w)
		throws IOException {
		return externalizeNodeSub(new TNodePosition(), withBody, w);
	}

	/**
	 * Externalize this node into a Writer.
	 * This node only -- child nodes are not included.
	 * @param parentPos Node position of this node.
	 * @param withBody Write bodies with titles?
	 * @param w Writer to be appended.
	 */
	private Writer externalizeNodeSub(
				TNodePosition parentPos, boolean withBody, Writer w)
		throws IOException {
		w.write(".node pos=");
		w.write(parentPos.toString());
		w.write('\n');

		int titleLen = title.getLength();
		int bodyLen = withBody ? body.getLength() : 0;

		// A title line is written whenever the title or an included body has text, even if the
		// title is empty, because the reader takes the first text line after a node record as the
		// title. With withBody false and an empty title, the node is only its .node line.
		if (titleLen > 0 || bodyLen > 0) {
			String str = TUtils.getAllTextOf(title);
			// Content lines starting with a dot get a ". " prefix, keeping them apart from record
			// lines such as .node that also start with a dot; body lines get the same prefix
			// below.
			if (str.startsWith(".")) {
				w.write(". ");
			}
			w.write(str);
			w.write('\n');
		}

		if (bodyLen > 0) {
			TStringSplitter tss = null;
			try {
				tss = new TStringSplitter(body.getText(0, bodyLen), '\n');
			} catch (BadLocationException e) {
				// NOP
			}
			while (tss.hasMoreSubstrings()) {
				String str = tss.split();
				if (str.startsWith(".")) {
					w.write(". ");
				}
				w.write(str);
				w.write('\n');
			}
		}

		return w;
	}

	/**
	 * Copy this node (without children nodes) to the clipboard in text.
	 * @param withBody Copy bodies with titles?
	 */
	public void copyNodeToClipboard(boolean withBody) {
		// The writer is a StringWriter, so an IOException is treated as an assertion failure and
		// aborts.
		try {
			Writer w = externalizeNode(withBody);
			TUtils.setStringContentToClipboard(w.toString());
		} catch (IOException e) {
			Tred.tred.abort("Assertion Error: IOException occurred during copying to clipboard.",
						true, ASSERTION_ERROR_EXIT);
		}
	}

	/**
	 * Copy this node includes children nodes to the clipboard in text.
	 * @param withBody Copy bodies with titles?
	 */
	public void copyTreeToClipboard(boolean withBody) {
		try {
			Writer w = externalizeTree(withBody);
			TUtils.setStringContentToClipboard(w.toString());
		} catch (IOException e) {
			Tred.tred.abort("Assertion Error: IOException occurred during copying to clipboard.",
						true, ASSERTION_ERROR_EXIT);
		}
	}

} // end of class TTreeNode

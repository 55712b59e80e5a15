/*
 * Shows the open document's node structure as a single-selection tree and links the tree model,
 * the undo manager and the editor. Model insert, remove and structure events set structureChanged
 * and refresh each node's position and tab size before telling structure listeners; later
 * undo-state events turn that flag into one treeEditEnded call. Selection goes through
 * setCurrentNode, and the resulting valueChanged callback updates the cached current node, tells
 * selection listeners only about significant selections, and displays the node. Button-1 drags
 * move nodes: the mouse handlers track start and target nodes, a timer scrolls or expands while
 * dragging, and release offers a popup whose MoveAction removes and reinserts the node inside one
 * compound edit.
 */
package jp.brivator.tred;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.event.MouseInputListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The TTree class is the JTree subclass containing the structure of
 * the currently opened document.
 *
 */

public class TTree extends JTree implements TConsts, TreeModelListener, TreeSelectionListener,
                                                    TreeWillExpandListener, MouseInputListener,
                                                    TUndoStateListener {

    /** The scroll pane containing the tree. */
    private JScrollPane scrollPane;

    /** Current node in tree as seen fit for external clients. */
    private TTreeNode current;

    /** Indicates whether node selection is seen fit for use (if false,
     *  the node selection is a technical necessity). */
    private boolean significantNodeSelection;

    /** Indicates whether or not the tree structure has changed. */
    private boolean structureChanged;

    /** Node where move action started. */
    private TTreeNode moveStart;

    /** Node where move action points. */
    private TTreeNode moveTo;

    /** Timer used for scrolling up and down in the tree (and expand
        paths) during the move action. */
    private Timer moveTimer;

    /** Monitor tracking the timer used to scroll up and down in the
        tree (and expand the current path) during the move action. */
    private MoveTimerMonitor moveTimerMonitor;

    /** Vector containing the tree structure listeners. */
    private Vector treeStructureListeners;

    /** Vector containing the node selection listeners. */
    private Vector nodeSelectionListeners;

    /** Normal cursor (default = pointer). */
    private Cursor normalCursor;

    /** Move drop cursor. */
    private Cursor moveDropCursor;

    /** Move no drop cursor. */
    private Cursor moveNoDropCursor;

    /**
     * Custom constructor
     */
    TTree() {

        // Show handles for the root node of the tree to enable traverse using keys.
        setShowsRootHandles(true);

        // Set the view properties.
        setViewProperties();

        // Set no node to be selected.
        current = null;
        // Defaults to true; setCurrentNode lowers it only while its own selection change is being
        // processed.
        significantNodeSelection = true;

        // Set only one node to be selected at a time.
        ((DefaultTreeSelectionModel)getSelectionModel()).setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // Initialize stuff for move action.
        moveStart = null;
        moveTo = null;
        // The monitor holds the action and row that each timer tick carries out; mouseDragged
        // updates them.
        moveTimerMonitor = new MoveTimerMonitor(this);
        // The Swing timer fires every 1000 ms while running and starts out stopped, so nothing
        // happens until a drag starts it.
        moveTimer = new Timer(1000, moveTimerMonitor);

        // Create the tree structure and node selection listener arrays.
        treeStructureListeners = new Vector();
        nodeSelectionListeners = new Vector();

        // Define the cursors to use in move action.
        normalCursor = getCursor(); // Always default at beginning.
        // Both start as null so that the fallback checks below can detect a failed lookup.
        moveDropCursor = null;
        moveNoDropCursor = null;

        // Any failure to load the configured system cursor is ignored here; the null check that
        // follows supplies a standard cursor instead.
        try {
           moveDropCursor
              = Cursor.getSystemCustomCursor(Tred.resources.getSettingString("tree.cursor.moveDrop"));
        }
        catch(Exception e) {}
        // Covers both a thrown exception and a lookup that returns null, so moveDropCursor is
        // never null after this.
        if(moveDropCursor == null) {
           moveDropCursor = new Cursor(Cursor.MOVE_CURSOR); // Java standard cursor.
        }

        try {
           moveNoDropCursor
              = Cursor.getSystemCustomCursor(Tred.resources.getSettingString("tree.cursor.moveNoDrop"));
        }
        catch(Exception e) {}
        if(moveNoDropCursor == null) {
           // Same fallback for the no-drop cursor, using the crosshair.
           moveNoDropCursor = new Cursor(Cursor.CROSSHAIR_CURSOR); // Java standard cursor.
        }

        // Register TTree as listener for undo state events from the tree layout.
        Tred.tred.getEditor1().getUndoManager().addUndoStateListener(this);

    } // end of constructor()

    /**
     * Sets the view properties.
     */
    private void setViewProperties() {

        // Set font properties.
        setFont(new Font(Tred.resources.getSettingString("tree.font.name"), Font.PLAIN,
                         Tred.resources.getSettingInt("tree.font.size")));
    }

    /**
     * Returns a pointer to the scroll pane
     */
    JScrollPane getScrollPane() { return scrollPane; }

    /**
     * Sets the scroll pane
     */
    void setScrollPane(JScrollPane scrollPane) { this.scrollPane = scrollPane; }

    /**
     * Returns the current node. (Just as in getCurrentNodeInternal(),
     * a node is always selected.)
     */
    public TTreeNode getCurrentNode() {

        // Unlike getCurrentNodeInternal, this public accessor treats a missing current node as
        // fatal and aborts with ASSERTION_ERROR_EXIT.
        TTreeNode current = getCurrentNodeInternal();
        if (current == null) Tred.tred.abort("Assertion Error: None selected.", true,
                                             ASSERTION_ERROR_EXIT);
        return current;

    } // end of getCurrentNode()

    /**
     * Returns the current node regardless what the superclass (JTree)
     * thinks. (A node is always selected in a tree of this type, i.e.
     * the root node in an empty document.)
     */
    private TTreeNode getCurrentNodeInternal() {

        // Cross-checks the JTree's own selection against the cached field; if the JTree has no
        // selection, the cached value is returned unchecked and may be null.
        TTreeNode selected = (TTreeNode)getLastSelectedPathComponent();
        if (selected != null && current != selected) {
            Tred.tred.abort("Assertion Error: Selected node mismatch.", true,
                            ASSERTION_ERROR_EXIT);
        }
        return current;

    } // end of getCurrentNodeInternal()

    /**
     * Returns true if the argument refers to the current node, else false.
     */
    boolean isCurrentNode(TTreeNode node) {
        // Identity comparison, so it aborts through getCurrentNode when nothing is current.
        return node == getCurrentNode();
    }

    /**
     * Invoked after a node (or a set of siblings) has changed in some
     * way. Does nothing since tree changes are handled by overwriting
     * treeStructureChanged().
     */
    public void treeNodesChanged(TreeModelEvent evt) {}

    /**
     * Invoked after nodes have been inserted into the tree.
     */
    public void treeNodesInserted(TreeModelEvent evt) {

        // Assert that the structure is changed.
        structureChanged = true;
        // Every model event marks the structure dirty and refreshes nodes and listeners at once;
        // the matching treeEditEnded call is deferred to undoStateChanged.
        fireTreeStructureChanged();

    } // end of treeNodesInserted()

    /**
     * Invoked after nodes have been removed from the tree.
     */
    public void treeNodesRemoved(TreeModelEvent evt) {

        // Assert that the structure is changed.
        structureChanged = true;
        // Runs after the node has left the tree, so the refresh from the root no longer reaches
        // it.
        fireTreeStructureChanged();

    } // end of treeNodesRemoved()

    /**
     * Invoked after the tree has drastically changed structure from
     * a given node down.
     */
    public void treeStructureChanged(TreeModelEvent evt) {

        // Assert that the structure is changed.
        structureChanged = true;
        // Handled the same way as inserts and removes.
        fireTreeStructureChanged();

    } // end of treeStructureChanged()

    /**
     * Called when the tree has been build up.
     * <br>Note: Assumes that the root node exists.
     */
    void treeBuiltUp() {

        // Reset flag.
        structureChanged = false;

        // Tell all nodes that a tree structure has INITIALLY been created.
        TTreeNode rootNode = getRootNode();
        // The initial build does not count as an edit, so the flag is cleared first and listeners
        // get treeBuiltUp, not treeStructureChanged; the root must already be in the model.
        rootNode.treeStructureChanged(new TNodePosition());

        // Propagate the tab size.
        rootNode.propagateTabSize(Tred.tred.getEditor1().getTabSize());

        // Notify all tree structure listeners.
        for (int i = 0; i < treeStructureListeners.size(); i++) {

            // Tell listener.
            TTreeStructureListener listener
               = (TTreeStructureListener)treeStructureListeners.elementAt(i);
            // Listeners run after every node has been refreshed, so they see the updated positions
            // and tab size.
            listener.treeBuiltUp();
        }

    } // end of treeBuiltUp()

    /**
     * Notifies node and all tree structure listeners that a tree structure
     * change has happened. This method assumes that the root node exists.
     */
    private void fireTreeStructureChanged() {

        // Nodes are refreshed first and listeners called afterwards, the same order as in
        // treeBuiltUp.
        TTreeNode rootNode = getRootNode();

        // Tell all nodes that a tree structure has been modified.
        rootNode.treeStructureChanged(new TNodePosition());

        // Propagate the tab size.
        rootNode.propagateTabSize(Tred.tred.getEditor1().getTabSize());

        // Notify all tree structure listeners.
        for (int i = 0; i < treeStructureListeners.size(); i++) {

            // Tell listener.
            TTreeStructureListener listener
               = (TTreeStructureListener)treeStructureListeners.elementAt(i);
            listener.treeStructureChanged();

        } // end of for()

    } // end of fireTreeStructureChanged()

    /**
     * Notifies all listeners that a tree layout edit has ended.
     */
    private void fireTreeEditEnded() {

        // Called only from undoStateChanged, once per pending structure change.
        for (int i = 0; i < treeStructureListeners.size(); i++) {

            TTreeStructureListener listener
               = (TTreeStructureListener)treeStructureListeners.elementAt(i);
            listener.treeEditEnded();
        }

    } // end of fireTreeEditEnded()

    /**
     * Adds a tree structure listener to this tree.
     */
    public void addTreeStructureListener(TTreeStructureListener listener) {

        // The Vector allows duplicates: a listener added twice is called twice, and one removal
        // drops only its first entry.
        treeStructureListeners.addElement(listener);

    } // end of addTreeStructureListener()

    /**
     * Removes a given tree structure listener from the tree.
     */
    public void removeTreeStructureListener(TTreeStructureListener listener) {

        treeStructureListeners.removeElement(listener);

    } // end of removeTreeStructureListener()

    /**
     * Notifies all tree node selection listeners that a (new)
     * node has been selected.
     */
    private void fireNodeSelected(TTreeNode node) {

        // Listeners are called in the order they were added.
        for (int i = 0; i < nodeSelectionListeners.size(); i++) {

            TNodeSelectionListener listener
               = (TNodeSelectionListener)nodeSelectionListeners.elementAt(i);
            listener.nodeSelected(node);

        } // end of for()

    } // end of fireNodeSelected()

    /**
     * Adds a node selection listener to the tree.
     */
    public void addNodeSelectionListener(TNodeSelectionListener listener) {

        nodeSelectionListeners.addElement(listener);

    }

    /**
     * Removes a given node selection listener from the tree.
     */
    public void removeNodeSelectionListener(TNodeSelectionListener listener) {

        nodeSelectionListeners.removeElement(listener);

    }

    /**
     * Inserts a node at a given position of the tree. The scroll
     * pane is scrolled to the last participant (if any). An undoable
     * insert edit is fired.
     */
    public void insertNode(TTreeNode node, TTreeNode parent, int childIdx,
                           TTreeNode participant1, TTreeNode participant2) {

        // Insert node.
        parent.insert(node, childIdx);

        // Notify model.
        int[] indices = { childIdx };
        ((DefaultTreeModel)getModel()).nodesWereInserted(parent, indices);
        //                        --> notifies TTree

        // Fire undoable edit.
        fireInsertEditEvent(parent, childIdx, node, participant1, participant2);

        // Select/scroll to the node inserted.
        if (participant2 != null) setCurrentNode(participant2);

    } // end of insertNode()

    /**
     * Fires an undoable tree edit INS event.
     */
    private void fireInsertEditEvent(TTreeNode parent, int childIdx,
                                     TTreeNode child, TTreeNode participant1,
                                     TTreeNode participant2) {

        // Create undoable edit.
        TUndoableTreeEdit edit = new TUndoableTreeEdit(TUndoableTreeEdit.INSERT_EDIT,
                                                       parent, childIdx,
                                                       child, participant1, participant2);

        // Generate event.
        UndoableEditEvent evt = new UndoableEditEvent(this, edit);

        // Receive event.
        Tred.tred.getEditor1().getUndoManager().undoableEditHappened(evt);
        //                                      --> creates compound edit

    } // end of fireInsertEditEvent()

   /**
     * Removes a node at a given position of the tree. The scroll
     * pane is scrolled to the last participant (if any). An undoable
     * remove edit is fired.
     * <br>Assumes that the node is in the tree.
     */
    public void removeNode(TTreeNode node, TTreeNode parent,
                           TTreeNode participant1, TTreeNode participant2) {

        // Remove node.
        int childIdx = parent.getIndex(node);
        // The index is taken before removal because both the model notification and the undo edit
        // need the node's former position; removing a parent's third child gives childIdx 2.
        parent.remove(childIdx);

        // Notify model.
        int[] indices = { childIdx };
        // The model needs the removed node itself, not only its index, to describe the removal.
        TTreeNode[] removedNodes = { node }; // NOTE: the node must exist!
        ((DefaultTreeModel)getModel()).nodesWereRemoved(parent, indices, removedNodes);
        //                        --> notifies TTree

        // Fire undoable edit.
        fireRemoveEditEvent(parent, childIdx, node, participant1, participant2);

        // Select/scroll to the node assuming the position of the node removed.
        if (participant2 != null) setCurrentNode(participant2);

    } // end of removeNode()

    /**
     * Fires an undoable tree edit REM event.
     */
    private void fireRemoveEditEvent(TTreeNode parent, int childIdx,
                                     TTreeNode child, TTreeNode participant1,
                                     TTreeNode participant2) {

        // Create undoable edit.
        TUndoableTreeEdit edit = new TUndoableTreeEdit(TUndoableTreeEdit.REMOVE_EDIT,
                                                       parent, childIdx,
                                                       child, participant1, participant2);

        // Generate event.
        UndoableEditEvent evt = new UndoableEditEvent(this, edit);

        // Receive event.
        Tred.tred.getEditor1().getUndoManager().undoableEditHappened(evt);
        //                                      --> creates compound edit

    } // end of fireRemoveEditEvent()

    /**
     * Called when the tree layout undo state have changed.
     */
    public void undoStateChanged(TUndoStateEvent evt) {

        // An ended edit sequence, an undo and a redo flush a pending structure change as a single
        // treeEditEnded call, discarded edits drop it without notifying, and every other type is
        // ignored.
        switch(evt.getEventType()) {
        case TUndoStateEvent.EDIT_SEQ_ENDED:
        case TUndoStateEvent.UNDO_PERFORMED:
        case TUndoStateEvent.REDO_PERFORMED:
           // Notify tree structure listeners that the structure has been
           // modified in some way, but only if it really has been changed.
           if (structureChanged) {
               // However many model events happened since the last flush, listeners hear one
               // treeEditEnded, and only if at least one happened.
               fireTreeEditEnded();
               // Cleared after the call so the next batch of changes starts clean.
               structureChanged = false;
           } // end of if(structureChanged)
           break;

        // The pending change is dropped without telling listeners.
        case TUndoStateEvent.EDITS_DISCARDED:
           // Reset the flag (as a result of traverse with undo/redo)
           structureChanged = false;
           break;

        default: // Do nothing.
           break;
        } // end of switch()

    } // end of undoStateChanged()

    /**
     * Called when the view properties have been changed.
     */
    public void viewPropertiesChanged() {

        // Set view properties.
        setViewProperties();

        // Notify all nodes - including root node - affected to make the view properties effective.
        getRootNode().viewPropertiesChanged();

        // Realign the tree.
        revalidate();

    } // end of viewPropertiesChanged()

    /**
     * Sets a given node of the tree to be the current selected node.
     * Works on the basis of path - not nodes. Changes the view
     * position such as to make the node selected visible in the
     * viewport of the scroll pane.
     * <br>This method invokes method setCurrentNode(node, true).
     */
    public void setCurrentNode(TTreeNode node) {
        // Selections made this way count as significant, so selection listeners are told.
        setCurrentNode(node, true);
    }

    /**
     * Sets a given node of the tree to be the current selected node.
     * Works on the basis of path - not nodes.
     * Changes the view position such as to make the node selected
     * visible in the viewport of the scroll pane.
     */
    public void setCurrentNode(TTreeNode node, boolean significantNodeSelection) {

        // Reselecting the current node does nothing at all: no selection event and no scrolling.
        if (node == getCurrentNodeInternal()) return;

        TreePath path = new TreePath(node.getPath());
        // The flag is only in effect while setSelectionPath runs; valueChanged, when called from
        // this selection change, reads it to decide whether to tell selection listeners.
        this.significantNodeSelection = significantNodeSelection;
        setSelectionPath(path);
        // Restored before scrolling so any later selection counts as significant unless the caller
        // says otherwise.
        this.significantNodeSelection = true; // Always default.
        // scrollPathToVisible also expands collapsed ancestors so that the selected row can be
        // shown.
        scrollPathToVisible(path);

    } // end of setCurrentNode()

    /**
     * Returns the root node of the tree structure.
     */
    public TTreeNode getRootNode() {

        // The model is assumed to be a DefaultTreeModel whose root is a TTreeNode; another model
        // type fails the cast.
        return (TTreeNode)((DefaultTreeModel)getModel()).getRoot();

    } // end of getRootNode()

    /**
     * Returns the node found at a given path starting from the
     * root node.
     * @throw IndexOutOfBoundsException when the node path
     * isn't valid.
     */
    TTreeNode getNode(TNodePosition nodePosition)
       throws IndexOutOfBoundsException {

        // Walks down one child index per position element; position [2, 0] gives the root's third
        // child's first child, and a position with no elements gives the root.
        TTreeNode curNode = getRootNode();
        for(int i = 0; i < nodePosition.size(); i++) {
           // An index past the last child throws IndexOutOfBoundsException, which propagates to
           // the caller.
           curNode = (TTreeNode)curNode.getChildAt(nodePosition.getElementInt(i));
           // Note! getChildAt() throws IndexOutOfBounds.
        }
        return curNode;

    } // end of getNode()

    /**
     * Returns true if a given node is in the tree,
     * false otherwise.
     */
    public boolean includes(TTreeNode node) {
        // Membership is decided by sharing this tree's root, so a detached subtree is reported as
        // absent even if it is complete.
        return node.getRoot() == getRootNode();
    }

    /**
     * Traverses the tree to find a node that has a given id.
     */
    public TTreeNode findNode(int id) {
        // The search itself is done by the root node.
        return getRootNode().findNode(id);
    }

    /**
     * Called when a new node is selected.
     */
    public void valueChanged(TreeSelectionEvent evt) {

        // The cached current field is updated before listeners and display run, so getCurrentNode
        // agrees with the JTree selection inside those callbacks.
        TEditor1 editor1 = Tred.tred.getEditor1();

        // Fetch current node in order to activate it afterwards.
        TTreeNode currentNode = (TTreeNode)evt.getPath().getLastPathComponent();

        // Update internal current node variable.
        current = currentNode;

        // Notify registered listeners that a node has been selected.
        if (significantNodeSelection) fireNodeSelected(currentNode);

        // Activate the node selected.
        editor1.display(currentNode);

    } // end of valueChanged()

    /**
     * Called when the tree is about to be expanded.
     */
    public void treeWillExpand(TreeExpansionEvent evt)
       throws ExpandVetoException {
        // Do nothing.
    }

    /**
     * Called when the tree is about to be collapsed.
     */
    public void treeWillCollapse(TreeExpansionEvent evt)
       throws ExpandVetoException {

        // If the current node is hidden inside the branch being collapsed, for example a
        // grandchild of it, the collapsed node becomes current so the selection stays visible.
        TTreeNode node = (TTreeNode)evt.getPath().getLastPathComponent();

        // Select the node collapsed only if the currently selected node
        // is a descendant of the node collapsed.
        if (node.isNodeDescendant(getCurrentNode())) setCurrentNode(node);

    } // end of treeWillCollapse()

    /**
     * Called when an event occurs that may cause a popup to be
     * enabled. This method must be in sync with the constants used
     * by the move action.
     */
    protected void processMouseEvent(MouseEvent evt) {

        // Default handling applies when the event is not a popup trigger or while a real drag is
        // in progress (target set and different from the start); otherwise any half-started move
        // is abandoned and the popup shown.
        if ((moveTo != null && moveTo != moveStart) || !evt.isPopupTrigger()) {
            super.processMouseEvent(evt);

        } else { // Ascertain that no move is going on before displaying the popup menu.
            // Clearing the move state, cursor and timer keeps a later release from acting on a
            // move the user never made.
            moveStart = null;
            moveTo = null;
            setCursor(normalCursor);
            moveTimer.stop();

            // Show popup menu.
            showPopupMenu(evt);
        }

    } // end of processMouseEvent()

    /**
     * Shows the popup menu. Popup menu depends on whether a node has
     * been selected or not.
     */
    private void showPopupMenu(MouseEvent evt) {

        // getPathForLocation returns null when the pointer is not over a node, which selects the
        // background menu.
        TreePath path = getPathForLocation(evt.getX(), evt.getY());

        // The node under the pointer is selected first, so node menu actions work on it.
        if (path != null) {

            // Select node under mouse before displaying the popup menu.
            setCurrentNode((TTreeNode)path.getLastPathComponent());

            // Show popup menu.
            showPopupMenuSub(evt, "tree.node.");

        } else {
            // Clicks on empty space get the background menu and leave the selection as it is.
            showPopupMenuSub(evt, "tree.background.");

        } // end of else

    } // end of showPopupMenu()

    /**
     * Shows the popup menu. It is either the one associated with the
     * node or the one associated with the background.
     */
    private void showPopupMenuSub(MouseEvent evt, String menuName) {

        // The menu is rebuilt on each call from the definition with the given prefix.
        JPopupMenu popupMenu
            = Tred.tred.getEditor1().getMenuManager().createPopupMenu(menuName);

        popupMenu.show(this, evt.getX(), evt.getY());

    } // end of showPopupMenuSub()

    /**
     * Invoked when the mouse button has been clicked (pressed
     * and released) on a component.
     */
    public void mouseClicked(MouseEvent evt) {}

    /**
     * Invoked when the mouse enters a component.
     */
    public void mouseEntered(MouseEvent evt) {

        // No thumbnail updates during a move, so the status bar is not changed mid-drag.
        if (moveStart == null) showNodeThumbnail(evt);

    } // end of mouseEntered()

    /**
     * Invoked when the mouse exits a component.
     */
    public void mouseExited(MouseEvent evt) {

        // Likewise the status bar is left alone while a move is in progress.
        if (moveStart == null) clearNodeThumbnail();

    } // end of mouseExited()

    /**
     * Invoked when a mouse button has been pressed on a component.
     */
    public void mousePressed(MouseEvent evt) {

        // Only button 1 can start a move; other buttons leave the move state untouched.
        if ((evt.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
            // The closest row is used, so pressing below the last row starts from the last node.
            moveStart
                = (TTreeNode)getClosestPathForLocation(evt.getX(), evt.getY()).
                      getLastPathComponent();
            // A press with no drag leaves moveTo null, so the release does nothing.
            moveTo = null;
        } // end of if()

    } // end of mousePressed()

    /**
     * Invoked when a mouse button has been released on a component.
     */
    public void mouseReleased(MouseEvent evt) {

        // Releases without a matching button-1 press are ignored.
        if (moveStart == null) return;

        // Cursor and timer are reset before any branch so no drag feedback outlives the release.
        setCursor(normalCursor);
        moveTimer.stop();

        // A click without movement, or a drag back onto the start node, leaves the tree unchanged.
        if (moveTo == null || moveTo == moveStart) {
            // Do nothing when moving a node to itself.

        } else if (canDrop(moveStart, moveTo)) {

            // Show a popup menu to the user where an action can
            // be selected. The node moved where last being the
            // current node will disappear.
            JPopupMenu popupMenu = new JPopupMenu();
            JMenuItem menuItem;
            // One MoveAction serves every menu item and also listens to the popup, holding the
            // start and target nodes after the fields below are cleared.
            MoveAction moveAction = new MoveAction(moveStart, moveTo);

            // Append "as child" action to the popup menu.
            if (!moveTo.isLeaf() && moveTo.getFirstChild() == moveStart) {
                // Do nothing - such an action is absurd.

            } else {
                // "As child" is offered unless the dragged node is already the target's first
                // child.
                menuItem = new JMenuItem(Tred.resources.getMessage("_TTree.mi001"));
                menuItem.addActionListener(moveAction);
                menuItem.setActionCommand("C"); // "as child".
                popupMenu.add(menuItem);

            } // end of else

            // Append "insert after" action to the popup menu.
            if (moveTo == getRootNode() || moveStart == moveTo.getNextSibling()) {
                // Do nothing - such an action is absurd.

            } else {
                // "As sibling" is left out when the target is the root, which has no parent, or
                // when the dragged node already follows it.
                menuItem = new JMenuItem(Tred.resources.getMessage("_TTree.mi002"));
                menuItem.addActionListener(moveAction);
                menuItem.setActionCommand("S"); // "as sibling".
                popupMenu.add(menuItem);

            } // end of else

            // The separator divides the move choices from the cancel item.
            popupMenu.addSeparator();

            // Append cancel action to the popup menu.
            menuItem = new JMenuItem(Tred.resources.getMessage("_TTree.mi003"));
            menuItem.addActionListener(moveAction);
            // Command "X" makes MoveAction only reselect the dragged node.
            menuItem.setActionCommand("X"); // "move action canceled".
            popupMenu.add(menuItem);

            // See when the popup menu is being closed, and do the operation right after.
            popupMenu.addPopupMenuListener(moveAction);

            // Show the popup menu.
            popupMenu.show(this, evt.getX(), evt.getY());
            //            -->moveAction.actionPerformed()

        } else {
            // Reset the node moved to because it cannot be dropped there.
            setCurrentNode(moveStart, false);

        } // end of else

        // Drag state is cleared after every release, whichever branch ran.
        moveStart = null;
        moveTo = null;

    } // end of mouseReleased()

    /**
     * Invoked when a mouse button is pressed on a component and then
     * dragged. This method only relates to the move mode initiated
     * by mouse button 1.
     */
    public void mouseDragged(MouseEvent evt) {

        // Drags that did not begin with a button-1 press are ignored.
        if (moveStart == null) return;

        // The viewport's visible rectangle in tree coordinates; at y 100 with height 200, rows
        // from y 100 to 299 are visible.
        Rectangle viewRect = scrollPane.getViewport().getViewRect();
        int top = viewRect.y;
        int bottom = top + viewRect.height - 1;
        int mouseY = evt.getY();
        int mouseX = evt.getX();
        // Works even when the pointer is outside the visible area, giving the nearest row.
        int row = getClosestRowForLocation(mouseX, mouseY);

        // Change current node if the row point has been changed.
        TTreeNode moveToOld = moveTo;
        // The old target is kept first so the code below can tell whether the pointer reached a
        // new node.
        setMoveCurrent(row);

        // Above the viewport the timer uses SCROLL_DOWN_ACTION, whose ticks step one row up.
        if (mouseY < top) {
            // Retain the current position and scroll upwards.
            moveTimerMonitor.setAction(MoveTimerMonitor.SCROLL_DOWN_ACTION, row);
            // Started only when idle so repeated drag events don't push back the next tick.
            if (!moveTimer.isRunning()) moveTimer.start();
        } else if (mouseY > bottom) {
            // Retain the current position and scroll downwards.
            moveTimerMonitor.setAction(MoveTimerMonitor.SCROLL_UP_ACTION, row);
            // Below the viewport SCROLL_UP_ACTION steps one row down per tick.
            if (!moveTimer.isRunning()) moveTimer.start();
        } else {
            if (canDrop(moveStart, moveTo)) {
                // Inside the viewport a droppable target is expanded after the pointer rests on
                // it.
                moveTimerMonitor.setAction(MoveTimerMonitor.EXPAND_PATH_ACTION, row);
                // Restarting only on a new target gives a full second on each node before it
                // expands; staying on the same node lets the running timer continue.
                if (moveTo != moveStart && moveTo != moveToOld) moveTimer.restart();
            } else {
                // Nothing is expanded over a node the dragged node cannot be dropped on.
                moveTimer.stop();
            } // end of else
        } // end of else

    } // end of mouseDragged()

    /**
     * Sets the node where the move action focuses on having a
     * node selected/scrolled to and the cursor changed.
     */
    private void setMoveCurrent(int row) {

        // The row is either the closest row to the pointer or one the timer has stepped to.
        moveTo = (TTreeNode)getPathForRow(row).getLastPathComponent();
        // Selecting without significance keeps selection listeners quiet during the drag, while
        // the node is still displayed and scrolled into view.
        setCurrentNode(moveTo, false);

        // Over the start node the normal cursor shows, since releasing there does nothing.
        if (moveTo == moveStart) {
            setCursor(normalCursor);
        } else {
              // Otherwise the cursor shows whether a release here would offer a move.
              if (canDrop(moveStart, moveTo)) {
                setCursor(moveDropCursor);
            } else {
                  setCursor(moveNoDropCursor);
            } // end of else
        } // end of else

    } // end of setMoveCurrent()

    /**
     * Returns true if the node being moved can be dropped at the
     * node dragged on.
     */
    private boolean canDrop(TTreeNode currentMoveStart, TTreeNode currentMoveTo) {

        // Dropping a node into its own subtree is refused, since that would put it inside itself.
        if (currentMoveStart.isNodeDescendant(currentMoveTo)) {
            return false;

        } else if (currentMoveTo == getRootNode()
               &&  currentMoveStart == currentMoveTo.getFirstChild()) {
            // For the root's first child over the root, "as child" is pointless and the root takes
            // no siblings, so no move would remain to offer.
            return false;

        } else {
            return true;

        } // end of else

    } // end of canDrop()

    /**
     * Invoked when the mouse button has been moved on a component
     * (with no buttons down).
     */
    public void mouseMoved(MouseEvent evt) {

        // Every plain mouse move updates the status bar for the node under the pointer.
        showNodeThumbnail(evt);

    } // end of mouseMoved()

    /**
     * Shows the node thumbnail in the status bar when the mouse
     * pointer is over an existing node.
     */
    private void showNodeThumbnail(MouseEvent evt) {

        // Only exact hits count, unlike the closest-row lookup used when dragging.
        TreePath path = getPathForLocation(evt.getX(), evt.getY());
        if (path != null) {
            TTreeNode node = (TTreeNode)path.getLastPathComponent();
            // The thumbnail text is shown through the editor's status bar.
            Tred.tred.getEditor1().getStatusBar().showMessage(node.getThumbnail(), false);
        } else {
            // Over empty space the previous thumbnail is removed rather than left showing.
            clearNodeThumbnail();
        } // end of else

    } // end of showNodeThumbnail()

    /**
     * Clears the node thumbnail from the status bar.
     * Use this method when leaving a node.
     */
    private void clearNodeThumbnail() {

        // Clears the status bar message.
        Tred.tred.getEditor1().getStatusBar().clearMessage();

    } // end of clearNodeThumbnail()

    /**
     * Saves (externalizes) the tree structure in a given writer.
     */
    void save(Writer w) throws IOException {

        // The whole tree is written from the root; any IOException goes to the caller.
        getRootNode().externalizeTree(true, w);

    } // end of save()

    //--- INNER CLASS MoveTimerMonitor ---//
    private class MoveTimerMonitor implements ActionListener {

        /** Do nothing. */
        static final int DO_NOTHING_ACTION = 0;

        /** Expand the path. */
        static final int EXPAND_PATH_ACTION = 1;

        /** Select the node below this one (if any). */
        static final int SCROLL_UP_ACTION = 2;

        /** Select the node above this one (if any). */
        static final int SCROLL_DOWN_ACTION = 3;

        /** Action currently in focus. */
        private int action;

        /** Row for which the action is executed. */
        private int row;

        /** Tree being monitored. */
        private TTree tree;

        /** Creates a tree monitor associated with a given tree. */
        MoveTimerMonitor(TTree tree) {
            // A new monitor does nothing until setAction is called.
            this.tree = tree;
            action = DO_NOTHING_ACTION;
            row = 0;
        }

        /** Sets the action associated with the row given. */
        void setAction(int action, int row) {
            // Both values are replaced on each drag event, so a tick always acts on the latest
            // pointer state.
            this.action = action;
            this.row = row;
        }

        /** Called by the move timer. */
        public void actionPerformed(ActionEvent evt) {

            // Scroll ticks keep changing row, so a pointer held outside the viewport keeps moving
            // one row per second.
            switch (action) {
            case EXPAND_PATH_ACTION: // Expand only, don't make the selection change cursor.
                // Only expands; selection and cursor stay as they are.
                tree.expandRow(row);
                break;

            case SCROLL_UP_ACTION:
                // Steps down one row until the last; with 10 rows, row 8 moves to 9 and then
                // stops.
                if (row < tree.getRowCount() - 1) tree.setMoveCurrent(++row);
                break;

            case SCROLL_DOWN_ACTION:
                // Steps up one row until the first; control then falls into default, which only
                // breaks.
                if (row > 0) tree.setMoveCurrent(--row);

            default: // DO_NOTHING_ACTION: // Do nothing.
                break;
            }
        }

    } // end of class MoveTimerMonitor

    //--- INNER CLASS MoveAction ---//
    private class MoveAction implements ActionListener, PopupMenuListener {

        /**
         * Captured at release because the tree clears its own drag fields right after showing the
         * popup.
         */
        private TTreeNode node;
        private TTreeNode target;

        /** Creates a "move" command associated with a given node. */
        MoveAction(TTreeNode currentMoveStart, TTreeNode currentMoveTo) {
            node = currentMoveStart;
            target = currentMoveTo;
        }

        /** Performs a "move" command. */
        public void actionPerformed(ActionEvent evt) {

            // The tree is taken from the editor rather than the enclosing instance.
            TTree tree = Tred.tred.getEditor1().getTree();
            String actionID = evt.getActionCommand();

            // Cancelling only reselects the dragged node; the tree is not changed.
            if (actionID.equals("X")) { // "Move action canceled."
                cancel();

            } else { // "Move as child" or "Move as sibling".
                TUndoManager undoManager = Tred.tred.getEditor1().getUndoManager();
                // Remove and insert are grouped so a single undo restores the node's old place;
                // the finally block closes the group even on the early return or an exception.
                undoManager.beginCompoundEdit();
                try {
                    // The node to select after removal is its next sibling, else its previous
                    // sibling, else the old parent; removing a sole child selects the parent.
                    TTreeNode oldParent = (TTreeNode)node.getParent();
                    TTreeNode candidate = (TTreeNode)node.getNextSibling();
                    if(candidate == null) {
                       candidate = (TTreeNode)node.getPreviousSibling();
                       if(candidate == null) { // No sibling of the node to move.
                          candidate = oldParent;
                       }
                    }
                    // The node itself is participant1 and the chosen neighbour becomes current
                    // once the node is out.
                    tree.removeNode(node, oldParent,
                                    node, candidate);
                    TTreeNode parent;
                    int childIdx;

                    // "As child" always puts the node first under the target.
                    if (actionID.equals("C")) { // Insert as first child of target.
                        parent = target;
                        childIdx = 0;

                    } else if (actionID.equals("S")) { // Insert as sibling.
                        parent = (TTreeNode)target.getParent();
                        // The index is read after removal; with children [A, node, T], T moves to
                        // index 1, so the node is inserted at 2, just after T.
                        childIdx = parent.getIndex(target) + 1; // After.

                    } else {
                        // This alternative should never occur.
                        return;
                    } // end of else

                    // Passing the node as participant2 makes the moved node current at its new
                    // place.
                    tree.insertNode(node, parent, childIdx,
                                    target, node);
                } finally {
                    // Must run to balance beginCompoundEdit, or the undo manager's group would
                    // stay open.
                    undoManager.endCompoundEdit();
                } // end of finally
            } // end of if(node moved)

        } // end of actionPerformed()

        /**
         * Cancels the move command.
         */
        private void cancel() {
            // Re-select the node, but only if necessary.
            Tred.tred.getEditor1().getTree().setCurrentNode(node, false);
        }

        /**
         * Popup menu listener implemented. The popup menu listener
         * notifies the engine when the move action has been
         * cancelled.
         */
        public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {}

        /**
         * Popup menu listener implemented. The popup menu listener
         * notifies the engine when the move action has been
         * cancelled.
         */
        public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
            // Any closing of the popup reselects the dragged node without telling selection
            // listeners; setCurrentNode returns at once if it is already current.
            cancel();
        }

        /**
         * Popup menu listener implemented. The popup menu listener
         * notifies the engine when the move action has been
         * cancelled.
         */
        public void popupMenuCanceled(PopupMenuEvent evt) {}

    } // end of class MoveAction

} // end of class TTree

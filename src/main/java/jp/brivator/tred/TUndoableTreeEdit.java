/*
 * Records one insertion or removal of a tree node so that it can be replayed in either direction
 * against the tree of the main editor. redo and undo mirror each other. Each one changes the
 * parent node's children at the stored index, then reports that change to the tree's
 * DefaultTreeModel, then lets AbstractUndoableEdit update its done state, and last moves the
 * current node to the selection stored for that direction. The foreground and primary flags are
 * plain state that callers read and write to group or filter edits; neither flag changes what undo
 * or redo do here.
 */
package jp.brivator.tred;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.undo.AbstractUndoableEdit;

/**
 * Undoable edit to represent insertion/removal of a single node to/from
 * a tree.<p>
 */
class TUndoableTreeEdit extends AbstractUndoableEdit
            implements TUndoableEdit, TConsts
{
    /**
     * Edit kinds: with INSERT_EDIT, redo inserts and undo removes; REMOVE_EDIT is the reverse.
     */
    public static final int INSERT_EDIT = 1;
    public static final int REMOVE_EDIT = 2;

    /////////////////////////////////////////////////////////////////

    private int edit;
    /**
     * parent and index fix one exact child slot, so they only stay valid while later edits on the
     * same parent are undone before this one, which is the order an undo stack replays them in.
     */
    private TTreeNode parent;
    private int index;
    private TTreeNode node;
    private TTreeNode selectedBefore;
    private TTreeNode selectedAfter;
    private boolean foreground;
    private boolean primary;

    /////////////////////////////////////////////////////////////////

    /**
     * <p><pre>
     * Initializes a new object holding information of a single node
     * insertion/removal to/from a tree.  The node may be holding
     * any number of descendants if it was moved from somewhere else,
     * or may just a host for a dying sub-tree if this object is to be
     * used to represent a removal edit.
     * </pre>
     *
     * <p><pre>
     * The new object is a foreground, primary edit; call
     * setPrimary(false) to make this object a tentative edit.
     * </pre>
     *
     * @param edit    Edit type--must be wither INSERT_EDIT or
     *                REMOVE_EDIT.
     * @param parent  The insertion point.
     * @param index   The index of node in the children of the parent.
     * @param node    The node object being inserted or removed.
     *                May carry sub-tree(s) under it.
     * @param selectedBefore  The node that should be made current tree
     *                  item when undo is executed.  Null may be
     *                  passed to leave the current node at this edit.
     * @param selectedAfter  The node that should be made current tree
     *                  item when redo is executed.  Null may be
     *                  passed to leave the current node at this edit.
     */
    TUndoableTreeEdit(int edit, TTreeNode parent, int index,
                TTreeNode node, TTreeNode selectedBefore,
                TTreeNode selectedAfter)
    {
        // Any other kind is reported through abort, because redo and undo would otherwise match
        // neither switch case and only adjust the selection.
        if (edit != INSERT_EDIT && edit != REMOVE_EDIT) {
            Tred.tred.abort(
                    "Assertion Error: Unknown tree edit.", true, ASSERTION_ERROR_EXIT);
        }

        this.edit = edit;
        this.parent = parent;
        this.index = index;
        this.node = node;
        this.selectedBefore = selectedBefore;
        this.selectedAfter = selectedAfter;
        // A new edit starts as foreground and primary, and callers lower either flag afterwards.
        this.foreground = true;
        this.primary = true;
    }

    /////////////////////////////////////////////////////////////////

    /**
     * Redoes the edit.
     */
    public void redo() {
        TTree tree = Tred.tred.getEditor1().getTree();
        // The model notification takes an array of changed child indices; with a single node it
        // holds only the stored index.
        int[] cin = { index };

        switch (edit) {
        case INSERT_EDIT:
            node.thumbnailWidthInvalidated();    // re-compute thumbnail
            // The child list is changed before nodesWereInserted is called, because that
            // DefaultTreeModel method reports a change already made and reads the inserted child
            // from the parent.
            parent.insert(node, index);
            ((DefaultTreeModel) tree.getModel()).nodesWereInserted
                    (parent, cin);
            break;

        case REMOVE_EDIT:
            // The removed node is passed together with its former index, since nodesWereRemoved
            // needs both once the child is gone.
            parent.remove(index);
            TTreeNode[] rin = { node };
            ((DefaultTreeModel) tree.getModel()).nodesWereRemoved
                    (parent, cin, rin);
            break;
        }
        // Updates AbstractUndoableEdit's own record that the edit is done, after the tree has
        // changed.
        super.redo();

        // The selection moves last so that, for an insertion, the chosen node is already in the
        // tree and known to the model.
        if (selectedAfter != null) tree.setCurrentNode(selectedAfter);
    }

    /////////////////////////////////////////////////////////////////

    /**
     * Undoes the edit.
     */
    public void undo() {
        TTree tree = Tred.tred.getEditor1().getTree();
        // This is the same single-index array as in redo, so undo works on exactly the slot redo
        // used and the two cancel out.
        int[] rin = { index };

        switch (edit) {
        case INSERT_EDIT:
            // Undoing an insertion removes whatever child now sits at index, which is the inserted
            // node when edits are undone in order.
            parent.remove(index);
            TTreeNode[] cin = { node };
            ((DefaultTreeModel) tree.getModel()).nodesWereRemoved
                    (parent, rin, cin);
            break;

        case REMOVE_EDIT:
            node.thumbnailWidthInvalidated();    // re-compute thumbnail
            // Undoing a removal puts the same node object back, with any subtree still attached
            // under it.
            parent.insert(node, index);
            ((DefaultTreeModel) tree.getModel()).nodesWereInserted
                    (parent, rin);
            break;
        }
        super.undo();

        if (selectedBefore != null) tree.setCurrentNode(selectedBefore);
    }

    /////////////////////////////////////////////////////////////////

    /**
     * Determines whether or not the action that resulted in the edit
     * is in the foreground.  Recursive actions related to the foreground
     * are marked in the background, which enables you to ignore such
     * edits when executing the undo or redo command.
     *
     * @return  true if this operation is an edit requested directly by
     *          the user--false for the edits caused by such edit.
     */
    public boolean isForeground() {
        return foreground;
    }

    /////////////////////////////////////////////////////////////////

    /**
     * Marks this edit for the foreground use.
     *
     * @param value  A new foreground status.
     */
    public void setForeground(boolean value) {
        foreground = value;
    }

    /////////////////////////////////////////////////////////////////

    /**
     * Determines whether or not this undoable tree insertion edit
     * object actually takes place or not. <p><pre>
     * For instance, the addition of a node to the editor tree
     * that is traditionally referred to as <i>tree edit</i> is
     * only a tentative edit until it is associated with some
     * actual text edit; a node exists in a tree only to provide
     * a way to edit its associated text portion.  In such
     * tentative edit cycles, for instance, add a tree node, insert
     * some text to it, then undo at that point, it is needed that
     * all the two events (that is, adding a tree node and
     * inserting some text to it) are canceled as one operation.
     * </pre>
     *
     * @return  true if this operation is a primary edit such as
     *          node insertion or node removal--false if this is
     *          a tentative edit.
     */
    public boolean isPrimary() {
        return primary;
    }

    /////////////////////////////////////////////////////////////////

    /**
     * Determines the significance of this undoable edit object's
     * actual edit that it recorded.
     */
    public void setPrimary(boolean value) {
        primary = value;
    }
}

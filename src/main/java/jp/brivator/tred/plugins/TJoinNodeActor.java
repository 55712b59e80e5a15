/*
 * Provides one editor action, "join-node", that merges the tree's current node into the node
 * before it: its previous sibling, or its parent when it has none. Act listens to tree selection
 * so the menu entry is enabled only for non-root nodes, and its fire calls execute. execute moves
 * the node's children, appends its text to the target's body and removes it, all as one compound
 * undo edit.
 */
package jp.brivator.tred.plugins;

import java.awt.Toolkit;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TConsts;
import jp.brivator.tred.TEditor1;
import jp.brivator.tred.TTree;
import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.TUndoManager1;
import jp.brivator.tred.Tred;

/**
 * This class is an ActionFactory which returns TAction objects joining current Node and 
 * its prev Node into one.
 * 
 */

public class TJoinNodeActor
	implements TActionFactory, TConsts
{

	/**
	 * constructor.
	 */
	public TJoinNodeActor()
	{
	}

	/**
	 * Returns a TAction for a specified actionName.
	 */
	public TAction createAction( String actionName, TAbstractEditor editor )
	{
		TAction action = null;

		// Any other action name is rejected with IllegalArgumentException.
		if (actionName.equals("join-node")) {
			action = new Act(actionName, TAction.NORMAL_MENU_ITEM_TYPE, editor);
		} else {
			throw new IllegalArgumentException();
		}

		return action;
	}

	////////////////////////////////////////////
	//

	private void execute( String name, TActionHelper helper )
	{
		TEditor1 editor1 = Tred.tred.getEditor1();
		TTree tree = editor1.getTree();
		TTreeNode node = tree.getCurrentNode(); // 対象ノード
		TTreeNode parentNode = (TTreeNode)node.getParent();
		// The root has no parent and cannot be joined; a beep signals this.
		if (parentNode == null) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		TTreeNode prevNode = (TTreeNode)node.getPreviousSibling();	// 結合先ノード
		if (prevNode == null) {
			prevNode = parentNode;
		}
		int index = parentNode.getIndex(node);

		AbstractDocument nodeTitleDoc = node.getTitleDocument();
		AbstractDocument nodeBodyDoc  = node.getBodyDocument();
		AbstractDocument prevBodyDoc  = prevNode.getBodyDocument();
		// Lengths are read before any change; moving children below does not alter these
		// documents.
		int titleLen  = nodeTitleDoc.getLength();
		int nodeLen   = nodeBodyDoc.getLength();
		int prevLen   = prevBodyDoc.getLength();

		StringBuffer sb = new StringBuffer();

		TUndoManager1 undoManager = editor1.getUndoManager1();
		// The moves, the text insert and the removal form one compound edit, so a single undo
		// restores the node; the finally block closes the edit even when the join aborts.
		undoManager.beginCompoundEdit();
		undoManager.setForeground(false);
		try {
			// unlink & insert
			while (node.getChildCount() > 0) {
				// 一個目の子供
				TTreeNode childNode = (TTreeNode)node.getFirstChild();
				// 切ってつける
				tree.removeNode(childNode, node, null, null);
				// Each child is appended after prevNode's existing children, keeping their order;
				// when prevNode is the parent, they take the node's place before its later siblings.
				tree.insertNode(childNode, prevNode,
						(prevNode == parentNode) ? index++ : prevNode.getChildCount(), null, null);
			}
			// Nothing is appended when both title and body are empty.
			if (titleLen > 0 || nodeLen > 0) {
				// prevNodeに結合
				if (prevLen > 0) {
					// A separating newline is added only when the target body is non-empty and
					// does not already end in one; for example, body "abc" with title "T" and body
					// "x" inserts "\nT\nx" at offset 3.
					if (!prevBodyDoc.getText(prevLen - 1, 1).equals("\n")) {
						sb.append('\n');
					}
				}
				sb.append(nodeTitleDoc.getText(0, titleLen));
				sb.append('\n');
				sb.append(nodeBodyDoc.getText(0, nodeLen));
				prevBodyDoc.insertString(prevLen, sb.toString(), null);
			}

			// remove node
			tree.removeNode(node, parentNode, node, prevNode);

			// synchronize
			prevNode.synchronize();
		} catch ( BadLocationException e ) {
			Tred.tred.abort("Assertion Error: Join failed. - " + e.toString(), true, ASSERTION_ERROR_EXIT);
		} finally {
			undoManager.setForeground(true);
			undoManager.endCompoundEdit();
		}
	}

	////////////////////////////////////////////

	private class Act extends TAbstractAction
		implements TreeSelectionListener
	{
		// 
		private TEditor1 editor;

		// constructor
		Act( String name, int type, TAbstractEditor editor )
		{
			super(name, type);
			// The editor given to createAction is cast to TEditor1 here.
			this.editor = (TEditor1)editor;
			this.editor.getTree().addTreeSelectionListener(this);
		}

		/**
		 * invoked when this action is fired.
		 */
		public void fire( String name, TActionHelper helper )
			throws Exception
		{
			TJoinNodeActor.this.execute(name, helper);
		}

		// remove the listener added in the constructor
		public void destroy()
		{
			editor.getTree().removeTreeSelectionListener(this);
			super.destroy();	// 本来の処理も実行
		}

		/**
		 * Called whenever the value of the selection changes.
		 */
		public void valueChanged( TreeSelectionEvent e )
		{
			TTreeNode node = (TTreeNode)e.getPath().getLastPathComponent();
			// Selecting the root disables the entry, matching the parent check in execute.
			editor.getMenuManager().setEnabled(name, !node.isRoot());
		}
	}
}

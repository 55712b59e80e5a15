/*
 * Supplies three actions that parse Tred's text-tree form from the clipboard and insert the
 * resulting trees as children of the current node, as siblings after it, or as a replacement for
 * the whole tree. execute first picks the insertion parent and index from the action name, then
 * feeds the clipboard text one line at a time to a TTreeInternalizer. On a parse failure it offers
 * to keep any trees parsed so far. The "paste-tree-after" Act also listens to tree selection and
 * enables its menu entry only when the selected node is not the root; it removes that listener in
 * destroy.
 */
package jp.brivator.tred.plugins;

import java.awt.Toolkit;

import javax.swing.JOptionPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TEditor1;
import jp.brivator.tred.TInternalizationException;
import jp.brivator.tred.TStringSplitter;
import jp.brivator.tred.TTree;
import jp.brivator.tred.TTreeInternalizer;
import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.TUndoManager;
import jp.brivator.tred.TUtils;
import jp.brivator.tred.Tred;

/**
 * This class is an action factory. The action has the ability to paste trees
 * from clipboard. The data on the clipboard must be in the Tred's text-tree
 * form.
 * <p>
 * The following actions are provided:
 * <blockquote>
 * 	<table>
 *  <tr><td><code>paste-tree-as-child</code> <td> : <td> Pastes trees from the clipboard as the children of the current focused node.
 *  <tr><td><code>paste-tree-after</code>    <td> : <td> Pastes trees from the clipboard after the current focused node as the siblings.
 *  <tr><td><code>paste-tree-as-new</code>   <td> : <td> Pastes trees from the clipboard as a whole new tree.
 *  </table>
 * </blockquote>
 */
public class TPasteTreeActor implements TActionFactory {
	
	/**
	 * Creates an action object. The name of one of the supported actions 
	 * ("paste-tree-as-child", "paste-tree-after" and "paste-tree-as-new") must 
	 * be specified as a parameter.
	 * @param aName the name of the action
	 * @param anEditor the owning editor
	 * @return an action object
	 */
	public TAction createAction(String aName, TAbstractEditor anEditor) {
		TAction action = null;
		
		// This method can correctly create actions only for the specified actions.
		if (aName.equals("paste-tree-as-child") ||
            aName.equals("paste-tree-after") ||
            aName.equals("paste-tree-as-new")) {
			// The editor is passed so that Act can register itself as a selection listener on the
			// editor's tree.
			action = new Act(aName,
							 TAction.NORMAL_MENU_ITEM_TYPE,
							 anEditor);
		} else {
			throw new IllegalArgumentException();
		}
		
		return action;
	}
	
	/*
	 * Executes an action.
	 */
	private void execute(String aName, TActionHelper aHelper) {
		TEditor1 ed1 = Tred.tred.getEditor1();
		TTree tree = ed1.getTree();
		TTreeNode curNode = tree.getCurrentNode();
		
		// A null parent marks the "paste-tree-as-new" path, which the check after parsing uses to
		// choose between inserting and renewing the whole tree.
		TTreeNode newParent = null;
		int index = 0;
		
		String n = aHelper.getContext().getAction().getName();
		if (n.equals("paste-tree-as-child")) {
			newParent = curNode;
			index = 0;
		} else if (n.equals("paste-tree-after")) {
			newParent = (TTreeNode)curNode.getParent();
			// The root has no parent, so pasting after it is refused with a beep before the
			// clipboard is read.
			if (newParent == null) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			// Example: with the current node at index 1, the first pasted tree goes to index 2,
			// and the loop below advances the index for each further tree (3, 4, ...).
			index = newParent.getIndex(curNode) + 1;
		} else if (n.equals("paste-tree-as-new")) {
			newParent = null;
		} else {
			// An unmatched action name does nothing.
			return;
		}
		
		String dataString = TUtils.getStringContentFromClipboard();
		// A clipboard without string content produces a beep and no change.
		if (dataString == null) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		
		// Creates the input string splitter.
		TStringSplitter splitter = new TStringSplitter(dataString, '\n');
		
		// Creates the tree internalizer.
		TTreeInternalizer internalizer = new TTreeInternalizer(true);
		
		// Feeds lines to the internalizer while is interrupted when an error
		// occurs.
		try {
			while (splitter.hasMoreSubstrings()) {
				// A true result from feed is handled as an error by throwing
				// TInternalizationException, which shares the catch below with any such exception
				// from end.
				if (internalizer.feed(splitter.split())) {
					throw new TInternalizationException(Tred.resources.getMessage("_TPasteTreeActor.m001"));
				}
			}
			internalizer.end();
		} catch (TInternalizationException exc) {
			
			// If nothing was parsed, the error is reported and the paste ends. Otherwise the user
			// may keep the partial trees, and any answer other than Yes ends the paste.
			if (internalizer.getTrees() == null) {
				JOptionPane.showMessageDialog
					(ed1.getFrame(),
					 Tred.resources.getMessage("_TPasteTreeActor.m003", new Object[]{exc}),
					 Tred.resources.getMessage("tred.dialog.title.default"),
					 JOptionPane.ERROR_MESSAGE);
				return;
				
			} else {
				if (JOptionPane.showConfirmDialog
					(ed1.getFrame(),
					 Tred.resources.getMessage("_TPasteTreeActor.m002", new Object[]{exc}),
					 Tred.resources.getMessage("tred.dialog.title.default"),
					 JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					return;
				}	
			}
		}
				
		// Inserts all the trees obtained from the internalizer above.
		TTreeNode[] trees = internalizer.getTrees();
		if (newParent != null) {
			// There is a focused node.
			TUndoManager um = Tred.tred.getEditor1().getUndoManager();
			// All insertions are grouped into one compound edit; finally closes it even if an
			// insertion throws, so the undo manager is never left with an open compound edit.
			um.beginCompoundEdit();
			try {
				for (int i = 0; i < trees.length; i++) {
					TTreeNode node = trees[i];
					tree.insertNode
						(node,
						 newParent,
						 index++,
						 curNode,
						 (i == trees.length - 1) ? node : null);
				}
			} finally {
				um.endCompoundEdit();
			}
			
		} else {
			// Replacing the whole tree also requires unsaved changes to be settled; on refusal the
			// parsed trees are discarded.
			if (ed1.ensureChangesSavedOrDiscarded()) {
				//There is no focused node: creates a new tree.
				TTreeNode root = null;
				// Any count other than one, including zero, goes through a new root, so zero
				// parsed trees yields a root with no children.
				if (trees.length != 1) {
					// There are two or more trees; create a dummy root node and
					// add them to it as the children.
					root = new TTreeNode();
					for (int i = 0; i < trees.length; i++) {
						TTreeNode node = trees[i];
						root.add(node);
					}
				} else {
					// There is only one tree; use it as is.
					root = trees[0];
				}
				// Re-creates the tree.
				ed1.renewTree(root);
			}
		}
	}
	
	
	/*
	 * The inner class.
	 */
	private class Act extends TAbstractAction implements TreeSelectionListener {
		/**
		 * The owning editor, cast to TEditor1; a different editor type throws ClassCastException
		 * in the constructor.
		 */
		private TEditor1 ed1;
		
		// CONSTRUCTOR
		Act(String aName, int aPriority, TAbstractEditor anEditor) {
			super(aName, aPriority);
			ed1 = (TEditor1)anEditor;
			// Only the "after" action registers for selection events, because only it depends on
			// whether the selected node is the root.
			if (aName.equals("paste-tree-after")) {
				ed1.getTree().addTreeSelectionListener(this);
			}
		}
		
		// fire
		public void fire(String aName, TActionHelper aHelper) throws Exception {
			execute(aName, aHelper);
		}
		
		// destroy
		public void destroy() {
			// Removal is limited to the same name that registered the listener, mirroring the
			// constructor.
			if (name.equals("paste-tree-after")) {
				ed1.getTree().removeTreeSelectionListener(this);
			}
			super.destroy();
		}
		
		// valueChanged: only called for paste-tree-after
		public void valueChanged(TreeSelectionEvent aTreeSelectionEvent) {
			// The last component of the event's path is taken as the selected node; a root
			// selection disables the menu entry for this action's name.
			TTreeNode selectedNode = (TTreeNode)aTreeSelectionEvent.getPath().getLastPathComponent();
			ed1.getMenuManager().setEnabled(name, ! selectedNode.isRoot()); // disabled for root node
		}
	}
	
}

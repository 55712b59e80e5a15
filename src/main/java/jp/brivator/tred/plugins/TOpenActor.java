/*
 * Supplies the "open" and "read-tree" actions, both of which pick a file through the chooser built
 * in showDialog1. For "open", after unsaved changes are settled, the chosen file and the state of
 * a hierarchy-adjustment checkbox go to the file manager's load. For "read-tree", radio buttons
 * choose whether the file's tree goes in as the first child of the current node or as the sibling
 * right after it; the file manager reads it into a TLoadingBag and the tree inserts it. Act.fire
 * hands off to execute, which branches on the action name held in the helper's context.
 */
package jp.brivator.tred.plugins;

import java.awt.Toolkit;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.filechooser.FileFilter;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TEditor1;
import jp.brivator.tred.TLoadingBag;
import jp.brivator.tred.TPluginLoader;
import jp.brivator.tred.TTree;
import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.Tred;

/**
 * This class is an action factory. The action has the ability to open and load
 * a tree data from a file which can be written in one of various formats.
 * <p>
 * The following actions are provided:
 * <blockquote>
 * 	<table>
 *  <tr><td><code>open</code>          <td> : <td> Opens and loads a tree data from a file.
 *  <tr><td><code>read-tree</code>     <td> : <td> Reads a tree data from a file and inserts the contents to the current focused node.
 *  </table>
 * </blockquote>
 */
public class TOpenActor implements TActionFactory {
	
	/**
	 * Creates an action object. One of the supported actions ("open" and 
	 * "read-tree") must be specified as a parameter.
	 * @param aName the name of the action
	 * @param anEditor the owning editor
	 * @return an action object
	 */
	public TAction createAction(String aName, TAbstractEditor anEditor) {
		TAction action = null;
		
		// This method can correctly create actions only for the specified actions.
		if (aName.equals("open") ||
			aName.equals("read-tree")) {
			action = new Act(aName, TAction.NORMAL_MENU_ITEM_TYPE);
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
		String n = aHelper.getContext().getAction().getName();
		if (n.equals("open")) { // "open"

			// This check comes before any dialog, so a refusal ends the action without asking for
			// a file.
			if (!ed1.ensureChangesSavedOrDiscarded()) {
				return;
			}
			
			boolean hierarchyAdjustmentNeeded = false;
			
			// The checkbox serves both as the chooser's accessory and as the source of the flag
			// read after the dialog closes.
			JCheckBox adjustCheck =
				new JCheckBox(Tred.resources.getMessage("_TOpenActor.d001.m001"));
			
			// Shows a dialog and obtains the filename and a flag to modify the 
			// hierarchy of indentations. Do nothing if the user cancels.
			File selectedFile = showDialog1(adjustCheck);
			if (selectedFile == null) {
				return;
			} else {
				// The flag is read only once a file has been approved, so cancelling never reaches
				// load.
				hierarchyAdjustmentNeeded = adjustCheck.isSelected();
			}
			
			// Executes load().
			ed1.getFileManager().load(selectedFile, hierarchyAdjustmentNeeded);
			
		} else if (n.equals("read-tree")) { // "read-tree"
			
			// The current node is captured before the dialog and later serves either as the new
			// parent or as the anchor for sibling placement.
			TTreeNode curNode = tree.getCurrentNode();
			JPanel accessory = new JPanel();
			accessory.setLayout(new BoxLayout(accessory, BoxLayout.Y_AXIS));
			final String M1 = Tred.resources.getMessage("_TOpenActor.d001.m002");
			final String M2 = Tred.resources.getMessage("_TOpenActor.d001.m003");
			// The child button starts selected, so when the sibling button is disabled at the
			// root, child placement is the only choice.
			AbstractButton asChildRadioButton = new JRadioButton(M1, true);
			AbstractButton asSiblingRadioButton = new JRadioButton(M2);
			// The root node has no parent, so no sibling can be inserted.
			asSiblingRadioButton.setEnabled(curNode != tree.getRootNode());
			// The ButtonGroup keeps exactly one of the two placements selected, which the
			// isSelected test below relies on.
			ButtonGroup group = new ButtonGroup();
			group.add(asChildRadioButton);
			group.add(asSiblingRadioButton);
			accessory.add(asChildRadioButton);
			accessory.add(asSiblingRadioButton);
			
			// Shows a dialog and obtains the filename synchronously.
			// Do nothing if the user cancels.
			File selectedFile = showDialog1(accessory);
			if (selectedFile == null) {
				return;
			}
			
			// Reads a document from the file.
			TLoadingBag bag = ed1.getFileManager().readDocument(selectedFile);
			// A null bag ends the action with the tree unchanged.
			if (bag == null) {
				return;
			}
			
			TTreeNode newParent;
			int index;
			// Example: if the current node sits at index 2 under its parent, the sibling choice
			// inserts under that parent at index 3, right after it, while the child choice inserts
			// at index 0, ahead of any existing children.
			if (asChildRadioButton.isSelected()) {
				newParent = curNode;
				index = 0;
			} else {
				newParent = (TTreeNode)curNode.getParent();
				index = newParent.getIndex(curNode) + 1;
			}
			
			TTreeNode newTree = bag.getTree();
			
			// The current node and the new tree fill the fourth and fifth arguments, the same
			// positions TPasteTreeActor fills with the current node and the last tree it inserts.
			tree.insertNode(newTree, newParent, index, curNode, newTree);
		}
	}
	
	
	/**
	 * Builds a chooser opened at the editor's current directory and adds the file filter from each
	 * file-filter loader (kind 11) whose load returns non-null. It then attaches the caller's
	 * accessory and shows the dialog modally over the editor frame. Returns null when the dialog
	 * is not approved, and also returns null, with a beep, when approval comes without a
	 * selection; both callers treat null as a cancel.
	 */
	private File showDialog1(JComponent anAccessory) {
		TEditor1 ed1 = Tred.tred.getEditor1();
		JFileChooser jfc = new JFileChooser(ed1.getCurrentDirectory());
		
		TPluginLoader[] oaLoaders =
			Tred.tred.getPluginManager().getLoaders(11);
		if (oaLoaders != null) {
			for (int i = 0; i < oaLoaders.length; i++) {
				// Each loader's loaded object is cast to FileFilter, so a loader yielding any
				// other type throws ClassCastException here.
				FileFilter ff = (FileFilter)oaLoaders[i].load(ed1.getFrame());
				if (ff != null) {
					jfc.addChoosableFileFilter(ff);
				}
			}
		}
		
		jfc.setAccessory(anAccessory);
		// Any result other than APPROVE_OPTION, such as cancel, window close or an error, yields
		// null.
		if (jfc.showOpenDialog
				(ed1.getFrame()) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File selectedFile = jfc.getSelectedFile();
		if (selectedFile == null) {
			Toolkit.getDefaultToolkit().beep();
		}
		return selectedFile;
	}
	
	/*
	 * The inner class.
	 */
	private class Act extends TAbstractAction {
		Act(String aName, int aPriority) {
			super(aName, aPriority);
		}
		public void fire(String aName, TActionHelper aHelper) throws Exception {
			execute(aName, aHelper);
		}
	}
	
}

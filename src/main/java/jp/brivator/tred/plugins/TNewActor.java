/*
 * Supplies the single "new" action, which replaces the main editor's tree with a renewed one.
 * Act.fire hands off to execute, which first lets the editor settle any unsaved changes and gives
 * up if they are neither saved nor discarded, then renews the tree and puts focus in the title
 * field.
 */
package jp.brivator.tred.plugins;

import javax.swing.text.JTextComponent;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TEditor1;
import jp.brivator.tred.Tred;

/**
 * This class is an action factory. The action has the ability to create a new
 * tree with a single empty node.
 * <p>
 * The following actions are provided:
 * <blockquote>
 * 	<table>
 *  <tr><td><code>new</code>     <td> : <td> Creates a new tree.
 *  </table>
 * </blockquote>
 */
public class TNewActor implements TActionFactory {
	
	/**
	 * Creates an action object. The "new" action must be specified as a 
	 * parameter.
	 * @param aName the name of the action
	 * @param anEditor the owning editor
	 * @return an action object
	 */
	public TAction createAction(String aName, TAbstractEditor anEditor) {
		TAction action = null;
		
		// Only the exact name "new" is accepted; anything else throws IllegalArgumentException.
		if (aName.equals("new")) {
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
		ed1.getTree();
		// A false result leaves the current tree and its unsaved changes untouched.
		if (!ed1.ensureChangesSavedOrDiscarded()) {
			return;
		}
		ed1.renewTree();
		// Focus is requested only after renewTree, so it goes to the title field of the renewed
		// tree.
		JTextComponent tv = ed1.getTextTitle();
		tv.requestFocus();
	}
	
	
	/*
	 * The inner class.
	 */
	private class Act extends TAbstractAction {
		Act(String aFileName, int aPriority) {
			super(aFileName, aPriority);
		}
		public void fire(String aName, TActionHelper aHelper) throws Exception {
			execute(aName, aHelper);
		}
	}

}

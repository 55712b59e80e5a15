/*
 * Supplies actions that move keyboard focus to the tree, title or body component of the main
 * editor. createAction accepts only the three focus names and wraps each in an Act, whose fire
 * hands off to execute. execute does not branch on its own name parameter; it reads the name back
 * from the action held in the helper's context and calls requestFocus on the matching component of
 * Tred.tred.getEditor1().
 */
package jp.brivator.tred.plugins;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TEditor1;
import jp.brivator.tred.Tred;

/**
 * This class is an action factory. The action has the ability to move the 
 * input focus to one of the three stable components, i.e. the tree, the title 
 * and the body.
 * <p>
 * The following actions are provided:
 * <blockquote>
 * 	<table>
 *  <tr><td><code>move-focus-to-tree</code>     <td> : <td> Moves the focus to the tree.
 *  <tr><td><code>move-focus-to-title</code>    <td> : <td> Moves the focus to the title pane.
 *  <tr><td><code>move-focus-to-body</code>     <td> : <td> Moves the focus to the body pane.
 *  </table>
 * </blockquote>
 */
public class TMoveFocusActor implements TActionFactory {
	
	/**
	 * Creates an action object. The name of one of the supported
	 * actions ('move-focus-to-tree', 'move-focus-to-title' and 
	 * 'move-focus-to-body') must be specified as a parameter.
	 * @param aName the name of the action
	 * @param anEditor the owning editor
	 * @return an action object
	 */
	public TAction createAction(String aName, TAbstractEditor anEditor) {
		TAction action = null;
		
		// The comparison is exact and case-sensitive, so any other name is rejected with
		// IllegalArgumentException, and a null name throws NullPointerException from equals.
		if (aName.equals("move-focus-to-tree") ||
            aName.equals("move-focus-to-title") ||
            aName.equals("move-focus-to-body")) {
			// All three actions share one Act class and the normal menu item type; they differ only
			// by the name they carry.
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
		// The branch comes from the name stored on the context's action, not from aName; a name
		// matching none of the three falls through and does nothing.
		String n = aHelper.getContext().getAction().getName();
		if (n.equals("move-focus-to-tree")) {
			ed1.getTree().requestFocus();
		} else if (n.equals("move-focus-to-title")) {
			ed1.getTextTitle().requestFocus();
		} else if (n.equals("move-focus-to-body")) {
			ed1.getTextBody().requestFocus();
		}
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

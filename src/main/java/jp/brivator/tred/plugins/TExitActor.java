/*
 * Provides the "exit" action. When fired, it asks the main editor to save or discard unsaved
 * changes and terminates the application only when that step returns true.
 */
package jp.brivator.tred.plugins;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.Tred;

/**
 * {@link TActionFactory}用のクラス。
 * 「終了」動作。
 */
public class TExitActor implements TActionFactory {

	/**
	 * アクションを生成する。
	 * @param action アクション名。
	 */
	public TAction createAction(String action, TAbstractEditor ed) {
		TAction a = null;
		// Only "exit" is accepted; any other name throws IllegalArgumentException.
		if (action.equals("exit")) {		
			a = new Act(action, TAction.NORMAL_MENU_ITEM_TYPE);
		} else {
			throw new IllegalArgumentException();
		}
		return a;
	}

	/**
	 * アクションの本体。
	 * @param action なにがおこったか示すアクション名。
	 * @param helper 実行している処理を表す {@link TActionHelper}。
	 */
	private void execute(String action, TActionHelper helper) {
		// まずは変更を保存しなくてよいかきいてみる。
		if (!Tred.tred.getEditor1().ensureChangesSavedOrDiscarded()) {
			return;
		}
		
		Tred.tred.terminate();
	}
	
	/**
	 * 実行可否を決定する内部クラス。
	 */
	private class Act extends TAbstractAction {
		Act(String name, int type) {
			super(name, type);
		}
		public void fire(String action, TActionHelper helper) throws Exception {
			execute(action, helper);
		}
	}
}

/*
 * Builds the "split-into-child" and "split-into-sibling" actions, which move part of the current
 * node's body text into a new node. createAction checks the name and wraps it in the inner Act,
 * whose fire calls execute. execute reads the caret selection and inserts an empty node, either as
 * the first child of the current node or directly after it under the same parent. It then moves
 * the selected text into that node, or the text from the caret to the end when nothing is
 * selected, all inside one compound undo edit. The sibling action also listens to tree selection
 * so that its menu entry is disabled while the root is current.
 */
package jp.brivator.tred.plugins;

import java.awt.Toolkit;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;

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

/*!
 * @brief ノードの一部を分離する動作を提供します。
 */
public class TSplitNodeActor implements TActionFactory, TConsts {
	/*!
	 * @brief ノードの一部を分離する動作を創ります。
	 *
	 * @param[in] actionName
	 *  動作名です。
	 *  "split-into-child" か "split-into-sibling" を指定します。
	 * @param[in] ed
	 *  動作を実行する ::TEditor です。
	 * @return
	 *  ::TAction です。
	 */
	public TAction createAction(String actionName, TAbstractEditor ed) {
		// Only these two names are accepted; any other name throws IllegalArgumentException
		// instead of returning an action.
		if (!actionName.equals("split-into-child") &&
		    !actionName.equals("split-into-sibling")) {
			throw new IllegalArgumentException();  //>>> premature return <<<
		}

		return new Act(actionName, TAction.NORMAL_MENU_ITEM_TYPE, ed);
	}

	/*!
	 * @brief ノードの一部を分離する動作を実行します。
	 *
	 * @param[in] actionName
	 *  動作名です。
	 * @param[in] helper
	 *  プラグインリソース群です。
	 */
	private void execute(String actionName, TActionHelper helper) {
		TEditor1 ed = Tred.tred.getEditor1();
		TTree tree = ed.getTree();
		TTreeNode current = tree.getCurrentNode();
		// parent starts as the current node and idx as 0, so split-into-child puts the new node at
		// the head of the current node's children.
		TTreeNode parent = current;
		TTreeNode child = new TTreeNode();
		int idx = 0;

		// 本文テキスト中の選択範囲を保存しておきます。
		Caret caret = ed.getTextBody().getCaret();
		// The mark is the selection anchor and the dot is the caret, so start is greater than end
		// when the user selected backwards.
		int start = caret.getMark();
		int end = caret.getDot();

		// The branch is chosen by the action name held in the context, not by the actionName
		// argument.
		String name = helper.getContext().getAction().getName();
		if (name.equals("split-into-child")) {
			// 子ノードの先頭に挿入します。
		} else if (name.equals("split-into-sibling")) {
			// For a sibling, the new node goes right after the current one: a current node at
			// index 2 under its parent gives idx 3.
			parent = (TTreeNode) current.getParent();
			// このノードのルートノードでの分離は認めません。
			if (parent == null) {
				// The root has no parent to hold a sibling, so the action only beeps.
				Toolkit.getDefaultToolkit().beep();
				return;  //>>> premature return <<<
			}
			idx = 1 + parent.getIndex(current);
		} else {
			return;
		}

		// ここから下は異常事態にだけ例外を投げます。
		TUndoManager1 umgr = ed.getUndoManager1();
		// The compound edit opens before the node insertion so that the insertion and the text
		// move are undone together; the finally block at the end always restores the foreground
		// flag and closes it.
		umgr.beginCompoundEdit();  // 複合 Edit の開始を通知します。
		umgr.setForeground(false);

		try {
			// 子ノードの挿入
			tree.insertNode(child, parent, idx, current, child);

			// 選択範囲を開始位置と長さに変換します。
			AbstractDocument sourceBody = current.getBodyDocument();
			AbstractDocument destBody = child.getBodyDocument();
			int startIdx;
			int len;
			if (start < end) {
				startIdx = start;
				len = end - start;
			} else if (start == end) {
				startIdx = start;
				// With an empty selection the rest of the body moves: body length 10 and caret 4
				// give startIdx 4 and len 6.
				len = sourceBody.getLength() - end;
			} else {
				// A backward selection with mark 8 and dot 3 gives startIdx 3 and len 5.
				startIdx = end;
				len = start - end;
			}

			// 選択範囲文字列の切り出し
			destBody.insertString(0, sourceBody.getText(startIdx, len), null);
			sourceBody.remove(startIdx, len);

			// 本文バッファとの同期をとります。
			current.synchronize();
			child.synchronize();

			ed.getTextTitle().requestFocus();
		} catch (BadLocationException ble) {
			// A BadLocationException here is treated as an internal assertion failure rather than
			// a user error.
			Tred.tred.abort(
				"Assertion Error: Moving content failed. - " + ble.toString(),
				true, ASSERTION_ERROR_EXIT);
		} finally {
			umgr.setForeground(true);
			umgr.endCompoundEdit();  // 複合 Edit の終了を通知します。
		}
	}

	/*!
	 * @brief ノードの一部を分離する動作を表します。
	 */
	private class Act extends TAbstractAction implements TreeSelectionListener {
		private TEditor1 ed1;  ///< 動作を実行する Tred.TEditor1 です。

		/*!
		 * @brief ::TAction を生成します。
		 *
		 * @pre
		 *  @a ed は ::TEditor1 です。
		 *
		 * @param[in] name
		 *  動作名です。
		 * @param[in] type
		 *  動作の発動元(ツールバー、メニューバーなど)を表わします。
		 * @param[in] ed
		 *  動作を実行する ::TEditor です。
		 */
		Act(String name, int type, TAbstractEditor ed) {
			super(name, type);
			// The cast requires ed to be a TEditor1; any other editor type throws
			// ClassCastException here.
			this.ed1 = (TEditor1) ed;  // キャストがうまくいくことを assert すること
			if (name.equals("split-into-sibling")) {
				// Only the sibling action depends on whether the current node is the root, so only
				// it registers for selection changes.
				ed1.getTree().addTreeSelectionListener(this);
			}
		}

		/*!
		 * @brief 動作を実行します。
		 *
		 * @param[in] name
		 *  動作名です。
		 * @param[in] helper
		 *  プラグインリソース群です。
		 */
		public void fire(String name, TActionHelper helper) throws Exception {
			TSplitNodeActor.this.execute(name, helper);
		}

		/*!
		 * @brief 動作を破棄します。
		 */
		public void destroy() {
			// Removes the listener under the same condition that added it in the constructor, so
			// registration and removal stay paired.
			if (name.equals("split-into-sibling")) {
				ed1.getTree().removeTreeSelectionListener(this);
			}
			super.destroy();
		}

		/*!
		 * @brief ツリーの選択が変わったときの動作です。
		 *
		 * @param[in] event
		 *  ツリーでノードが選択されたときに通知される ::TreeSelectionEvent です。
		 */
		public void valueChanged(TreeSelectionEvent event) {
			// 選択されたノード
			TTreeNode node
				= (TTreeNode) event.getPath().getLastPathComponent();

			// メニューを制御します。
			ed1.getMenuManager().setEnabled(name,
					(node.isRoot())
						? false   // ルートノードのカレントでは disable
						: true);  // それ以外は enable
		}
	}
}

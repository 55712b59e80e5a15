/*
 * Implements "titlize", which moves the first line of the current node's body into its title, and
 * "detitlize", which moves the title back as a new first body line. Both run on the current node
 * of the main editor's tree. Each change is wrapped in one compound undo edit and followed by
 * synchronizing the node. As a tree selection listener, the class enables each menu entry only
 * when its source text is non-empty, which matches the beep guards in execute. Act holds only the
 * name and type, and its fire forwards to execute.
 */
package jp.brivator.tred.plugins;

import java.awt.Toolkit;

import javax.swing.JOptionPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TEditor1;
import jp.brivator.tred.TMenuManager;
import jp.brivator.tred.TStringSplitter;
import jp.brivator.tred.TTree;
import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.TUndoManager;
import jp.brivator.tred.Tred;

/*!
 * @brief ノードの本文の先頭行をノードタイトルに移動する機能を提供します。
 */
public class TTitlizeActor implements TActionFactory, TreeSelectionListener {
	/*!
	 * @brief ノードのタイトル生成を行う動作を創ります。
	 *
	 * @param[in] actionName
	 *  動作名です。
	 *  "titlize" か "detitlize" を指定します。
	 * @param[in] ed
	 *  動作を実行する ::TEditor です。
	 * @return
	 *  ::TAction です。
	 */
	public TAction createAction(String actionName, TAbstractEditor ed) {
		// Only "titlize" and "detitlize" are accepted; any other name throws
		// IllegalArgumentException.
		if (!actionName.equals("titlize") && !actionName.equals("detitlize")) {
			throw new IllegalArgumentException();  //>>> premature return <<<
		}

		return new Act(actionName, TAction.NORMAL_MENU_ITEM_TYPE);
	}

	/*!
	 * @brief ノードのタイトル生成を行う動作を実行します。
	 *
	 * @param[in] actionName
	 *  動作名です。
	 * @param[in] helper
	 *  プラグインリソース群です。
	 */
	private void execute(String actionName, TActionHelper helper) {
		// 操作対象を先に取得しておきます。
		TEditor1 ed = Tred.tred.getEditor1();
		TTree tree = ed.getTree();
		// The current node and its title and body documents are fetched once, before any dialog
		// can change the selection.
		TTreeNode node = tree.getCurrentNode();

		// 関係するドキュメントをつかまえておきます。
		AbstractDocument title = node.getTitleDocument();
		AbstractDocument body = node.getBodyDocument();

		// The branch is chosen by the action name held in the context.
		String name = helper.getContext().getAction().getName();
		if (name.equals("titlize")) {
			int bodyLen = body.getLength();
			// An empty body has no first line to move, so the action only beeps.
			if (bodyLen == 0) {  // bodyLen == 0 は空テキスト
				Toolkit.getDefaultToolkit().beep();
				return;  //>>> premature return <<<
			}
			// タイトルにすでに文字列があればダイアログで確認します。
			if (title.getLength() > 0) {
				// Overwriting a non-empty title needs confirmation; any answer other than OK,
				// including closing the dialog, leaves the node untouched before any undo edit has
				// begun.
				if (JOptionPane.showConfirmDialog(ed.getFrame(),
					Tred.resources.getMessage("_TTitlizeActor.m001"),
							Tred.resources.getMessage("tred.dialog.title.default"),
								JOptionPane.OK_CANCEL_OPTION,
									JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION) {
						return;  //>>> premature return <<<
				}
			}
			// Removing the body line and replacing the title form one compound edit, so a single
			// undo restores both.
			TUndoManager mgr = ed.getUndoManager();
			mgr.beginCompoundEdit();
			// For body "ab\ncd" (length 5), the first line "ab" is shorter than 5, so 3 characters
			// including the newline are removed, leaving "cd"; a body without a newline is removed
			// whole.
			try {
				// 本文の先頭行を切り出します。
				String bodyFirstLine = new TStringSplitter(body.getText(0, bodyLen), '\n')
						.split();
				// 切り出した文字列の文字数が本文の文字数より少ないとき
				// (つまり本文に改行が含まれていたとき)
				if (bodyFirstLine.length() < bodyLen) {
					// 本文の一行目を削除します。
					body.remove(0, bodyFirstLine.length() + 1);
				} else {
					// 本文全部を削除します。
					body.remove(0, bodyLen);
				}
				// タイトルを更新します。
				title.remove(0, title.getLength());
				// The old title is cleared first, so the first line replaces it rather than being
				// added to it.
				title.insertString(0, bodyFirstLine, null);
			} catch (BadLocationException ignore) {
			} finally {
				// The edit is closed in finally even if a BadLocationException was swallowed.
				mgr.endCompoundEdit();
			}
			// 本文バッファとの同期をとります。
			node.synchronize();
		} else if (name.equals("detitlize")) {
			// An empty title has nothing to move back, so the action only beeps.
			int titleLen = title.getLength();
			if (titleLen == 0) {  // titleLen == 0 は空テキスト
				Toolkit.getDefaultToolkit().beep();
				return;  //>>> premature return <<<
			}
			// The whole title plus a newline is placed at the body's start: title "Intro" and body
			// "text" become body "Intro\ntext" with an empty title.
			TUndoManager mgr = ed.getUndoManager();
			mgr.beginCompoundEdit();
			try {
				// タイトルテキストを全て取得します。
				String titleStr = title.getText(0, titleLen);
				// タイトルを削除します。
				title.remove(0, titleLen);
				// 本文先頭に文字列を挿入します。
				body.insertString(0, titleStr + '\n', null);
			} catch (BadLocationException ignore) {
			} finally {
				mgr.endCompoundEdit();
			}
			// 本文バッファとの同期をとります。
			node.synchronize();
		}
	}

	/*!
	 * @brief ツリーの選択が変わったときの動作です。
	 *
	 * @param[in] event
	 *  ツリーでノードが選択されたときに通知される ::TreeSelectionEvent です。
	 */
	public void valueChanged(TreeSelectionEvent event) {
		// カレントノードのタイトルと本文を調べます。
		TEditor1 ed1 = Tred.tred.getEditor1();
		// The current node is read from the tree rather than from the event path.
		TTree tree = ed1.getTree();
		TTreeNode node = tree.getCurrentNode();
		AbstractDocument title = node.getTitleDocument();
		AbstractDocument body = node.getBodyDocument();

		// メニューを制御します。
		TMenuManager mgr = ed1.getMenuManager();
		// These checks mirror the length guards in execute, so an enabled entry never hits the
		// beep branch.
		mgr.setEnabled("titlize", body.getLength() > 0);
		mgr.setEnabled("detitlize", title.getLength() > 0);
	}

	/*!
	 * @brief ノードのタイトル生成を行う動作を表します。
	 */
	private class Act extends TAbstractAction {
		/*!
		 * @brief ::TAction を生成します。
		 *
		 * @param[in] name
		 *  動作名です。
		 * @param[in] type
		 *  動作の発動元(ツールバー、メニューバーなど)を表わします。
		 */
		Act(String name, int type) {
			super(name, type);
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
			TTitlizeActor.this.execute(name, helper);
		}
	}
}

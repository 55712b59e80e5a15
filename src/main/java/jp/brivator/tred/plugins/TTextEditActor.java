/*
 * Provides select-all, copy, cut and paste actions that work on whichever text component of the
 * editor currently has focus. createAction checks the name and creates an inner Act; fire forwards
 * to execute, which finds the focused text component and calls the matching JTextComponent method.
 * Each Act registers itself as a focus listener on the editor when it is built and unregisters in
 * destroy. On every focus gain, each registered Act enables or disables all four menu entries
 * together, depending on whether any text component has focus.
 */
package jp.brivator.tred.plugins;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.JTextComponent;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionContext;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TMenuManager;

/*!
 * @brief テキスト編集操作をフレームワークから独立させる基本動作群
 *
 * <dl>
 * <dt>select-all</dt>
 * <dd>フォーカスのあるテキスト領域の全てを選択します</dd>
 * <dt>copy</dt>
 * <dd>選択中の領域をクリップボードにコピーします</dd>
 * <dt>cut</dt>
 * <dd>選択中の領域をクリップボードに切り取ります</dd>
 * <dt>paste</dt>
 * <dd>クリップボード上の内容をカレント位置に挿入します</dd>
 * </dl>
 */
public class TTextEditActor implements TActionFactory {
	/*!
	 * @brief 基本動作を生成します。
	 *
	 * @param[in] actionName
	 *  動作名です。"select-all", "copy", "cut", "paste" の
	 *  いずれかです。
	 * @param[in] ed
	 *  動作を実行する ::TEditor です。
	 * @return
	 *  ::TAction です。
	 */
	public TAction createAction(String actionName, TAbstractEditor ed) {
		// Any name other than these four throws IllegalArgumentException.
		if (!actionName.equals("select-all")
				&& !actionName.equals("copy")
					&& !actionName.equals("cut")
						&& !actionName.equals("paste")) {
			throw new IllegalArgumentException();  //>>> premature return <<<
		}

		return new Act(actionName, TAction.NORMAL_MENU_ITEM_TYPE, ed);
	}

	/*!
	 * @brief 動作を実行します。
	 *
	 * @param[in] actionName
	 *  動作名です。
	 * @param[in] helper
	 *  プラグインリソース群です。
	 */
	private void execute(String actionName, TActionHelper helper) {
		TActionContext cxt = helper.getContext();

		// With no focused text component, the action does nothing and gives no beep.
		JTextComponent c = cxt.getEditor().getFocusedTextComponent();
		if (c == null) {
			return;  //>>> premature return <<<
		}

		// The method dispatches on the action name from the context; a name that matches none of
		// the four branches does nothing.
		String name = cxt.getAction().getName();
		if (name.equals("select-all")) {
			c.selectAll();
		} else if (name.equals("copy")) {
			c.copy();
		} else if (name.equals("cut")) {
			c.cut();
		} else if (name.equals("paste")) {
			c.paste();
		}
	}

	/*!
	 * @brief テキスト編集の動作を表します。
	 */
	private class Act extends TAbstractAction implements FocusListener {
		private TAbstractEditor editor;  ///< 動作を実行する ::TAbstractEditor です。

		/*!
		 * @brief ::TAction を生成します。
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
			this.editor = ed;
			// Every Act, one per action name, adds itself as a listener, so one focus gain can run
			// focusGained once for each created action.
			ed.addFocusListener(this);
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
			TTextEditActor.this.execute(name, helper);
		}

		/*!
		 * @brief 動作を破棄します。
		 */
		public void destroy() {
			// Removes the listener added in the constructor, so a destroyed action no longer
			// switches menu entries.
			editor.removeFocusListener(this);
			super.destroy();
		}

		/*!
		 * @brief フォーカスを取得したときの動作です。
		 *
		 * @param[in] e
		 *  フォーカスを取得したことを通知する ::FocusEvent です。
		 */
		public void focusGained(FocusEvent e) {
			// まず has-focus を調べます。
			boolean hasFocus = (editor.getFocusedTextComponent() != null);

			// メニューを制御します。
			TMenuManager mgr = editor.getMenuManager();
			// All four entries share one flag, so they are always enabled or disabled together.
			mgr.setEnabled("select-all", hasFocus);
			mgr.setEnabled("copy", hasFocus);
			mgr.setEnabled("cut", hasFocus);
			mgr.setEnabled("paste", hasFocus);
		}

		/*!
		 * @brief フォーカスを失ったときの動作です。
		 *
		 * @param[in] e
		 *  フォーカスを失ったことを通知する ::FocusEvent です。
		 */
		public void focusLost(FocusEvent e) {  // 何もしない
		}
	}
}

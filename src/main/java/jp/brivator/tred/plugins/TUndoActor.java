/*
 * Supplies the "undo" and "redo" actions, which call the editor's undo manager and keep their menu
 * entries in step with it. createAction builds an Act that registers itself as an undo-state
 * listener on the editor's manager. Each state change pushes the matching can-undo or can-redo
 * flag into the menu manager, and firing the action routes back to execute. destroy must be called
 * to unregister the listener.
 */
package jp.brivator.tred.plugins;

import java.awt.Toolkit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionContext;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TMenuManager;
import jp.brivator.tred.TUndoStateEvent;
import jp.brivator.tred.TUndoStateListener;

/**
 取り消しと再実行を行うTActionFactory。
 <p/>このプラグインは以下の名前のアクションを提供する。
 <ul>
 <li>"undo"- 「取り消し」操作を行う
 <li>"redo"- 「再実行」操作を行う
 </ul>
 */
public class TUndoActor implements TActionFactory {
    public TAction createAction(String actionName, TAbstractEditor editor) {
        // Only these two names are accepted and any other throws, which is why Act can treat every
        // name that is not "undo" as "redo".
        if (!(actionName.equals("undo") || actionName.equals("redo")))
            throw new IllegalArgumentException();
        return new Act(actionName, TAction.NORMAL_MENU_ITEM_TYPE, editor);
    }

    /**
     * The operation is chosen from the action in the helper's context, not from the actionName
     * argument. When the manager has nothing to undo or redo, the Swing exception becomes a beep
     * and the method returns quietly.
     */
    private void execute(String actionName, TActionHelper helper) {
        TActionContext actctx = helper.getContext();
        TAbstractEditor editor = actctx.getEditor();
        String incomingAction = actctx.getAction().getName();
        if (incomingAction.equals("undo")) {
            try {
                editor.getUndoManager().undo();
            } catch (CannotUndoException e) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
        } else if (incomingAction.equals("redo")) {
            try {
                editor.getUndoManager().redo();
            } catch (CannotRedoException e) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
        }
    }

    // TAction
    private class Act extends TAbstractAction implements TUndoStateListener {
        private TAbstractEditor editor;

        Act(String name, int type, TAbstractEditor editor) {
            super(name, type);
            this.editor = editor;
            // Registration happens in the constructor, so every Act made by createAction stays
            // attached to the manager until destroy removes it.
            editor.getUndoManager().addUndoStateListener(this);
        }

        public boolean isEnabled() {
            UndoManager undoManager = editor.getUndoManager();
            if (name.equals("undo")) {
                return undoManager.canUndo();
            } else {
                return undoManager.canRedo();
            }
        }

        public void fire(String actionName, TActionHelper helper) throws Exception {
            TUndoActor.this.execute(actionName, helper);
        }

        public void destroy() {
            editor.getUndoManager().removeUndoStateListener(this);
        }

        /**
         * Only the menu entry with this action's own name is updated, so the undo and redo entries
         * each rely on their own Act being registered.
         */
        public void undoStateChanged(TUndoStateEvent evt) {
            UndoManager undoManager = editor.getUndoManager();
            TMenuManager menuManager = editor.getMenuManager();
            if (name.equals("undo")) {
                menuManager.setEnabled("undo", undoManager.canUndo());
            } else {
                menuManager.setEnabled("redo", undoManager.canRedo());
            }
        }
    }
}

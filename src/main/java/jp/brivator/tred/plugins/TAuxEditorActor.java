/*
 * Supplies three editor actions: opening the secondary editor on the primary tree's current node,
 * opening the work buffer frame, and swapping the two editors. Act1 and Act2 only delegate to the
 * global Tred instance when fired. Act3 registers itself as a window listener on the secondary
 * editor in its constructor and removes itself in destroy. While registered, it enables the
 * swap-editors menu entry when that window opens and disables it when the window closes. isEnabled
 * also requires the secondary editor's frame to exist and be visible.
 */
package jp.brivator.tred.plugins;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TEditor1;
import jp.brivator.tred.Tred;

public class TAuxEditorActor implements TActionFactory {
    public TAction createAction(String name, TAbstractEditor editor) {
        TAction act = null;
        // Each name maps to one Act class as a normal menu item; an unknown name throws
        // IllegalArgumentException.
        if (name.equals("open-secondary-editor")) {
            act = new Act1(name, TAction.NORMAL_MENU_ITEM_TYPE);
        } else if (name.equals("open-buffer")) {
            act = new Act2(name, TAction.NORMAL_MENU_ITEM_TYPE);
        } else if (name.equals("swap-editors")) {
            act = new Act3(name, TAction.NORMAL_MENU_ITEM_TYPE, editor);
        } else {
            throw new IllegalArgumentException();
        }
        return act;
    }

    private class Act1 extends TAbstractAction {
        Act1(String name, int type) {
            super(name, type);
        }

	public void fire(String name, TActionHelper helper) throws Exception {
            TEditor1 e1 = Tred.tred.getEditor1();
            // The secondary editor is opened on whatever node is current in the primary tree when
            // the action fires.
            e1.getEditor2().openEditor2(e1.getTree().getCurrentNode());
	}
    }

    private class Act2 extends TAbstractAction {
        Act2(String name, int type) {
            super(name, type);
        }

	public void fire(String name, TActionHelper helper) throws Exception {
            Tred.tred.getWorkBuffer().openFrame();
	}
    }

    private class Act3 extends TAbstractAction implements WindowListener {
        /**
         * The editor whose menu manager toggles swap-editors; it can be either editor that the
         * action was created for.
         */
        private TAbstractEditor editor;

        Act3(String name, int type, TAbstractEditor editor) {
            super(name, type);
            this.editor = editor;
            // Registration happens at construction, so each Act3 created adds another listener
            // until its destroy runs.
            Tred.tred.getEditor1().getEditor2().addWindowListener(this);
        }

        public boolean isEnabled() {
            TEditor1 e1 = Tred.tred.getEditor1();
            Component frame = e1.getEditor2().getFrame();
            // A null frame means the secondary editor has not been created, so swapping is
            // disabled.
            return frame != null && frame.isVisible();
        }

	public void fire(String name, TActionHelper helper) throws Exception {
            TEditor1 e1 = Tred.tred.getEditor1();
            e1.getEditor2().swapEditors();
	}

        public void destroy() {
            Tred.tred.getEditor1().getEditor2().removeWindowListener(this);
        }

        /* window listener */
        public void windowActivated(WindowEvent e) { }
        public void windowDeactivated(WindowEvent e) { }
        public void windowOpened(WindowEvent e) {
            // Opening the secondary window enables swapping in this Act3's own editor menu.
            editor.getMenuManager().setEnabled("swap-editors", true);
        }
        public void windowClosing(WindowEvent e) { }
        public void windowClosed(WindowEvent e) {
            // Only windowClosed disables the entry; windowClosing is left empty, so the entry
            // stays enabled until the window has actually closed.
            editor.getMenuManager().setEnabled("swap-editors", false);
        }
        public void windowIconified(WindowEvent e) { }
        public void windowDeiconified(WindowEvent e) { }
    }

}

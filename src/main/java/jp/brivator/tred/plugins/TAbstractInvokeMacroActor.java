/*
 * Supplies two actions that run a macro on the focused text: an initial invocation and a next
 * invocation, whose names subclasses provide. The initial one asks the user for a plugin loader,
 * loads input with it and passes that input to performMacro inside one compound undo edit.
 * Optionally the loader, a description and the returned cookie are then stored in one of 26 marks
 * named 'a' to 'z'. The next one asks for a stored mark, loads input again, passes it with the
 * mark's cookie to performMacroNext and stores the new cookie. Storing the first mark enables the
 * next action.
 */
package jp.brivator.tred.plugins;

import java.awt.Toolkit;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TPluginLoader;
import jp.brivator.tred.TUndoManager;
import jp.brivator.tred.TUtils;
import jp.brivator.tred.Tred;

abstract class TAbstractInvokeMacroActor implements TActionFactory
{
    /**
     * Loader used last, preselected in the loader dialog; both invocations set it.
     */
    protected TPluginLoader selectedLoader;
    /**
     * The three mark arrays run in parallel, indexed 0..25 for 'a'..'z'; a null description means
     * the slot is free.
     */
    protected TPluginLoader markedLoaders[];
    protected String markedLoaderDescs[];
    protected Object markedLoaderCookies[];
    /**
     * Becomes true once any mark has been stored and is not reset here; isEnabled uses it for the
     * next-invocation action.
     */
    protected boolean markedMacroEnabled;

    /**
     * Result of the loader dialog: the chosen loader, its description and whether the user asked
     * to store it in a mark.
     */
    static class SelectedLoader {
        SelectedLoader(TPluginLoader loader, String desc, boolean markNeeded) {
            this.loader = loader;
            this.desc = desc;
            this.markNeeded = markNeeded;
        }
        TPluginLoader loader;
        String desc;
        boolean markNeeded;
    }

    /**
     * Result of the mark dialog: slot index 0..25 and the description the user typed.
     */
    static class SelectedMark {
        SelectedMark(int markIndex, String desc) {
            this.markIndex = markIndex;
            this.desc = desc;
        }
        int markIndex;
        String desc;
    }

    /**
     * Routes the action's enabled state and firing back to the enclosing actor.
     */
    protected class Act
        extends TAbstractAction {

        public boolean isEnabled() {
            return TAbstractInvokeMacroActor.this.isEnabled(name);
        }

        public void fire(String param, TActionHelper actionHelper)
            throws Exception {
            TAbstractInvokeMacroActor.this.execute(param, actionHelper);
        }

        Act(String name, int menuItemType) {
            super(name, menuItemType);
        }
    }

    public TAbstractInvokeMacroActor() {
        selectedLoader = null;
        markedLoaders = new TPluginLoader[26];
        markedLoaderDescs = new String[26];
        markedLoaderCookies = new Object[26];
        for(int i = 0; i < 26; i++) {
            markedLoaders[i] = null;
            markedLoaderDescs[i] = null;
            markedLoaderCookies[i] = null;
        }

    }

    /**
     * Only the two names reported by the subclass are accepted; any other name throws
     * IllegalArgumentException.
     */
    public TAction createAction(String actionName, TAbstractEditor editor) {
        TAction action = null;
        if(actionName.equals(getActionNameForInitialInvocation()) || actionName.equals(getActionNameForNextInvocation()))
            action = createActionInstance(actionName, editor);
        else
            throw new IllegalArgumentException();
        return action;
    }

    abstract TAbstractEditor getEditor();

    abstract String getActionNameForInitialInvocation();

    abstract String getActionNameForNextInvocation();

    abstract TPluginLoader[] getPluginLoaders();

    /**
     * Subclasses may override this to return another action; the default passes the normal menu
     * item type to Act.
     */
    protected TAction createActionInstance(String actionName, TAbstractEditor editor) {
        return new Act(actionName, TAction.NORMAL_MENU_ITEM_TYPE);
    }

    /**
     * Runs the macro on loaded input and returns a cookie that can be kept with a mark; throwing
     * TCancelException ends the invocation silently.
     */
    abstract Object performMacro(Object input) throws Exception;

    /**
     * Continues from a cookie returned earlier and returns the replacement cookie.
     */
    abstract Object performMacroNext(Object input, Object prevCookie) throws Exception;

    /**
     * Dispatches on the name of the action in the helper's context rather than on the first
     * argument; a name matching neither action does nothing.
     */
    private void execute(String param, TActionHelper helper) {
        getEditor().getFrame().repaint();
        String macroActionName = helper.getContext().getAction().getName();
        if(macroActionName.equals(getActionNameForInitialInvocation()))
            invokeMacro();
        else
        if(macroActionName.equals(getActionNameForNextInvocation()))
            invokeMarkedMacro();
    }

    /**
     * Cancelling the loader dialog, or getting null input from the loader, ends here; the latter
     * also beeps. The loader is remembered before its input is checked, so it is preselected next
     * time even if loading fails.
     */
    private void invokeMacro() {
        TAbstractEditor editor = getEditor();
        JFrame frame = editor.getFrame();
        SelectedLoader selectedLoader = selectLoader(this.selectedLoader);
        if(selectedLoader == null)
            return;
        this.selectedLoader = selectedLoader.loader;
        Object input = this.selectedLoader.load(frame);
        if(input == null) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        // With no focused text component the macro is skipped, even though input was already
        // loaded.
        if(editor.getFocusedTextComponent() == null)
            return;
        TUndoManager undoManager = editor.getUndoManager();
        // Everything performMacro changes forms one compound undo step; finally closes it on
        // success, cancel and failure alike.
        undoManager.beginCompoundEdit();
        Object cookie = null;
        Exception exception = null;
        try
        {
            cookie = performMacro(input);
        }
        catch(TCancelException e)
        {
            // A cancel returns after the finally block has run, with no error dialog and no mark.
            return;
        }
        catch(Exception e)
        {
            exception = e;
        }
        finally
        {
            undoManager.endCompoundEdit();
        }
        if(exception != null)
        {
            // A failed macro is never stored in a mark.
            JOptionPane.showMessageDialog(frame, Tred.resources.getMessage("_TAbstractInvokeMacroActor.m001", new Object[] { exception }), Tred.resources.getMessage("tred.dialog.title.default"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        if(selectedLoader.markNeeded)
        {
            // The chosen slot takes the loader, the edited description and the cookie, replacing
            // whatever it held.
            SelectedMark selectedMark = selectMark(selectedLoader.desc, markedLoaderDescs, frame);
            if (selectedMark != null)
            {
                markedLoaders[selectedMark.markIndex] = this.selectedLoader;
                markedLoaderDescs[selectedMark.markIndex] = selectedMark.desc;
                markedLoaderCookies[selectedMark.markIndex] = cookie;
                editor.getMenuManager().setEnabled(getActionNameForNextInvocation(), true);
                markedMacroEnabled = true;
            }
        }
    }

    /**
     * Repeats a marked macro; the chosen mark's loader also becomes the remembered loader.
     */
    private void invokeMarkedMacro() {
        TAbstractEditor editor = getEditor();
        JFrame frame = editor.getFrame();
        int menuIndex = selectMarkedLoader(markedLoaderDescs, frame);
        if(menuIndex < 0)
            return;
        selectedLoader = markedLoaders[menuIndex];
        Object input = selectedLoader.load(frame);
        if(input == null) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        if(editor.getFocusedTextComponent() == null)
            return;
        TUndoManager undoMngr = editor.getUndoManager();
        undoMngr.beginCompoundEdit();
        Object cookie = null;
        Exception exception = null;
        try
        {
            // A null cookie, for example when performMacro returned null, makes the macro start
            // over with performMacro instead of performMacroNext.
            cookie = markedLoaderCookies[menuIndex];
            if(cookie == null)
                cookie = performMacro(input);
            else
                cookie = performMacroNext(input, cookie);
        }
        catch(TCancelException e)
        {
            return;
        }
        catch(Exception e)
        {
            exception = e;
        }
        finally
        {
            undoMngr.endCompoundEdit();
        }
        if(exception != null)
        {
            JOptionPane.showMessageDialog(frame, Tred.resources.getMessage("_TAbstractInvokeMacroActor.m001", new Object[] { exception }), Tred.resources.getMessage("tred.dialog.title.default"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The stored cookie is replaced only on success; after a cancel or an exception the
        // mark keeps its old cookie.
        markedLoaderCookies[menuIndex] = cookie;
    }

    /**
     * Lists each loader from getPluginLoaders, preselecting lastSelected when it is among them and
     * index 0 otherwise; the mark checkbox starts checked. Any result other than OK_OPTION returns
     * null.
     */
    private SelectedLoader selectLoader(TPluginLoader lastSelected)
    {
        TPluginLoader loaders[] = getPluginLoaders();
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        String loaderDescs[] = new String[loaders.length];
        int selectedIndex = 0;
        for(int i = 0; i < loaders.length; i++)
        {
            TPluginLoader loader = loaders[i];
            loaderDescs[i] = loader.getDescription();
            if(loader == lastSelected)
                selectedIndex = i;
        }

        JComboBox loaderCombo = new JComboBox(loaderDescs);
        loaderCombo.setSelectedIndex(selectedIndex);
        panel.add(loaderCombo);
        JCheckBox markCheck = new JCheckBox(Tred.resources.getMessage("_TAbstractInvokeMacroActor.d001.m001"), true);
        panel.add(markCheck);
        int result = JOptionPane.showConfirmDialog(getEditor().getFrame(), panel, Tred.resources.getMessage("_TAbstractInvokeMacroActor.d001.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if(result != JOptionPane.OK_OPTION)
            return null;
        else
            return new SelectedLoader(loaders[loaderCombo.getSelectedIndex()], loaderDescs[loaderCombo.getSelectedIndex()], markCheck.isSelected());
    }

    /**
     * Shows all 26 slots, so the combo index equals the mark index. The first free slot is
     * preselected: with 'a' and 'b' in use, index 2 ('c') is chosen. When all slots are used, slot
     * 0 is offered and would be overwritten.
     */
    static SelectedMark selectMark(String desc, String markDescs[], JFrame frame) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        JComboBox markCombo = new JComboBox();
        int selectedIndex = -1;
        for(int i = 0; i < 26; i++) {

            // marks are named 'a' to 'z'
            String markName = String.valueOf((char) ('a' + i));
            if(markDescs[i] == null) {
                markCombo.addItem(Tred.resources.getMessage("_TAbstractInvokeMacroActor.d002.m001", new Object[] {
                    markName
                }));
                if(selectedIndex < 0)
                    selectedIndex = i;
            } else {
                markCombo.addItem(Tred.resources.getMessage("_TAbstractInvokeMacroActor.d002.m002", new Object[] {
                    markName, markDescs[i]
                }));
            }
        }

        if(selectedIndex >= 0)
            markCombo.setSelectedIndex(selectedIndex);
        else
            markCombo.setSelectedIndex(0);
        panel.add(markCombo);
        // The description starts as the loader's description and can be edited.
        JTextField descField = new JTextField(desc, 20);
        panel.add(descField);
        int result = JOptionPane.showConfirmDialog(frame, panel, Tred.resources.getMessage("_TAbstractInvokeMacroActor.d002.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if(result != JOptionPane.OK_OPTION)
            return null;
        else
            return new SelectedMark(markCombo.getSelectedIndex(), descField.getText());
    }

    /**
     * Lists only used marks, so markNos maps combo position to mark index: with 'b' and 'e' used,
     * markNos[0] is 1 and markNos[1] is 4. Only the used letters are passed to the dialog as
     * acceptable characters.
     */
    static int selectMarkedLoader(String markDescs[], JFrame frame) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        JLabel label = new JLabel(Tred.resources.getMessage("_TAbstractInvokeMacroActor.d003.m001"));
        panel.add(label);
        JComboBox markCombo = new JComboBox();
        StringBuffer acceptableChars = new StringBuffer();
        int markNos[] = new int[26];
        int j = 0;
        for(int i = 0; i < 26; i++) {

            // marks are named 'a' to 'z'
            String markName = String.valueOf((char) ('a' + i));
            if(markDescs[i] != null)
            {
                markCombo.addItem(Tred.resources.getMessage("_TAbstractInvokeMacroActor.d002.m002", new Object[] {
                    markName, markDescs[i]
                }));
                acceptableChars.append(markName);
                markNos[j++] = i;
            }
        }

        panel.add(markCombo);
        TUtils.TSingleCharSelectionDialog dialog = TUtils.createSingleCharSelectionDialog(frame, Tred.resources.getMessage("_TAbstractInvokeMacroActor.d003.title"), panel, acceptableChars.toString(), '*', ' ');
        dialog.setVisible(true);
        char selectedChar = dialog.getTypedChar();
        // ' ' gives -1 (no choice) and '*' takes the combo's selection through markNos; any other
        // character is taken as a typed mark letter, so 'e' gives 'e' - 'a' = 4.
        switch(selectedChar)
        {
        case ' ':
            return -1;

        case '*':
            return markNos[markCombo.getSelectedIndex()];
        }
        return selectedChar - 'a';
    }

    /**
     * The initial action is always enabled; the next action only once a mark has been stored.
     */
    boolean isEnabled(String actionName) {
        if(actionName.equals(getActionNameForInitialInvocation()))
            return true;
        return markedMacroEnabled;
    }

}

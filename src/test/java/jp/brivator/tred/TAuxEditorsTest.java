/*
 * Drives the started program through its menus and checks the secondary editor, the work buffer
 * and editor 1's dialogs by the text, settings and component state each action leaves. The program
 * is started once for the class, so the tree, the work buffer and the settings carry over from
 * test to test. Each test therefore sets up or closes what it relies on. Swing components are read
 * and changed inside onEdt, whose lambda's value comes back to the test.
 */
package jp.brivator.tred;

import static jp.brivator.tred.TredFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The secondary editor, the work buffer and the view jobs, run from their menus. */
public class TAuxEditorsTest {
    /**
     * Editor 1 of the one started program, set once before the tests and shared by them.
     */
    static TEditor1 ed1;

    @BeforeClass
    public static void startProgram() throws Exception {
        // Runs once for the class; later tests open and close frames on this same program rather
        // than starting it again.
        start();
        ed1 = Tred.tred.getEditor1();
    }

    static String textOf(TAuxEditor ed) throws Exception {
        // Read on the event thread, where Swing text components are to be touched.
        return onEdt(() -> ed.getTextArea().getText());
    }

    @Test
    public void secondaryEditorEditsTheSelectedBodyAndSavesTheDocument() throws Exception {
        // The first child's body, "alpha body\n", is what editor 2 is expected to show.
        TTreeNode root = sample();
        File f = new File(dir, "aux.tred");
        // Saving first gives the document a file, so editor 2's save has somewhere to write;
        // reading f later checks it.
        click(ed1, "save-as");
        choose(f);
        select((TTreeNode) root.getChildAt(0));
        run(ed1, "open-secondary-editor");
        TEditor2 ed2 = ed1.getEditor2();
        assertTrue(onEdt(() -> ed2.getFrame().isShowing()));
        assertEquals("alpha body\n", textOf(ed2));
        onEdt(() -> {
            // Inserting at offset 0 makes the body "more alpha body\n", which the saved file must
            // then contain.
            ed2.getTextArea().insert("more ", 0);
            return null;
        });
        run(ed2, "save");
        assertTrue(read(f).contains("more alpha body"));
        run(ed2, "close");
        // After close the frame may be gone or only hidden; either counts as closed.
        assertTrue(onEdt(() -> ed2.getFrame() == null || !ed2.getFrame().isShowing()));
        assertTrue(onEdt(() -> ed1.getFrame().isShowing()));
    }

    @Test
    public void workBufferReadsAndWritesTextFiles() throws Exception {
        TWorkBuffer edw = Tred.tred.getWorkBuffer();
        run(ed1, "open-buffer");
        assertTrue(onEdt(() -> edw.getFrame().isShowing()));
        onEdt(() -> {
            // The buffer is shared with other tests, so it is emptied first and the read text
            // starts at offset 0.
            edw.getTextArea().setText("");
            return null;
        });
        File in = write(new File(dir, "in.txt"), "first\nsecond\n");
        click(edw, "read");
        choose(in);
        // Only the start is checked, so text after the two read lines does not fail the test.
        assertTrue(textOf(edw).startsWith("first\nsecond\n"));
        File out = new File(dir, "out.txt");
        click(edw, "write");
        choose(out);
        // The written file must equal the buffer exactly.
        assertEquals(textOf(edw), read(out));
        click(edw, "read");
        // A file that does not exist must give an error dialog naming it, which is dismissed
        // before closing.
        choose(new File(dir, "missing.txt"));
        JDialog d = dialog();
        assertTrue(text(d).contains("missing.txt"));
        press(d, "OK");
        run(edw, "close");
        assertFalse(onEdt(() -> edw.getFrame().isShowing()));
    }

    @Test
    public void showVersionAndTabSize() throws Exception {
        click(ed1, "show-version");
        JDialog d = dialog();
        assertTrue(text(d).contains("Tred 1.0.2"));
        press(d, "OK");
        int before = ed1.getTabSize();
        // "abc" is not a number, so the tab size must stay as it was; "2" then sets it.
        assertEquals(before, setTabSize("abc"));
        assertEquals(2, setTabSize("2"));
    }

    /** Types the size into the set-tab-size dialog and returns editor 1's tab size after it. */
    static int setTabSize(String typed) throws Exception {
        click(ed1, "set-tab-size");
        JDialog d = dialog();
        onEdt(() -> {
            find(d, JTextField.class, null).setText(typed);
            return null;
        });
        press(d, "OK");
        return ed1.getTabSize();
    }

    /** Types Enter at the end of the line in the editor's text area and returns the text. */
    static String enter(TAuxEditor ed, String line) throws Exception {
        // Calls the insert-break action from the action map, with the caret at the line's end so
        // the whole line is the text before it.
        return onEdt(() -> {
            javax.swing.JTextArea ta = ed.getTextArea();
            ta.setText(line);
            ta.setCaretPosition(line.length());
            ta.getActionMap().get(javax.swing.text.DefaultEditorKit.insertBreakAction)
                    .actionPerformed(new java.awt.event.ActionEvent(ta, 0, "\n"));
            return ta.getText();
        });
    }

    static boolean checked(TAuxEditor ed, String action) throws Exception {
        // The menu item is found by its label, read from the setting edw.menuItem.<action>.label.
        String label = Tred.resources.getSettingString("edw.menuItem." + action + ".label");
        return onEdt(() -> findItem(ed.getFrame().getJMenuBar(), label).isSelected());
    }

    @Test
    public void autoIndentAndTrimTailFollowTheirMenuItemsWhenEnterIsTyped() throws Exception {
        TWorkBuffer edw = Tred.tred.getWorkBuffer();
        run(ed1, "open-buffer");
        // Running either action toggles its setting, so each is run only when its item is not yet
        // checked.
        for (String action : new String[] {"set-auto-indent", "set-auto-trim-tail"}) {
            if (!checked(edw, action)) {
                run(edw, action);
            }
            assertTrue(checked(edw, action));
        }
        // With both on, Enter after "  ab  " cuts the two trailing blanks and starts the new line
        // with the two leading ones.
        assertEquals("  ab\n  ", enter(edw, "  ab  "));
        run(edw, "set-auto-indent");
        run(edw, "set-auto-trim-tail");
        assertFalse(checked(edw, "set-auto-indent") || edw.trimsTailAutomatically());
        // With both off, the line keeps its blanks and the new line starts bare.
        assertEquals("  ab  \n", enter(edw, "  ab  "));
        run(edw, "close");
    }

    @Test
    public void swapEditorsExchangesTheNodesOfTheTwoEditors() throws Exception {
        TTreeNode root = sample();
        select((TTreeNode) root.getChildAt(0));
        run(ed1, "open-secondary-editor");
        TEditor2 ed2 = ed1.getEditor2();
        // Editor 1 moves to Beta while editor 2 still holds Alpha, so the swap must hand each
        // editor the other's node.
        select((TTreeNode) root.getChildAt(1));
        run(ed1, "swap-editors");
        assertEquals("Beta", onEdt(() -> ed2.getNode().toString()));
        assertEquals("Alpha", onEdt(() -> ed1.getTree().getCurrentNode().toString()));
        assertEquals("beta body\n", textOf(ed2));
        run(ed2, "close");
    }

    @Test
    public void selectLocaleSetsTheWorkBufferLocale() throws Exception {
        TWorkBuffer edw = Tred.tred.getWorkBuffer();
        run(ed1, "open-buffer");
        click(edw, "select-locale");
        JDialog d = dialog();
        onEdt(() -> {
            // The item is set by the locale's display name, and the buffer is then expected to
            // hold the Locale itself.
            find(d, javax.swing.JComboBox.class, null).setSelectedItem(java.util.Locale.GERMANY.getDisplayName());
            return null;
        });
        press(d, "OK");
        assertEquals(java.util.Locale.GERMANY, onEdt(() -> edw.getTextLocale()));
        run(edw, "close");
    }

    @Test
    public void changeViewSetsAndKeepsTheLineWrapAndAClickClearsTheStatus() throws Exception {
        TWorkBuffer edw = Tred.tred.getWorkBuffer();
        run(ed1, "open-buffer");
        // Each pair is a radio button's label and the edw.lineWrap value it must store; the text
        // area wraps only for a value starting with "wrap".
        for (String[] wrap : new String[][] {{"Wrap between words", "wrap-between-words"}, {"Do not wrap", "do-not-wrap"}}) {
            click(edw, "change-view");
            JDialog d = dialog();
            onEdt(() -> {
                find(d, javax.swing.JRadioButton.class, wrap[0]).setSelected(true);
                return null;
            });
            press(d, "OK");
            assertEquals(wrap[1], Tred.resources.getSettingString("edw.lineWrap"));
            assertEquals(wrap[1].startsWith("wrap"), onEdt(() -> edw.getTextArea().getLineWrap()));
        }
        onEdt(() -> {
            // A persistent message would stay until clearMessage, so its disappearance shows the
            // click cleared it.
            edw.getStatusBar().showMessage("Passing note", true);
            javax.swing.JTextArea ta = edw.getTextArea();
            // A single click at (1, 1) with no modifiers and no popup trigger, so TTextArea passes
            // it on instead of opening a menu.
            ta.dispatchEvent(new java.awt.event.MouseEvent(ta, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            return null;
        });
        assertFalse(text(edw.getStatusBar()).contains("Passing note"));
        run(edw, "close");
    }

    @Test
    public void changeViewInEditor1SetsTheLayoutAndTheBodyWrap() throws Exception {
        // Each triple is the layout button, the wrap button and the ed1.split.layout value they
        // must give.
        for (String[] view : new String[][] {{"Top and bottom", "Wrap", "vertical"}, {"Side by side", "Do not wrap", "horizontal"}}) {
            click(ed1, "change-view");
            JDialog d = dialog();
            onEdt(() -> {
                find(d, javax.swing.JRadioButton.class, view[0]).setSelected(true);
                find(d, javax.swing.JRadioButton.class, view[1]).setSelected(true);
                return null;
            });
            press(d, "OK");
            assertEquals(view[2], Tred.resources.getSettingString("ed1.split.layout"));
            assertEquals(view[2].equals("vertical") ? TEditor1.VERTICAL_SPLIT_LAYOUT : TEditor1.HORIZONTAL_SPLIT_LAYOUT,
                    (int) onEdt(() -> ed1.getSplitLayout()));
            // The body wraps only when the Wrap button was chosen.
            assertEquals(view[1].equals("Wrap"), onEdt(() -> ed1.getTextBody().getLineWrap()));
        }
    }

    /** Runs find in the work buffer from the top, ignoring case, with the mode named. */
    static void find2(TWorkBuffer edw, String pattern, String replacement, String mode) throws Exception {
        click(edw, "find");
        JDialog d = dialog();
        onEdt(() -> {
            // Text fields are taken in component order: the first holds the pattern, the second
            // the replacement.
            java.util.List<JTextField> fields = new java.util.ArrayList<>();
            collectFields(d, fields);
            fields.get(0).setText(pattern);
            fields.get(1).setText(replacement);
            // Every option is set here, so the result does not depend on an earlier find's
            // choices.
            find(d, javax.swing.JRadioButton.class, "From the top").setSelected(true);
            find(d, javax.swing.JCheckBox.class, "Ignore case").setSelected(true);
            find(d, javax.swing.JCheckBox.class, "Backward").setSelected(false);
            find(d, javax.swing.JRadioButton.class, mode).setSelected(true);
            return null;
        });
        press(d, "OK");
    }

    static void collectFields(java.awt.Container c, java.util.List<JTextField> fields) {
        // Walks depth first and keeps fields in screen order; a JTextField is itself a Container,
        // so it is not searched further.
        for (java.awt.Component k : c.getComponents()) {
            if (k instanceof JTextField) {
                fields.add((JTextField) k);
            } else if (k instanceof java.awt.Container) {
                collectFields((java.awt.Container) k, fields);
            }
        }
    }

    @Test
    public void findInTheWorkBufferFindsNextAndBackReplacesAllAndSaysWhenNothingMatches() throws Exception {
        TWorkBuffer edw = Tred.tred.getWorkBuffer();
        run(ed1, "open-buffer");
        onEdt(() -> {
            edw.getTextArea().setText("one two ONE two");
            return null;
        });
        find2(edw, "one", "", "Find");
        // In "one two ONE two", "one" from the top ignoring case selects offset 0.
        assertEquals(0, (int) onEdt(() -> edw.getTextArea().getSelectionStart()));
        run(edw, "find-next");
        // Find-next then selects "ONE" at offset 8, and find-next-reverse goes back to 0.
        assertEquals("ONE", onEdt(() -> edw.getTextArea().getSelectedText()));
        run(edw, "find-next-reverse");
        assertEquals(0, (int) onEdt(() -> edw.getTextArea().getSelectionStart()));
        find2(edw, "two", "", "Find"); // a new find drops the reverse direction
        // "two" from the top is at offset 4.
        assertEquals(4, (int) onEdt(() -> edw.getTextArea().getSelectionStart()));
        find2(edw, "two", "2", "Replace all");
        // Both "two" become "2", giving "one 2 ONE 2".
        assertEquals("one 2 ONE 2", textOf(edw));
        find2(edw, "zzz", "", "Replace");
        // With no match, replace must report in the status bar and open no dialog.
        assertTrue(text(edw.getStatusBar()).contains("Pattern not found."));
        org.junit.Assert.assertNull("no replace dialog", showingDialog());
        run(edw, "close");
    }
}

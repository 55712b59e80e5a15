/*
 * Checks editor 1's tree operations end to end: adding, splitting and joining nodes; copying,
 * cutting and pasting subtrees; finding; marks and history; and moving titles into bodies and
 * back. Most tests start from the fixture's sample tree (Book with Alpha and Beta, and Gamma under
 * Beta). They select a node, run a menu action and compare outline(), which lists each node in
 * preorder as its depth, title and body, with newlines shown as '/'. Actions that open a dialog
 * are started with click, and the dialog is then fetched with dialog() and answered with press.
 */
package jp.brivator.tred;

import static jp.brivator.tred.TredFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/** Tree edits of editor 1 and their undo, run from its menus. */
public class TTreeEditingTest {
    /**
     * Editor 1 of the program, which TredFixture.start starts only once per JVM, so every test
     * here first gives it a fresh tree.
     */
    static TEditor1 ed1;

    @BeforeClass
    public static void startProgram() throws Exception {
        start();
        ed1 = Tred.tred.getEditor1();
    }

    @Test
    public void addChildAndSiblingThenUndoAndRedo() throws Exception {
        TTreeNode root = sample();
        select((TTreeNode) root.getChildAt(0));
        // add-child gives Alpha an empty child, and add-sibling then adds an empty sibling of that
        // new child, so both show at depth 2.
        run(ed1, "add-child");
        run(ed1, "add-sibling");
        assertEquals("0 Book=intro/\n1 Alpha=alpha body/\n2 =\n2 =\n1 Beta=beta body/\n2 Gamma=gamma/body/\n", outline());
        // Two undos revert both additions; the redo after them reapplies only the first, leaving
        // one empty child under Alpha.
        run(ed1, "undo");
        run(ed1, "undo");
        assertEquals(SAMPLE, outline());
        run(ed1, "redo");
        assertEquals("0 Book=intro/\n1 Alpha=alpha body/\n2 =\n1 Beta=beta body/\n2 Gamma=gamma/body/\n", outline());
    }

    @Test
    public void copyCutAndPasteTreesAndRefuseAPasteOfPlainText() throws Exception {
        TTreeNode root = sample();
        select((TTreeNode) root.getChildAt(1));
        run(ed1, "copy-tree");
        select((TTreeNode) root.getChildAt(0));
        // The copied subtree keeps Beta's child, so Gamma appears at depth 3 under the pasted
        // Beta.
        run(ed1, "paste-tree-as-child");
        assertEquals("0 Book=intro/\n1 Alpha=alpha body/\n2 Beta=beta body/\n3 Gamma=gamma/body/\n"
                + "1 Beta=beta body/\n2 Gamma=gamma/body/\n", outline());
        // Each part starts from a fresh sample, since outline() compares the whole tree.
        root = sample();
        select((TTreeNode) root.getChildAt(0));
        run(ed1, "cut-tree");
        assertEquals("0 Book=intro/\n1 Beta=beta body/\n2 Gamma=gamma/body/\n", outline());
        // After the cut, the root's first child is Beta, so Alpha is pasted after Beta.
        select((TTreeNode) root.getChildAt(0));
        run(ed1, "paste-tree-after");
        assertEquals("0 Book=intro/\n1 Beta=beta body/\n2 Gamma=gamma/body/\n1 Alpha=alpha body/\n", outline());
        root = sample();
        select((TTreeNode) root.getChildAt(1));
        // The skeleton copy keeps titles but not bodies, as the expected "0 Beta=" shows.
        // paste-tree-as-new replaces the whole tree with that copy as its root.
        run(ed1, "copy-tree-skel");
        run(ed1, "paste-tree-as-new");
        assertEquals("0 Beta=\n1 Gamma=\n", outline());
        // The clipboard now holds plain text, which the paste must refuse with a dialog while
        // leaving the tree unchanged.
        onEdt(() -> {
            java.awt.Toolkit.getDefaultToolkit().getSystemClipboard()
                    .setContents(new java.awt.datatransfer.StringSelection("just text"), null);
            return null;
        });
        // click and not run, because the refusal dialog has to be fetched and answered.
        click(ed1, "paste-tree-as-child");
        press(dialog(), "OK");
        assertEquals("0 Beta=\n1 Gamma=\n", outline());
    }

    @Test
    public void cutTheShownNodeAfterItsBodyGotShorter() throws Exception {
        TTreeNode root = sample();
        TTreeNode alpha = (TTreeNode) root.getChildAt(0);
        select(alpha);
        onEdt(() -> {
            // Position 10 lies inside Alpha's 11-character body "alpha body\n". Selecting away and
            // back, then emptying the body, leaves that position beyond the new length 0 when the
            // cut runs.
            ed1.getTextBody().setCaretPosition(10);
            return null;
        });
        select((TTreeNode) root.getChildAt(1));
        select(alpha);
        onEdt(() -> ed1.getTextBody().requestFocusInWindow());
        idle();
        onEdt(() -> {
            ed1.getTextBody().setText("");
            return null;
        });
        run(ed1, "cut-tree");
        assertEquals("0 Book=intro/\n1 Beta=beta body/\n2 Gamma=gamma/body/\n", outline());
        assertNull("no abort message", showingDialog());
    }

    @Test
    public void theAddChildKeyWorksInTheTreeAndInTheBody() throws Exception {
        TTreeNode root = sample();
        select((TTreeNode) root.getChildAt(0));
        // The key is read from the Add Child menu item and sent once to the tree and once to the
        // body.
        javax.swing.KeyStroke key = onEdt(() -> findItem(ed1.getFrame().getJMenuBar(), "Add Child").getAccelerator());
        for (javax.swing.JComponent c : new javax.swing.JComponent[] {ed1.getTree(), ed1.getTextBody()}) {
            onEdt(() -> {
                c.requestFocusInWindow();
                c.dispatchEvent(new java.awt.event.KeyEvent(c, java.awt.event.KeyEvent.KEY_PRESSED,
                        System.currentTimeMillis(), key.getModifiers(), key.getKeyCode(), java.awt.event.KeyEvent.CHAR_UNDEFINED));
                return null;
            });
            idle();
        }
        // The second key press acts on the child the first one added, so the new nodes sit at
        // depths 2 and 3.
        assertEquals("0 Book=intro/\n1 Alpha=alpha body/\n2 =\n3 =\n1 Beta=beta body/\n2 Gamma=gamma/body/\n", outline());
    }

    @Test
    public void splitAtTheCaretThenJoin() throws Exception {
        TTreeNode root = sample();
        select((TTreeNode) root.getChildAt(0));
        onEdt(() -> {
            // Position 6 in "alpha body\n" falls after "alpha ", so the split leaves "alpha " in
            // Alpha and gives "body\n" to a new sibling with an empty title.
            ed1.getTextBody().setCaretPosition(6);
            return null;
        });
        run(ed1, "split-into-sibling");
        assertEquals("0 Book=intro/\n1 Alpha=alpha \n1 =body/\n1 Beta=beta body/\n2 Gamma=gamma/body/\n", outline());
        run(ed1, "join-node");
        // The expected joined body reads "alpha ", a line break, the sibling's empty title line,
        // then "body".
        assertEquals("0 Book=intro/\n1 Alpha=alpha //body/\n1 Beta=beta body/\n2 Gamma=gamma/body/\n", outline());
        // add-child gives Alpha an empty child before Alpha itself is joined into Book.
        run(ed1, "add-child");
        select((TTreeNode) root.getChildAt(0));
        run(ed1, "join-node"); // a first child joins its parent, and its children take its place
        // Book's body gains Alpha's title and body, and Alpha's empty child moves up to depth 1 in
        // Alpha's place.
        assertEquals("0 Book=intro/Alpha/alpha //body/\n1 =\n1 Beta=beta body/\n2 Gamma=gamma/body/\n", outline());
    }

    @Test
    public void hoveringANodeAfterItsBodyChangedShowsTheNewBodyCutToTheStatusBar() throws Exception {
        TTreeNode alpha = (TTreeNode) sample().getChildAt(0);
        onEdt(() -> {
            // The body now starts with "new " and 400 'x', so "alpha" sits past character 404; the
            // test expects the status bar to show only the cut front, ending in "...".
            alpha.getBodyDocument().insertString(0, "new " + "x".repeat(400), null);
            TTree tree = ed1.getTree();
            java.awt.Rectangle r = tree.getPathBounds(new javax.swing.tree.TreePath(alpha.getPath()));
            tree.dispatchEvent(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_MOVED,
                    System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 0, false));
            return null;
        });
        String shown = text(ed1.getStatusBar());
        org.junit.Assert.assertTrue(shown, shown.contains("new xx") && shown.contains("...") && !shown.contains("alpha"));
    }

    /** Finds from the top, minding case, with the range and mode buttons named. */
    static void find(String pattern, String... radios) throws Exception {
        click(ed1, "find");
        javax.swing.JDialog d = dialog();
        onEdt(() -> {
            // Qualified with TredFixture because this class's own static find shadows the
            // statically imported one.
            TredFixture.find(d, javax.swing.JTextField.class, null).setText(pattern);
            TredFixture.find(d, javax.swing.JRadioButton.class, "From the top").setSelected(true);
            TredFixture.find(d, javax.swing.JCheckBox.class, "Ignore case").setSelected(false);
            for (String r : radios) {
                TredFixture.find(d, javax.swing.JRadioButton.class, r).setSelected(true);
            }
            return null;
        });
        press(d, "OK");
    }

    @Test
    public void findSelectsTheMatchingNodeAndSaysWhenNothingMatches() throws Exception {
        sample();
        find("GAMMA");
        // With case minded, "GAMMA" matches nothing and the current node stays the root.
        assertEquals("Book", onEdt(() -> ed1.getTree().getCurrentNode().toString()));
        find("gamma");
        assertEquals("Gamma", onEdt(() -> ed1.getTree().getCurrentNode().toString()));
        find("zzz");
        String said = text(ed1.getStatusBar());
        // Every dialog the failed search opened is read and closed, so the message counts whether
        // it was shown in the status bar or in a dialog.
        for (javax.swing.JDialog d; (d = showingDialog()) != null; ) {
            said += text(d);
            press(d, "OK");
        }
        // A failed search leaves the current node where the last hit put it.
        assertEquals("Gamma", onEdt(() -> ed1.getTree().getCurrentNode().toString()));
        org.junit.Assert.assertTrue(said, said.contains("zzz") || said.toLowerCase().contains("not found"));
    }

    @Test
    public void findKeepsToTheChosenNodeOrSubtree() throws Exception {
        TTreeNode root = sample();
        TTreeNode alpha = (TTreeNode) root.getChildAt(0);
        onEdt(() -> {
            // Delta becomes Alpha's only child, at index 0.
            ed1.getTree().insertNode(new TTreeNode("Delta", ""), alpha, 0, null, null);
            return null;
        });
        select((TTreeNode) alpha.getChildAt(0));
        find("Beta"); // below Delta, the last child of Alpha
        assertEquals("Delta", current());
        select(alpha);
        // This search is limited to Alpha alone, so the find-next started from Delta is expected
        // to report that Delta lies outside the search range.
        find("Delta", "Within this node");
        select((TTreeNode) alpha.getChildAt(0));
        click(ed1, "find-next");
        javax.swing.JDialog d = dialog();
        org.junit.Assert.assertTrue(text(d), text(d).contains("outside the search range"));
        press(d, "OK");
    }

    @Test
    public void replaceWithoutAHitOpensNoReplaceDialogAndTheHitListClosesByItsCloseBox() throws Exception {
        sample();
        find("zzz", "Replace");
        // A search in Replace mode with no hit is expected to open no dialog at all.
        assertNull(showingDialog());
        find("a", "Find all");
        javax.swing.JFrame list = showingFrame("Found: a");
        onEdt(() -> {
            // A window-closing event works like the frame's close box; the frame must end up
            // disposed, not just hidden.
            list.dispatchEvent(new java.awt.event.WindowEvent(list, java.awt.event.WindowEvent.WINDOW_CLOSING));
            return null;
        });
        org.junit.Assert.assertFalse(onEdt(() -> list.isDisplayable()));
    }

    /**
     * Title of editor 1's current node, read on the event thread.
     */
    static String current() throws Exception {
        return onEdt(() -> ed1.getTree().getCurrentNode().toString());
    }

    @Test
    public void markNodeJumpToMarkAndGoBackward() throws Exception {
        TTreeNode root = sample();
        // Gamma, the child of Beta, is marked; the jump from Alpha must come back to it.
        select((TTreeNode) root.getChildAt(1).getChildAt(0));
        click(ed1, "mark-node");
        press(dialog(), TUtils.OK_BUTTON_TEXT);
        select((TTreeNode) root.getChildAt(0));
        click(ed1, "jump-to-mark");
        press(dialog(), TUtils.OK_BUTTON_TEXT);
        assertEquals("Gamma", current());
        // History steps back to Alpha, the node before the jump, and forward again to Gamma.
        run(ed1, "go-backward");
        assertEquals("Alpha", current());
        run(ed1, "go-forward");
        assertEquals("Gamma", current());
    }

    @Test
    public void detitlizeThenTitlizeAndCancelOverwritingATitle() throws Exception {
        TTreeNode root = sample();
        select((TTreeNode) root.getChildAt(1));
        // detitlize moves Beta's title into the first line of its body and leaves the title empty;
        // titlize moves it back.
        run(ed1, "detitlize");
        assertEquals("0 Book=intro/\n1 Alpha=alpha body/\n1 =Beta/beta body/\n2 Gamma=gamma/body/\n", outline());
        run(ed1, "titlize");
        assertEquals(SAMPLE, outline());
        // Beta's title is filled again, so this titlize asks before overwriting it.
        click(ed1, "titlize");
        press(dialog(), "Cancel"); // the title is not empty: overwrite it?
        assertEquals(SAMPLE, outline());
    }

    @Test
    public void textCopyPasteAndAMacroFollowTheFocusedField() throws Exception {
        TTreeNode root = sample();
        select((TTreeNode) root.getChildAt(0));
        run(ed1, "move-focus-to-body");
        onEdt(() -> {
            // Selects "alpha", the first five characters of Alpha's body, for the copy.
            ed1.getTextBody().select(0, 5);
            return null;
        });
        run(ed1, "copy");
        run(ed1, "move-focus-to-title");
        onEdt(() -> {
            ed1.getTextTitle().selectAll();
            return null;
        });
        // The paste replaces the selected title "Alpha" with "alpha".
        run(ed1, "paste");
        onEdt(() -> {
            ed1.getTextTitle().selectAll();
            return null;
        });
        click(ed1, "invoke-macro1");
        javax.swing.JDialog d = dialog();
        onEdt(() -> {
            // Macro 1 at index 0 runs without the mark on the selected title, and the expected
            // outline shows it upper-cased to "ALPHA".
            TredFixture.find(d, javax.swing.JComboBox.class, null).setSelectedIndex(0);
            TredFixture.find(d, javax.swing.JCheckBox.class, null).setSelected(false);
            return null;
        });
        press(d, "OK");
        assertEquals("0 Book=intro/\n1 ALPHA=alpha body/\n1 Beta=beta body/\n2 Gamma=gamma/body/\n", outline());
    }
}

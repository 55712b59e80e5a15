/*
 * Runs editor 1's file jobs through its menus and file choosers and checks the result through the
 * tree outline, the files on disk and the dialogs. In the outline each line gives a node's depth,
 * title and body, with "/" where the body has a newline, as in "0 Book=intro/". Tests write only
 * new files from newFile in the fixture's dir, so none finds another's output.
 */
package jp.brivator.tred;

import static jp.brivator.tred.TredFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;

import org.junit.BeforeClass;
import org.junit.Test;

/** File jobs of editor 1, run from the menus of the started program. */
public class TFileJobsTest {
    static TEditor1 ed1;
    /**
     * Only grows, so names stay distinct for the whole run.
     */
    static int count;

    @BeforeClass
    public static void startProgram() throws Exception {
        start();
        ed1 = Tred.tred.getEditor1();
    }

    static File newFile(String suffix) {
        // The first call with ".tred" gives f1.tred, the next f2.tred.
        return new File(dir, "f" + (++count) + suffix);
    }

    /** Saves the sample tree with save-as and returns the file. */
    static File saveSample() throws Exception {
        sample();
        File f = newFile(".tred");
        click(ed1, "save-as");
        choose(f);
        return f;
    }

    static void typeIntoBody(String text) throws Exception {
        onEdt(() -> {
            // Inserting at offset 0 puts the text before the root body, so "x" and "intro" give
            // "xintro".
            ed1.getTextBody().getDocument().insertString(0, text, null);
            return null;
        });
        idle();
    }

    @Test
    public void saveAsThenOpenGivesTheSameTreeAndSelection() throws Exception {
        TTreeNode root = sample();
        select((TTreeNode) root.getChildAt(1));
        File f = newFile(".tred");
        click(ed1, "save-as");
        choose(f);
        assertTrue(read(f).contains("gamma"));
        run(ed1, "new");
        // A new document is one empty root.
        assertEquals("0 =\n", outline());
        click(ed1, "open");
        JDialog d = dialog();
        // The second filter is the Tred one; it must accept the saved file and refuse a .txt name.
        javax.swing.filechooser.FileFilter tred = onEdt(() -> find(d, JFileChooser.class, null).getChoosableFileFilters()[1]);
        assertEquals("Tred files (*.tred)", tred.getDescription());
        assertTrue(tred.accept(f) && !tred.accept(new File(dir, "a.txt")));
        press(d, "Cancel");
        // Cancelling the chooser leaves the empty document.
        assertEquals("0 =\n", outline());
        click(ed1, "open");
        choose(f);
        assertEquals(SAMPLE, outline());
        // Open restores the saved selection and puts the file name in the title.
        assertEquals("Beta", onEdt(() -> ed1.getTree().getCurrentNode().toString()));
        assertTrue(onEdt(() -> ed1.getFrame().getTitle()).endsWith(f.getName()));
    }

    @Test
    public void newAsksFirstWhenTheDocumentChanged() throws Exception {
        sample();
        typeIntoBody("x");
        click(ed1, "new");
        JDialog d = dialog();
        assertTrue(text(d).contains("The document has changed"));
        press(d, "Cancel");
        // Cancel keeps the changed document; No then drops it unsaved.
        assertTrue(outline().contains("Book=xintro"));
        click(ed1, "new");
        press(dialog(), "No");
        assertEquals("0 =\n", outline());
    }

    @Test
    public void readTreeInsertsTheFileAsAChildOfTheCurrentNode() throws Exception {
        File f = saveSample();
        TTreeNode root = sample();
        select((TTreeNode) root.getChildAt(0));
        click(ed1, "read-tree");
        choose(f);
        // The saved tree becomes Alpha's child, so its Book root lands at depth 2 and its nodes
        // two deeper, while Beta and Gamma keep their depths.
        assertEquals("0 Book=intro/\n1 Alpha=alpha body/\n2 Book=intro/\n3 Alpha=alpha body/\n3 Beta=beta body/\n"
                + "4 Gamma=gamma/body/\n1 Beta=beta body/\n2 Gamma=gamma/body/\n", outline());
    }

    @Test
    public void writeTreeWritesTheSelectedSubtree() throws Exception {
        TTreeNode root = sample();
        select((TTreeNode) root.getChildAt(1));
        File f = newFile(".tred");
        click(ed1, "write-tree");
        choose(f);
        click(ed1, "open");
        choose(f);
        // Only Beta's subtree is written, with Beta as the root at depth 0.
        assertEquals("0 Beta=beta body/\n1 Gamma=gamma/body/\n", outline());
    }

    @Test
    public void aDamagedFileOrAFailedSaveShowsAnErrorAndKeepsTheDocument() throws Exception {
        File f = write(newFile(".tred"), "no tree here\n");
        sample();
        click(ed1, "open");
        choose(f);
        JDialog d = dialog();
        assertTrue(text(d).contains("Cannot read or write the file"));
        press(d, "OK");
        assertEquals(SAMPLE, outline());
        click(ed1, "save-as");
        // A directory that does not exist makes save-as fail without touching the tree.
        choose(new File(dir, "missing/f.tred"));
        d = dialog();
        assertTrue(text(d).contains("Cannot read or write the file"));
        press(d, "OK");
        assertEquals(SAMPLE, outline());
    }

    @Test
    public void readOnlyRefusesSavingOverTheFile() throws Exception {
        File f = saveSample();
        run(ed1, "set-read-only");
        assertTrue(ed1.isReadOnly());
        assertTrue(onEdt(() -> ed1.getFrame().getTitle()).contains("read-only"));
        long before = f.lastModified();
        click(ed1, "save");
        press(dialog(), "Cancel"); // save falls back to choosing a new file
        assertEquals(before, f.lastModified());
        run(ed1, "set-read-only");
        assertFalse(ed1.isReadOnly());
        run(ed1, "save");
        // ">=" allows for a file time that does not change within its resolution; the earlier
        // content is kept in a .bak file.
        assertTrue(f.lastModified() >= before);
        assertTrue(new File(dir, f.getName() + ".bak").exists());
    }

    @Test
    public void saveOverKeepsBackupGenerations() throws Exception {
        File f = saveSample();
        for (int i = 0; i < 3; ++i) {
            typeIntoBody(String.valueOf(i));
            run(ed1, "save");
        }
        // Each pass types a digit and saves, so the body reads "210intro".
        assertTrue(read(f).contains("210intro"));
        // .bak holds the content before the last save, "10intro", and .bak1 the one before it,
        // "0intro"; the first content "intro" is not kept as .bak2.
        assertTrue(read(new File(dir, f.getName() + ".bak")).contains("10intro"));
        assertTrue(read(new File(dir, f.getName() + ".bak1")).contains("0intro"));
        assertFalse(new File(dir, f.getName() + ".bak2").exists());
    }

    @Test
    public void autoSaveWritesASaveFileThatOpenCanRecover() throws Exception {
        File f = saveSample();
        // The save file is the name between "#" marks in the same directory and exists once the
        // document is saved.
        File saveFile = new File(dir, "#" + f.getName() + "#");
        assertTrue(saveFile.exists());
        typeIntoBody("unsaved ");
        // Gives the auto-save time to write the typed text.
        Thread.sleep(1600);
        idle();
        assertTrue(read(saveFile).contains("unsaved intro"));
        // Another document takes over, as after a crash; the save file is kept for recovery.
        File copy = new File(dir, "copy-" + f.getName());
        java.nio.file.Files.copy(saveFile.toPath(), new File(dir, "#" + copy.getName() + "#").toPath());
        java.nio.file.Files.copy(f.toPath(), copy.toPath());
        // Dated a minute back, so the copied save file is newer than the copy.
        copy.setLastModified(System.currentTimeMillis() - 60000);
        click(ed1, "new");
        press(dialog(), "No");
        // Dropping the document with No deletes its own save file; the copy's stays.
        assertFalse(saveFile.exists());
        click(ed1, "open");
        choose(copy);
        JDialog d = dialog();
        assertTrue(text(d).contains("An auto-save file"));
        // The offered choice names the copy's path, and OK loads the auto-saved text.
        assertTrue(onEdt(() -> find(d, JRadioButton.class, null).getText()).contains(copy.getPath()));
        press(d, "OK");
        assertTrue(outline().contains("Book=unsaved intro"));
    }

    @Test
    public void readAndWriteMoveTextBetweenTheBodyAndAFile() throws Exception {
        sample();
        File in = write(newFile(".txt"), "one\ntwo\n");
        click(ed1, "read");
        JDialog d = dialog();
        onEdt(() -> {
            // Only the body box is set, so "one\ntwo\n" goes before "intro" and the title stays
            // Book.
            find(d, JCheckBox.class, "Read into the title").setSelected(false);
            find(d, JCheckBox.class, "Read into the body").setSelected(true);
            return null;
        });
        choose(in);
        assertTrue(outline().startsWith("0 Book=one/two/intro/\n"));
        File out = newFile(".txt");
        click(ed1, "write");
        JDialog w = dialog();
        onEdt(() -> {
            find(w, JCheckBox.class, "Write the title").setSelected(true);
            find(w, JCheckBox.class, "Write the body").setSelected(true);
            return null;
        });
        choose(out);
        // The title comes first, then the body, each line ending in a newline.
        assertEquals("Book\none\ntwo\nintro\n", read(out));
    }
}

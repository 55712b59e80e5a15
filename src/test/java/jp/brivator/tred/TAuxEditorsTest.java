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
    static TEditor1 ed1;

    @BeforeClass
    public static void startProgram() throws Exception {
        start();
        ed1 = Tred.tred.getEditor1();
    }

    static String textOf(TAuxEditor ed) throws Exception {
        return onEdt(() -> ed.getTextArea().getText());
    }

    @Test
    public void secondaryEditorEditsTheSelectedBodyAndSavesTheDocument() throws Exception {
        TTreeNode root = sample();
        File f = new File(dir, "aux.tred");
        click(ed1, "save-as");
        choose(f);
        select((TTreeNode) root.getChildAt(0));
        run(ed1, "open-secondary-editor");
        TEditor2 ed2 = ed1.getEditor2();
        assertTrue(onEdt(() -> ed2.getFrame().isShowing()));
        assertEquals("alpha body\n", textOf(ed2));
        onEdt(() -> {
            ed2.getTextArea().insert("more ", 0);
            return null;
        });
        run(ed2, "save");
        assertTrue(read(f).contains("more alpha body"));
        run(ed2, "close");
        assertTrue(onEdt(() -> ed2.getFrame() == null || !ed2.getFrame().isShowing()));
        assertTrue(onEdt(() -> ed1.getFrame().isShowing()));
    }

    @Test
    public void workBufferReadsAndWritesTextFiles() throws Exception {
        TWorkBuffer edw = Tred.tred.getWorkBuffer();
        run(ed1, "open-buffer");
        assertTrue(onEdt(() -> edw.getFrame().isShowing()));
        File in = write(new File(dir, "in.txt"), "first\nsecond\n");
        click(edw, "read");
        choose(in);
        assertTrue(textOf(edw).startsWith("first\nsecond\n"));
        File out = new File(dir, "out.txt");
        click(edw, "write");
        choose(out);
        assertEquals(textOf(edw), read(out));
        click(edw, "read");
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
        click(ed1, "set-tab-size");
        d = dialog();
        JTextField field = find(d, JTextField.class, null);
        onEdt(() -> {
            field.setText("abc");
            return null;
        });
        press(d, "OK");
        assertEquals(before, ed1.getTabSize());
        click(ed1, "set-tab-size");
        d = dialog();
        JTextField field2 = find(d, JTextField.class, null);
        onEdt(() -> {
            field2.setText("2");
            return null;
        });
        press(d, "OK");
        assertEquals(2, ed1.getTabSize());
    }
}

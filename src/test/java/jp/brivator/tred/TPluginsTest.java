/*
 * Drives the running program through its menus to check the formatter, scanner and macro plug-ins
 * end to end. Each test first builds its input: the four-node sample tree of editor 1 or text in
 * the work buffer. It then clicks a menu item and fills the plug-in chooser with choosePlugin or a
 * combo box index. It presses through the follow-up dialogs in the order the program opens them,
 * since dialog() only waits for whichever dialog shows next. Results are read back from a written
 * file, a result dialog's text or the buffer text, and tests reset the tree or buffer they use
 * themselves.
 */
package jp.brivator.tred;

import static jp.brivator.tred.TredFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;

import org.junit.BeforeClass;
import org.junit.Test;

/** Plug-ins as the plug-in manager registers them from the settings, run from the menus. */
public class TPluginsTest {
    /**
     * Editor 1 of the program, fetched once after start(), which returns at once when the program
     * is already running.
     */
    static TEditor1 ed1;

    @BeforeClass
    public static void startProgram() throws Exception {
        start();
        ed1 = Tred.tred.getEditor1();
    }

    /** Fills the plug-in dialog: the plug-in at the index and the radio buttons named. */
    static void choosePlugin(JDialog d, int index, String... radios) throws Exception {
        // The combo box is the first one found inside the dialog and each radio button is found by
        // its text; the changes run on the event thread because they touch Swing components.
        onEdt(() -> {
            find(d, JComboBox.class, null).setSelectedIndex(index);
            for (String r : radios) {
                find(d, JRadioButton.class, r).setSelected(true);
            }
            return null;
        });
    }

    /**
     * Writes to format<N>.txt in the fixture's temporary directory and accepts the formatter's own
     * options with OK.
     */
    static String format(int formatter) throws Exception {
        return format(formatter, new File(dir, "format" + formatter + ".txt"), "OK");
    }

    /** Formats the sample tree into the file, closing the formatter's own options with the button. */
    static String format(int formatter, File out, String button) throws Exception {
        // A fresh sample tree is set first, so edits left by earlier tests do not show up in the
        // output.
        sample();
        // click returns without waiting, so dialog() then polls until the plug-in chooser is
        // showing.
        click(ed1, "format");
        JDialog d = dialog();
        choosePlugin(d, formatter, "All nodes", "To a file");
        press(d, "OK");
        // The file chooser opens after the chooser's OK. The dialog after it is the formatter's
        // own options, closed with the given button; the cancel test expects Cancel to leave the
        // file's text as it was.
        choose(out);
        press(dialog(), button);
        return read(out);
    }

    /**
     * Checks that the parts occur in the text one after another without overlapping, because each
     * search starts just past the previous match: in "abab" the parts "ab", "ab" pass, but "ab",
     * "ab", "ab" fail.
     */
    static void assertInOrder(String text, String... parts) {
        int at = 0;
        for (String p : parts) {
            int i = text.indexOf(p, at);
            // indexOf from at returns at least at, or -1, so this fails only when a part is
            // missing after the previous one.
            assertTrue(p + " in " + text, i >= at);
            at = i + p.length();
        }
    }

    @Test
    public void simpleFormatterWritesEveryTitleAndBodyInOrder() throws Exception {
        assertInOrder(format(0), "Book", "intro", "Alpha", "alpha body", "Beta", "beta body", "Gamma", "gamma");
    }

    @Test
    public void tocFormatterWritesTheTitlesInOrder() throws Exception {
        // Only the order of the titles is checked; whether bodies appear is not.
        assertInOrder(format(1), "Book", "Alpha", "Beta", "Gamma");
    }

    @Test
    public void cancellingTheOptionsOfThePlainAndTocFormattersKeepsTheFile() throws Exception {
        // Indices 0 and 1 are the plain and table-of-contents formatters, as the two tests above
        // use them.
        for (int formatter = 0; formatter < 2; ++formatter) {
            // write fills precious.txt with "precious" again on each pass and returns the file, so
            // the second pass does not depend on the first.
            assertEquals("precious", format(formatter, write(new File(dir, "precious.txt"), "precious"), "Cancel"));
        }
    }

    @Test
    public void formatWithNoFormatterInstalledOpensNothing() throws Exception {
        Object manager = Tred.tred.getPluginManager(); // as a settings file with an empty plugin.formatters leaves it
        // The private field is read and replaced by reflection, giving the state this test needs
        // without starting the program with a second settings file.
        java.lang.reflect.Field formatters = manager.getClass().getDeclaredField("formatterLoaders");
        formatters.setAccessible(true);
        Object installed = formatters.get(manager);
        formatters.set(manager, null);
        try {
            // run waits until the event queue is idle, so any dialog the format action would open
            // has had time to show before the null check.
            run(ed1, "format");
            org.junit.Assert.assertNull(showingDialog());
        } finally {
            // The loaders are put back even when the assertion fails, so later tests still find
            // the formatters.
            formatters.set(manager, installed);
        }
    }

    @Test
    public void htmlFormatterWritesPages() throws Exception {
        sample();
        File out = new File(dir, "book.html");
        click(ed1, "format");
        JDialog d = dialog();
        // Index 2 is the HTML formatter.
        choosePlugin(d, 2, "All nodes", "To a file");
        press(d, "OK");
        choose(out);
        press(dialog(), "OK");
        String all = "";
        // The pages are read from every .html file in the shared directory and joined in listFiles
        // order, which is unspecified, so only "Book" goes through assertInOrder and the other
        // words are checked with contains.
        for (File f : dir.listFiles()) {
            if (f.getName().endsWith(".html")) {
                all += read(f);
            }
        }
        assertInOrder(all, "Book");
        assertTrue(all.contains("Gamma") && all.contains("alpha body"));
    }

    @Test
    public void wordCounterCountsTheTree() throws Exception {
        sample();
        click(ed1, "scan");
        JDialog d = dialog();
        choosePlugin(d, 0, "All nodes");
        press(d, "OK");
        // The counts dialog follows the chooser's OK; its text is read before OK closes it.
        JDialog result = dialog();
        String counts = text(result);
        press(result, "OK");
        // 38 is the sum of the four bodies' lengths with their newlines: 6 + 11 + 10 + 11.
        assertTrue(counts, counts.contains("Nodes: 4") && counts.contains("User-perceived characters: 38"));
    }

    /** Scans the work buffer's whole text with the scanner at the index; returns its dialog. */
    static JDialog scan2(int scanner, String text) throws Exception {
        // run waits until the work buffer is open before its text area is filled.
        run(ed1, "open-buffer");
        onEdt(() -> {
            Tred.tred.getWorkBuffer().getTextArea().setText(text);
            return null;
        });
        click(Tred.tred.getWorkBuffer(), "scan");
        JDialog d = dialog();
        choosePlugin(d, scanner, "Whole text");
        press(d, "OK");
        // Returns the scanner's own next dialog, still open, for the caller to answer.
        return dialog();
    }

    @Test
    public void manuscriptPaperCountsTheLinesThatTheTextFills() throws Exception {
        // "x" plus 40 'a' is 41 half squares, 20.5 squares. That takes two lines of 20 squares,
        // and "b" on its own line makes 3 lines with no full sheet.
        StringBuilder line = new StringBuilder("x");
        for (int i = 0; i < 40; i++) {
            line.append('a'); // 41 half squares wrap on a line of 20 squares
        }
        // OK closes scanner 1's options dialog; the count arrives in the dialog after it.
        press(scan2(1, line + "\nb"), "OK");
        JDialog result = dialog();
        String counts = text(result);
        press(result, "OK");
        assertEquals("0 sheets and 3 lines", counts.trim());
        // Closes the work buffer so the next test opens it anew.
        run(Tred.tred.getWorkBuffer(), "close");
    }

    @Test
    public void htmlViewerShowsTheTextAsHtmlAndCancelStops() throws Exception {
        // In the result dialog, Show and then OK open the frame titled "HTML view".
        press(scan2(2, "<p>seen</p>"), "OK");
        JDialog result = dialog();
        press(result, "Show");
        press(result, "OK");
        javax.swing.JFrame view = showingFrame("HTML view");
        // The pane's text must hold "<html>" as well as "seen", so the text is shown as an HTML
        // document and not as plain text.
        String html = onEdt(() -> find(view, javax.swing.JEditorPane.class, null).getText());
        onEdt(() -> {
            // Disposed so the frame no longer counts among the showing windows.
            view.dispose();
            return null;
        });
        assertTrue(html, html.contains("seen") && html.contains("<html>"));
        // The second run cancels the viewer's options instead, and the status bar is expected to
        // say so.
        press(scan2(2, "<p>seen</p>"), "Cancel");
        assertTrue(text(Tred.tred.getWorkBuffer().getStatusBar()).contains("Canceled."));
        run(Tred.tred.getWorkBuffer(), "close");
    }

    /** Runs the work buffer's macro at the index on all of the text, marked or not. */
    static String macro2(int index, String text, boolean mark) throws Exception {
        TWorkBuffer edw = Tred.tred.getWorkBuffer();
        run(ed1, "open-buffer");
        onEdt(() -> {
            edw.getTextArea().setText(text);
            // Selecting all makes the macro act on the whole text; the mark is the dialog's first
            // check box.
            edw.getTextArea().selectAll();
            return null;
        });
        click(edw, "invoke-macro2");
        JDialog d = dialog();
        onEdt(() -> {
            find(d, JComboBox.class, null).setSelectedIndex(index);
            find(d, JCheckBox.class, null).setSelected(mark);
            return null;
        });
        press(d, "OK");
        // press has already waited for the queue to be idle, so this is the text after the macro
        // ran.
        return onEdt(() -> edw.getTextArea().getText());
    }

    @Test
    public void everyMacroEditsTheSelectionAndCanBeUndone() throws Exception {
        // Each row holds an input and the expected output of the macro whose index is the row's
        // index, 0 to 9.
        String[][] cases = {
            {"Hello World", "HELLO WORLD"},
            {"Hello World", "hello world"},
            {"  a  \n\tb ", "a  \nb "},
            {"  a  \n\tb ", "  a\n\tb"},
            {"  a  \n\tb ", "a\nb"},
            {"\uff71\uff72", "\u30a2\u30a4"},
            {"\uff21\uff42\uff11", "Ab1"},
            {"Ab1", "\uff21\uff42\uff11"},
            {"<a href=\"x\">&</a>", "&lt;a href=&quot;x&quot;&gt;&amp;&lt;/a&gt;"},
            {"wrote", "> "},
        };
        for (int i = 0; i < cases.length; i++) {
            // Each macro2 call sets the text anew, so the cases do not affect each other.
            assertEquals("macro " + i, cases[i][1], macro2(i, cases[i][0], false));
        }
        TWorkBuffer edw = Tred.tred.getWorkBuffer();
        // One undo reverts only the last macro, index 9, giving back its input "wrote".
        run(edw, "undo");
        assertEquals("wrote", onEdt(() -> edw.getTextArea().getText()));
        run(edw, "close");
    }

    @Test
    public void dateMacroInsertsTheChosenPatternAndTheMarkRepeatsIt() throws Exception {
        // Today's date in the pattern the first pattern dialog offers first.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        TWorkBuffer edw = Tred.tred.getWorkBuffer();
        click(ed1, "open-buffer");
        onEdt(() -> {
            edw.getTextArea().setText("");
            return null;
        });
        click(edw, "invoke-macro2");
        JDialog d = dialog();
        onEdt(() -> {
            // Index 10 is the next macro after the ten in cases.
            find(d, JComboBox.class, null).setSelectedIndex(10);
            return null;
        });
        press(d, "OK");
        press(dialog(), "OK"); // the pattern, yyyy-MM-dd first
        press(dialog(), "OK"); // the mark, 'a' first
        assertEquals(today, onEdt(() -> edw.getTextArea().getText()));
        // The marked macro runs again with a single confirmation, so the date is inserted a second
        // time.
        click(edw, "invoke-marked-macro2");
        press(dialog(), "OK");
        assertEquals(today + today, onEdt(() -> edw.getTextArea().getText()));
        click(edw, "invoke-macro2");
        // No index is set this time, so this OK relies on the chooser still showing the date
        // macro.
        press(dialog(), "OK");
        JDialog patterns = dialog();
        onEdt(() -> {
            java.util.List<javax.swing.JTextField> fields = new java.util.ArrayList<>();
            TAuxEditorsTest.collectFields(patterns, fields);
            fields.get(1).setText("qq"); // no such pattern letter: inserts nothing, like a cancel
            return null;
        });
        press(patterns, "OK");
        // The text stays as it was and the status bar reports a cancel.
        assertEquals(today + today, onEdt(() -> edw.getTextArea().getText()));
        assertTrue(text(edw.getStatusBar()).contains("Canceled."));
        run(edw, "close");
    }
}

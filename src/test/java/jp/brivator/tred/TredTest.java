/*
 * Tests the Tred editor in three ways. It launches a main class in a child JVM and checks the exit
 * status and combined output. It calls the private argument parser through reflection. It inspects
 * the running main window on the event thread. The window test relies on TredFixture.start having
 * started the program and written its document.
 */
package jp.brivator.tred;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

import org.junit.Test;

public class TredTest {

    /** Runs the program's main in its own JVM, as a user runs it, and returns status and output. */
    static String[] runMain(String... args) throws Exception {
        return runClass("jp.brivator.tred.Tred", args);
    }

    /**
     * The child runs with this JVM's java binary and class path, so it sees the same classes. Its
     * stderr is merged into stdout, and all output is read before waitFor. The result is {exit
     * status as text, output}.
     */
    static String[] runClass(String mainClass, String... args) throws Exception {
        // Four fixed slots come before the caller's arguments, so runMain("-v") builds a command
        // of five entries.
        String[] cmd = new String[args.length + 4];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = mainClass;
        System.arraycopy(args, 0, cmd, 4, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        return new String[] { String.valueOf(p.waitFor()), out };
    }

    @Test
    public void commandLineHelpVersionAndErrors() throws Exception {
        String[] r = runMain("-v");
        assertEquals("0", r[0]);
        assertEquals("Tred 1.0.2", r[1].trim());
        r = runMain("-h");
        assertEquals("0", r[0]);
        assertTrue(r[1].contains("-readonly"));
        // An unknown option exits with status 1 and still prints the usage text that lists
        // -readonly.
        r = runMain("-x");
        assertEquals("1", r[0]);
        assertTrue(r[1].contains("Unknown option: -x") && r[1].contains("-readonly"));
        r = runMain("-s");
        assertEquals("1", r[0]);
        assertTrue(r[1].contains("Option -s needs a value."));
    }

    @Test
    public void settingListShowsTheOverridesOfASettingsFile() throws Exception {
        // The settings file overrides one key, and -sl must list that override alongside a default
        // entry. The output is passed as the failure message.
        File f = TredFixture.write(File.createTempFile("tred", ".properties"), "ed1.undo.limit=7\n");
        String[] r = runMain("-s", f.getPath(), "-sl");
        assertTrue(r[1], r[1].contains("ed1.undo.limit=7") && r[1].contains("tred.file.extention=tred"));
    }

    @Test
    public void parseArgsTakesReadOnlyAndQuotedNames() throws Exception {
        Method m = Tred.class.getDeclaredMethod("parseArgs", String[].class);
        m.setAccessible(true);
        // The cast to Object passes the array as the single argument instead of spreading it as
        // varargs. After -q, "-name" is taken as the file name rather than as an option.
        Hashtable options = (Hashtable) m.invoke(null, (Object) new String[] { "-ro", "-q", "-name" });
        assertTrue(options.containsKey("readOnly"));
        assertEquals("-name", options.get("initialFile"));
    }

    @Test
    public void startShowsTheMainWindowWithMenusToolbarAndPopups() throws Exception {
        TredFixture.start();
        final TEditor1 ed1 = Tred.tred.getEditor1();
        assertTrue(TredFixture.document.exists());
        // Swing state is read on the event thread and joined with "|". Index 0 holds the title,
        // then visibility, width, menu names, status text and toolbar count. From index 6 come
        // popup sizes, one per prefix.
        String[] menus = TredFixture.onEdt(() -> {
            JFrame f = ed1.getFrame();
            JMenuBar bar = f.getJMenuBar();
            String s = f.getTitle() + "|" + f.isShowing() + "|" + f.getWidth() + "|";
            for (int i = 0; i < bar.getMenuCount(); ++i) {
                s += bar.getMenu(i).getText() + " ";
            }
            s += "|" + TredFixture.text(ed1.getStatusBar()).trim();
            s += "|" + TredFixture.find(f.getContentPane(), javax.swing.JToolBar.class, null).getComponentCount();
            for (String p : ed1.getPopupPrefixes()) {
                s += "|" + ed1.getMenuManager().createPopupMenu(p).getComponentCount();
            }
            return s.split("\\|");
        });
        assertTrue(menus[0].startsWith("Tred - "));
        assertEquals("true", menus[1]);
        assertEquals("700", menus[2]);
        assertEquals("File Edit Tree Go View Tools Help ", menus[3]);
        assertTrue(menus[4].length() > 0);
        assertTrue(Integer.parseInt(menus[5]) > 5);
        for (int i = 6; i < menus.length; ++i) {
            assertTrue(Integer.parseInt(menus[i]) > 0);
        }
    }

    @Test
    public void exitAsksToSaveAChangedDocumentThenEnds() throws Exception {
        // The exit path runs in its own JVM, and the save prompt must appear before it ends with
        // status 0.
        String[] r = runClass("jp.brivator.tred.ExitProbe");
        assertTrue(r[1], r[1].contains("The document has changed. Save it?"));
        assertEquals(r[1], "0", r[0]);
    }
}

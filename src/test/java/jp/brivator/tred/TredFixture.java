package jp.brivator.tred;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Starts the program once per test JVM through Tred.main (Tred is a singleton), with a settings
 * file from the test and a document that does not exist yet, and drives its menus and dialogs.
 */
public final class TredFixture {
    public static File dir;
    public static File document;

    private TredFixture() {
    }

    public static synchronized void start() throws Exception {
        if (document != null) {
            return;
        }
        Locale.setDefault(Locale.ENGLISH);
        dir = Files.createTempDirectory("tred").toFile();
        File settings = write(new File(dir, "test.properties"), "ed1.autoSave=true\ned1.autoSave.interval.idle=1\ned1.frame.size.width=700\n");
        File doc = new File(dir, "notes.tred");
        Tred.main(new String[] { "-s", settings.getPath(), doc.getPath() });
        press(dialog(), "Yes"); // "does not exist. Create it?"
        for (int i = 0; i < 100 && !doc.exists(); ++i) {
            Thread.sleep(50);
        }
        document = doc;
        idle();
    }

    /** Gives editor 1 a fresh tree of four nodes and returns its root. */
    public static TTreeNode sample() throws Exception {
        return onEdt(() -> {
            TTreeNode root = new TTreeNode("Book", "intro\n");
            TTreeNode b = new TTreeNode("Beta", "beta body\n");
            root.add(new TTreeNode("Alpha", "alpha body\n"));
            root.add(b);
            b.add(new TTreeNode("Gamma", "gamma\nbody\n"));
            Tred.tred.getEditor1().renewTree(root);
            return root;
        });
    }

    /** The tree of editor 1 in preorder, one "depth title=body" line a node. */
    public static String outline() throws Exception {
        return onEdt(() -> {
            StringBuilder sb = new StringBuilder();
            java.util.Enumeration e = Tred.tred.getEditor1().getTree().getRootNode().preorderEnumeration();
            while (e.hasMoreElements()) {
                TTreeNode n = (TTreeNode) e.nextElement();
                TNodeDoc t = n.getTitleDocument();
                TNodeDoc b = n.getBodyDocument();
                sb.append(n.getLevel()).append(' ').append(t.getText(0, t.getLength())).append('=')
                        .append(b.getText(0, b.getLength()).replace('\n', '/')).append('\n');
            }
            return sb.toString();
        });
    }

    public static final String SAMPLE = "0 Book=intro/\n1 Alpha=alpha body/\n1 Beta=beta body/\n2 Gamma=gamma/body/\n";

    /** Selects the node of editor 1's tree. */
    public static void select(TTreeNode node) throws Exception {
        onEdt(() -> {
            Tred.tred.getEditor1().getTree().setCurrentNode(node);
            return null;
        });
        idle();
    }

    public static File write(File file, String text) throws Exception {
        Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        w.write(text);
        w.close();
        return file;
    }

    public static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** Clicks the main-menu item that the settings label for the action, without waiting for it. */
    public static void click(TAbstractEditor editor, String action) throws Exception {
        final String label = Tred.resources.getSettingString(editor.getPrefix() + "menuItem." + action + ".label");
        final JMenuItem item = onEdt(() -> findItem(editor.getFrame().getJMenuBar(), label));
        if (item == null) {
            throw new AssertionError("no menu item " + action);
        }
        SwingUtilities.invokeLater(() -> item.doClick(0));
    }

    /** Clicks the item and waits until it and the events it queued are done. */
    public static void run(TAbstractEditor editor, String action) throws Exception {
        click(editor, action);
        idle();
    }

    static JMenuItem findItem(JMenuBar bar, String label) {
        for (int i = 0; i < bar.getMenuCount(); ++i) {
            JMenu menu = bar.getMenu(i);
            for (int j = 0; j < menu.getItemCount(); ++j) {
                JMenuItem item = menu.getItem(j);
                if (item != null && label.equals(item.getText())) {
                    return item;
                }
            }
        }
        return null;
    }

    /** Returns a dialog that is showing now, or null. */
    public static JDialog showingDialog() throws Exception {
        return onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            return null;
        });
    }

    /** Returns the showing frame with the title, or null. */
    public static javax.swing.JFrame showingFrame(String title) throws Exception {
        return onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof javax.swing.JFrame && title.equals(((javax.swing.JFrame) w).getTitle())) {
                    return (javax.swing.JFrame) w;
                }
            }
            return null;
        });
    }

    /** Waits for a showing dialog and returns it. */
    public static JDialog dialog() throws Exception {
        for (int i = 0; i < 200; ++i) {
            JDialog d = showingDialog();
            if (d != null) {
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    /** Presses the button with the text in the container and waits until it is handled. */
    public static void press(Container c, String text) throws Exception {
        AbstractButton b = onEdt(() -> find(c, AbstractButton.class, text));
        if (b == null) {
            throw new AssertionError("no button " + text);
        }
        SwingUtilities.invokeLater(() -> b.doClick(0));
        idle();
    }

    /** Picks the file in the file chooser of the showing dialog. */
    public static void choose(File file) throws Exception {
        JFileChooser fc = find(dialog(), JFileChooser.class, null);
        SwingUtilities.invokeLater(() -> {
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
        idle();
    }

    /** The showing dialog's message text, joined from its text components and labels. */
    public static String text(Container c) throws Exception {
        return onEdt(() -> collect(c, new StringBuilder()).toString());
    }

    private static StringBuilder collect(Container c, StringBuilder sb) {
        for (Component k : c.getComponents()) {
            if (k instanceof javax.swing.JLabel) {
                sb.append(((javax.swing.JLabel) k).getText()).append('\n');
            } else if (k instanceof JTextComponent) {
                sb.append(((JTextComponent) k).getText()).append('\n');
            }
            if (k instanceof Container) {
                collect((Container) k, sb);
            }
        }
        return sb;
    }

    /** The first component of the type (with the text, when given) inside the container. */
    @SuppressWarnings("unchecked")
    public static <T> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (text == null
                    || k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))) {
                return (T) k;
            }
            if (k instanceof Container) {
                T t = find((Container) k, type, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    public static <T> T onEdt(Callable<T> task) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            return task.call();
        }
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = task.call();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /** Lets the event queue run dry, so timers of zero delay and queued clicks have run. */
    public static void idle() throws Exception {
        for (int i = 0; i < 3; ++i) {
            Thread.sleep(30);
            SwingUtilities.invokeAndWait(() -> { });
        }
    }
}

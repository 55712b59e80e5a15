/*
 * Starts the editor: main parses the command line and sets up settings in resources, then run sets
 * the look and feel, builds the plugin manager from a setting, creates the main editor and the
 * work buffer and opens the first frame. Loading of the file named on the command line is deferred
 * to a one-shot Swing timer, so it runs on the event thread after the frame is open. The single
 * static instance tred is the shared access point for the editors, the work buffer and the plugin
 * manager. abort and the lazily opened error log handle the failure paths in this class.
 */
package jp.brivator.tred;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * エントリポイントとなるクラスです。
 *
 * Version 1.0.2
 */
public class Tred implements TConsts {

    /**
     * Fallback used when the configured plugin manager cannot be loaded; it offers no loaders for
     * any type, so callers receive null.
     */
    private class DummyPluginManager implements TPluginManager {
        public TPluginLoader[] getLoaders(int type) {
            return null; // not supported
        }
    }

    /**
     * Supplier method name used by setupPluginManager when the plugin.manager setting has no
     * '/<method>' part.
     */
    private static final String DEFAULT_SUPPLIER_METHOD = "getInstance";
    public static String getApplicationName() {
        return APPLICATION;
    }
    public static String getVersion() {
        return VERSION;
    }

    /**
     * Declared before tred because static fields initialize in textual order, and main and
     * parseArgs read settings and messages from it.
     */
    public static final TResourceManager resources = new TResourceManager(); // should be initialized in the first
    public static final Tred tred = new Tred();

    public static void main(String args[]) {
        try {
            // Keys produced here are settingPaths, settingList, readOnly and initialFile; settings
            // are set up before the -sl listing or run can read them.
            Hashtable options = parseArgs(args);
            // setup application parameters
            resources.setupSettings((String) options.get("settingPaths"));

            // print settings end exit if required
            if (options.containsKey("settingList")) {
                // With -sl the settings are printed and the program exits before any window is
                // created.
                resources.dumpSettings();
                System.exit(NORMAL_EXIT);
            }

            // start
            tred.run(options);

        } catch (Exception e) {
            // An exception escaping startup is logged to the error log and ends the program with
            // status 2, with abort asked to save the current file first.
            e.printStackTrace(tred.getErrorLog());
            tred.abort("Error: Exception ocurred.", true, EXCEPTION_EXIT);
        }
    }

    /**
     * Scans arguments left to right with a small state machine: -s switches to S_WAIT_SETTINGPATHS
     * so the next argument becomes settingPaths, and -q makes the next argument a plain parameter
     * even if it starts with '-'. For example '-s -q -a.cfg' stores '-a.cfg' as settingPaths.
     * Later values replace earlier ones, so with two file names the last becomes initialFile.
     * Usage errors print a message and exit with 1; help and version exit with 0.
     */
    private static Hashtable parseArgs(String[] args) {
        Hashtable options = new Hashtable();

        final int S_NORMAL            = 0;
        final int S_WAIT_SETTINGPATHS = 10;

        int state = 0;
        boolean quotation = false;
        String lastOption = "";

        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            int type;

            // A quoted argument is classified as a parameter and clears the flag, so -q affects
            // exactly one following argument.
            if (quotation) {
                type = 'p';
                quotation = false;
            } else if (arg.equals("-q") || arg.equals("-quote")) {
                quotation = true;
                continue;
            } else if (arg.startsWith("-")) {
                type = 'o';
                // An option arriving while a value is still awaited, as in '-s -ro', is an error
                // that names the waiting option held in lastOption.
                if (state != S_NORMAL) {
                    System.err.println(resources.getMessage("_Tred.m003", new Object[] { lastOption }));
                    System.err.println(resources.getMessage("tred.usage"));
                    System.exit(BAD_PARAM_EXIT);
                }
                lastOption = arg;
            } else {
                type = 'p';
            }

            switch (state) {
            case S_WAIT_SETTINGPATHS:
                options.put("settingPaths", arg);
                state = S_NORMAL;
                continue;

            case S_NORMAL:
                switch (type) {
                case 'o':
                    if (arg.equals("-h") || arg.equals("-?") || arg.equals("-help") || arg.equals("--help")) {
                        System.out.println(resources.getMessage("tred.usage"));
                        System.exit(NORMAL_EXIT);
                    } else if (arg.equals("-v") || arg.equals("-version")) {
                        System.out.println(resources.getMessage("tred.version", new Object[] { Tred.getVersion() }));
                        System.exit(NORMAL_EXIT);
                    } else if (arg.equals("-s") || arg.equals("-settings")) {
                        state = S_WAIT_SETTINGPATHS;
                    } else if (arg.equals("-sl") || arg.equals("-settinglist")) {
                        options.put("settingList", "");
                    } else if (arg.equals("-ro") || arg.equals("-readonly")) {
                        options.put("readOnly", "");
                    } else {
                        System.err.println(resources.getMessage("_Tred.m001", new Object[] { arg }));
                        System.err.println(resources.getMessage("tred.usage"));
                        System.exit(BAD_PARAM_EXIT);
                    }
                    break;

                case 'p':
                    options.put("initialFile", arg);
                    break;
                }
                break;

            default:
                tred.abort("Assertion Error: Invalid parse state.", false, ASSERTION_ERROR_EXIT);
            }
        }

        // A trailing -q with nothing after it is an error.
        if (quotation) {
            System.err.println(resources.getMessage("_Tred.m004"));
            System.err.println(resources.getMessage("tred.usage"));
            System.exit(BAD_PARAM_EXIT);
        }
        // Likewise a trailing -s with no path is an error.
        if (state != S_NORMAL) {
            System.err.println(resources.getMessage("_Tred.m003", new Object[] { lastOption }));
            System.err.println(resources.getMessage("tred.usage"));
            System.exit(BAD_PARAM_EXIT);
        }
        return options;
    }

    private Tred() {
    }

    /**
     * A look-and-feel failure logs, shows the abort dialog and exits with 2 directly, without
     * abort's save step, since editor1 does not exist yet.
     */
    private void run(final Hashtable options) {
        try {
            UIManager.setLookAndFeel(resources.getSettingString("tred.lookAndFeel"));
        } catch (Exception e ){
            try { getErrorLog().println(resources.getMessage("_Tred.m002", new Object[] { e })); } catch (Exception dummy) {}
            try { showAbortMessage(); } catch (Exception dummy) {}
            System.exit(EXCEPTION_EXIT);
        }

        setupPluginManager();

        editor1 = new TEditor1();
        workBuffer = new TWorkBuffer();

        editor1.openFrame();

        // A zero-delay, non-repeating Swing timer fires once on the event dispatch thread after
        // events already queued, so StartUp runs after openFrame.
        Timer timer = new Timer(0, new StartUp(options));
        timer.setRepeats(false);
        timer.start();
    }

    private TEditor1 editor1;
    private TWorkBuffer workBuffer;
    private TPluginManager pluginManager;

    /**
     * Splits the plugin.manager setting at '+' first and then at '/': 'a.B/make+x' gives command
     * 'x', class 'a.B' and method 'make', while 'a.B' alone uses getInstance with no command. A
     * null result from the loader falls back to DummyPluginManager.
     */
    private void setupPluginManager() {
        Class managerClass = null;
        try {
            // The interface class is looked up by name and handed to the loader; if it is not
            // found, the program aborts with status 9 without saving.
            managerClass = Class.forName("jp.brivator.tred.TPluginManager");
        } catch (ClassNotFoundException e) {
            tred.abort("Assertion Error: plugin manager class not found.", false, ASSERTION_ERROR_EXIT);
        }
        String specStr = resources.getSettingString("plugin.manager");

        // "<class>[/<method>][+<command>]"
        String cmd = null;
        int pos = specStr.indexOf('+');
        if (pos >= 0) {
            cmd = specStr.substring(pos + 1);
            specStr = specStr.substring(0, pos).trim();
        }

        String className;
        String methodName;
        pos = specStr.indexOf('/');
        if (pos < 0) {
            className = specStr;
            methodName = DEFAULT_SUPPLIER_METHOD;
        } else {
            className = specStr.substring(0, pos).trim();
            methodName = specStr.substring(pos + 1).trim();
        }
        Object obj = TDefaultPluginLoader.loadPlugin(managerClass, className, methodName, cmd, null);
        pluginManager = (obj == null) ? new DummyPluginManager() : (TPluginManager)obj;
    }

    public TEditor1 getEditor1() {
        return editor1;
    }

    public TWorkBuffer getWorkBuffer() {
        return workBuffer;
    }

    /**
     * Fixed order: main editor, the second editor obtained from it, then the work buffer; valid
     * only after run has created them.
     */
    public TAbstractEditor[] getEditors() {
        return new TAbstractEditor[] { editor1, editor1.getEditor2(), workBuffer };
    }

    public TPluginManager getPluginManager() {
        return pluginManager;
    }

    public void setBusy(boolean busy) {
        editor1.setBusy(busy);
        workBuffer.setBusy(busy);
    }

    public void terminate() {
        workBuffer.disposeFrame(); // invoke in reverse order of editor1 <-> workBuffer
        editor1.disposeFrame();
        System.exit(NORMAL_EXIT);
    }

    /**
     * Each step sits in its own try, so an exception while logging, beeping, saving or showing the
     * dialog does not stop the final System.exit. When abort runs before run has created editor1,
     * the save step fails and is ignored.
     */
    public void abort(String message, boolean saveFile, int exitStatus) {
        try { getErrorLog().println(message); } catch (Exception dummy) {}
        try { Toolkit.getDefaultToolkit().beep(); } catch (Exception dummy) {}
        if (saveFile) {
            try {
                editor1.getFileManager().saveOnAbort();
            } catch (Exception dummy) {}
        }
        try {
            showAbortMessage();
        } catch (Exception dummy) {}
        System.exit(exitStatus);
    }

    /**
     * A second line naming the log file is added only when createErrorLog opened one; otherwise
     * log output went to System.err.
     */
    private void showAbortMessage() {
        String message = resources.getMessage("_Tred.m009");
        if (errLogFile != null) {
            message += "\n" + resources.getMessage("_Tred.m010", new Object[] { errLogFile });
        }
        JOptionPane.showMessageDialog(null, message, resources.getMessage("tred.dialog.title.default"), JOptionPane.ERROR_MESSAGE);
    }


    /**
     * Handles the initial file from the parsed options once, on the event thread. The path is made
     * absolute against the working directory. An existing file is loaded, honoring -ro. A missing
     * file under -ro only shows an error; otherwise the user is asked, and on Yes the file is
     * created by saving to it.
     */
    private class StartUp implements ActionListener {
        private Hashtable params;

        StartUp(Hashtable params) {
            this.params = params;
        }

        public void actionPerformed(ActionEvent e) {
            TEditor1 editor1 = tred.getEditor1();
            JFrame frame = editor1.getFrame();
            TFileManager fileManager = tred.getEditor1().getFileManager();
            final String initialFile = (String) params.get("initialFile");
            // The tree is renewed even when no initial file was given.
            editor1.renewTree();
            if (initialFile != null && initialFile.length() > 0) {
                File file = (new File(initialFile)).getAbsoluteFile();
                final boolean readOnly = params.containsKey("readOnly");
                if (file.exists()) {
                    fileManager.load(file, readOnly);
                } else if (readOnly) {
                    JOptionPane.showMessageDialog(frame, resources.getMessage("_Tred.m005", new Object[] { file }),
                            resources.getMessage("tred.dialog.title.default"), JOptionPane.ERROR_MESSAGE);
                } else {
                    if (JOptionPane.showConfirmDialog(frame, resources.getMessage("_Tred.m006", new Object[] { file }),
                            resources.getMessage("tred.dialog.title.default"), JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                        fileManager.save(file, false);
                    }
                }
            }
        }
    }


    /**
     * Opened lazily by getErrorLog and kept for the life of the program; errLogFile stays null
     * when the log falls back to System.err.
     */
    private PrintStream err;
    private File errLogFile;

    /**
     * The stream is created on first use only; a fallback to System.err is remembered and not
     * retried.
     */
    public PrintStream getErrorLog() {
        if (err == null) {
            err = createErrorLog();
        }
        return err;
    }

    /**
     * Creates a new temporary file from the tred.errorLog.file setting, split at the first '*':
     * 'tred*.log' gives prefix 'tred' and suffix '.log', and File.createTempFile inserts a unique
     * middle part. The stream autoflushes, so each println reaches the file before a later
     * System.exit. An empty setting uses System.err, and any exception while creating the file
     * shows a warning and also uses System.err.
     */
    private PrintStream createErrorLog() {
        try {
            String errLogSetting = resources.getSettingString("tred.errorLog.file");
            if (errLogSetting != null && errLogSetting.length() > 0) {
                // "<prefix>*<suffix>"
                int pos = errLogSetting.indexOf('*');
                errLogFile = File.createTempFile(errLogSetting.substring(0, pos), errLogSetting.substring(pos + 1));
                return new PrintStream(new FileOutputStream(errLogFile), true);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, resources.getMessage("_Tred.m008", new Object[] { e }),
                    resources.getMessage("tred.dialog.title.default"), JOptionPane.WARNING_MESSAGE);
        }
        return System.err;
    }

}

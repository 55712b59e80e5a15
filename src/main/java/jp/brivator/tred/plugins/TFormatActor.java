/*
 * Provides the single "format" editor action, which asks the user for a formatter plugin, a node
 * scope and an output target, then runs the chosen formatter on the editor's tree. createAction
 * builds an Act whose fire calls execute. execute first calls showDialog, which stores the choices
 * in selectedLoader, topNode, formatBelow and file, and uses them only when the dialog returned 0.
 * The formatter writes either to the clipboard, when file is null, or to the chosen file, and
 * covers either the subtree below topNode or that node alone. The chosen loader and the last save
 * directory stay in the fields, so later runs of the same actor start from them.
 */
package jp.brivator.tred.plugins;

import java.awt.GridLayout;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TEditor1;
import jp.brivator.tred.TPluginLoader;
import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.Tred;

/*
 *  TFormatActor
 */
public class TFormatActor implements TActionFactory {
    /*
     *  Inner Class
     */
    private class Act extends TAbstractAction {
	Act(String name, int type) {
	    super(name, type);
	}

	/**
	 * Every firing ends in the outer instance's execute, so all actions made by one factory share
	 * the stored dialog choices.
	 */
	public void fire(String name, TActionHelper helper) throws Exception {
	    execute(name, helper);
	}
    }

    /*
     *  Fields
     */
    private TPluginLoader selectedLoader;
    /**
     * Node the formatter starts from: the tree root for the whole-tree scope, otherwise the
     * current node.
     */
    private TTreeNode topNode;
    /**
     * True to format topNode and everything beneath it, false to format topNode alone.
     */
    private boolean formatBelow;
    /**
     * Output file chosen in the save dialog, or null when output goes to the clipboard; it is
     * reset to null each time the dialog is confirmed.
     */
    private File file;

    // directory last used in the file chooser
    private String curDir;

    /*
     *  Creating Actions
     */
    @Override
	public TAction createAction(String name, TAbstractEditor ed) {
	TAction a = null;

	// Only the name "format" is accepted; any other name throws IllegalArgumentException rather
	// than returning null.
	if (name.equals("format")) {
	    a = new Act(name, TAction.NORMAL_MENU_ITEM_TYPE);
	} else {
	    throw new IllegalArgumentException();
	}

	return a;
    }

    private void execute(String name, TActionHelper helper) {
	TEditor1 ed = Tred.tred.getEditor1();

	ed.getTree().getCurrentNode();

	// A nonzero result means the user cancelled the dialog or the file chooser, so nothing is
	// formatted.
	if (showDialog() != 0) return;

	// The loader builds the plugin with the editor frame as parent; a null result is signalled
	// only by a beep.
	TFormatter formatter = (TFormatter) selectedLoader.load(ed.getFrame());
	if (formatter == null) {
	    Toolkit.getDefaultToolkit().beep();
	    return;
	}

	TPluginHelper pHelper = new TPluginHelper(TPluginHelper.FOR_FORMATTER, ed);

	try {
	    // execute

	    if (file == null) {
		// Pick one of the four TFormatter methods: clipboard or file by whether file is set,
		// subtree or single node by formatBelow.
		if (formatBelow) {
		    formatter.formatTreeToClipboard(topNode, ed.getTextLocale(), pHelper);
		} else {
		    formatter.formatNodeToClipboard(topNode, ed.getTextLocale(), pHelper);
		}
	    } else {
		if (formatBelow) {
		    formatter.formatTreeToFile(topNode, file, ed.getTextLocale(), pHelper);
		} else {
		    formatter.formatNodeToFile(topNode, file, ed.getTextLocale(), pHelper);
		}
	    }

	    // Reached only when the formatter returned normally, so a cancelled or failed run skips
	    // ended().
	    pHelper.ended();
	} catch (TCancelException e) {
	    // A TCancelException is reported as a status bar message instead of an error dialog.
	    ed.getStatusBar().showMessage(Tred.resources.getMessage("status.canceled"), true);
	} catch (IOException e) {
	    // I/O failures and other exceptions both show the same error dialog, with the exception as
	    // the message argument.
	    JOptionPane.showMessageDialog(ed.getFrame(),
		Tred.resources.getMessage("_TFormatActor.m001", new Object[]{e}),
		Tred.resources.getMessage("tred.dialog.title.default"),
		JOptionPane.ERROR_MESSAGE);
	} catch (Exception e) {
	    JOptionPane.showMessageDialog(ed.getFrame(),
		Tred.resources.getMessage("_TFormatActor.m001", new Object[]{e}),
		Tred.resources.getMessage("tred.dialog.title.default"),
		JOptionPane.ERROR_MESSAGE);
	}
    }

    /**
     * Returns 0 when the user confirmed and, for file output, also picked a file; returns -1
     * otherwise.
     */
    private int showDialog() {
	TEditor1 ed = Tred.tred.getEditor1();

	JPanel panel = new JPanel();
	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

	// loaders

	TPluginLoader[] loaders = Tred.tred.getPluginManager().getLoaders(13);
	// With no formatter installed the manager gives null; that is signalled by a beep.
	if (loaders == null) {
	    Toolkit.getDefaultToolkit().beep();
	    return -1;
	}

	String[] s = new String[loaders.length];
	// The combo preselects the loader chosen last time; before any choice, or if that loader is no
	// longer listed, it falls back to index 0.
	int defaultIndex = 0;

	for (int i = 0; i < loaders.length; i++) {
	    TPluginLoader l = loaders[i];
	    s[i] = l.getDescription();

	    if (l == selectedLoader) {
		defaultIndex = i;
	    }
	}

	JPanel selPanel = new JPanel();
	JComboBox combo = new JComboBox(s);
	combo.setSelectedIndex(defaultIndex);
	selPanel.setBorder(new TitledBorder(Tred.resources.getMessage("_TFormatActor.d001.m001")));
	selPanel.add(combo);
	panel.add(selPanel);

	// scope & file

	JPanel buttonPanel = new JPanel();
	buttonPanel.setLayout(new GridLayout(1, 2));

	JPanel scopePanel = new JPanel();
	scopePanel.setLayout(new BoxLayout(scopePanel, BoxLayout.Y_AXIS));
	ButtonGroup scopeGroup = new ButtonGroup();
	JRadioButton allNodeButton = new JRadioButton(Tred.resources.getMessage("_TFormatActor.d001.m002"));
	// Subtree scope and clipboard output are preselected each time the dialog opens.
	JRadioButton subTreeButton = new JRadioButton(Tred.resources.getMessage("_TFormatActor.d001.m003"), true);
	JRadioButton singleNodeButton = new JRadioButton(Tred.resources.getMessage("_TFormatActor.d001.m004"));
	scopeGroup.add(allNodeButton);
	scopeGroup.add(subTreeButton);
	scopeGroup.add(singleNodeButton);
	scopePanel.add(allNodeButton);
	scopePanel.add(subTreeButton);
	scopePanel.add(singleNodeButton);
	scopePanel.setBorder(new EtchedBorder());
	buttonPanel.add(scopePanel);

	JPanel targetPanel = new JPanel();
	targetPanel.setLayout(new BoxLayout(targetPanel, BoxLayout.Y_AXIS));
	ButtonGroup targetGroup = new ButtonGroup();
	JRadioButton clipButton = new JRadioButton(Tred.resources.getMessage("_TFormatActor.d001.m005"), true);
	JRadioButton fileButton = new JRadioButton(Tred.resources.getMessage("_TFormatActor.d001.m006"));
	targetGroup.add(clipButton);
	targetGroup.add(fileButton);
	targetPanel.add(clipButton);
	targetPanel.add(fileButton);
	targetPanel.setBorder(new EtchedBorder());
	buttonPanel.add(targetPanel);
	panel.add(buttonPanel);

	int ret = JOptionPane.showConfirmDialog(ed.getFrame(), panel, Tred.resources.getMessage("_TFormatActor.d001.title"),
	    JOptionPane.OK_CANCEL_OPTION,
	    JOptionPane.PLAIN_MESSAGE);

	if (ret != JOptionPane.OK_OPTION) return -1;

	// Whole tree and subtree differ only in the start node; single-node scope uses the current
	// node with formatBelow false.
	if (allNodeButton.isSelected()) {
	    topNode = ed.getTree().getRootNode();
	    formatBelow = true;
	} else if (subTreeButton.isSelected()) {
	    topNode = ed.getTree().getCurrentNode();
	    formatBelow = true;
	} else {
	    topNode = ed.getTree().getCurrentNode();
	    formatBelow = false;
	}

	// Combo indices match loaders indices because the item strings were built in the same order.
	selectedLoader = loaders[combo.getSelectedIndex()];

	file = null;
	if (fileButton.isSelected()) {
	    String path;
	    // The chooser opens in the directory of the previous save, or in the file manager's
	    // current directory the first time.
	    if (curDir != null) {
		path = curDir;
	    } else {
		path = ed.getFileManager().getCurrentDirectory();
	    }

	    JFileChooser chooser = new JFileChooser(path);
	    if (chooser.showSaveDialog(ed.getFrame()) != JFileChooser.APPROVE_OPTION) return -1;

	    file = chooser.getSelectedFile();
	    if (file == null) return -1;

	    // Remember the chosen file's parent so the next save dialog opens there.
	    curDir = file.getParent();
	}

	return 0;
    }
}

/*
 * Supplies the "read" action, which inserts a text file's contents into the title, the body or
 * both of the current node. execute shows a chooser with two checkboxes preset from the focused
 * text component, then reads the file line by line. The first line replaces the title selection,
 * and the remaining lines, each followed by a newline, replace the body selection. curDir holds
 * the folder of the last chosen file so the next chooser from this factory opens there. All edits
 * sit inside one compound undo edit, and an I/O error is shown in a dialog only after the busy
 * state and the status message have been reset.
 */
package jp.brivator.tred.plugins;

import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TEditor1;
import jp.brivator.tred.TStatusBar;
import jp.brivator.tred.TUndoManager;
import jp.brivator.tred.Tred;

/**
 * This class is an action factory. The action has the ability to read a text
 * document from a specified file into the text fields of the currently focused
 * node.
 * <p>
 * The following actions are provided:
 * <blockquote>
 * 	<table>
 *  <tr><td><code>read</code>     <td> : <td> Reads a text document from a specified file into text field(s) of the currently focused node.
 *  </table>
 * </blockquote>
 */
public class TReadActor implements TActionFactory {
	
	/* Fields */
	private String curDir;
	
	
	/**
	 * Creates an action object. The "read" action must be specified as a 
	 * parameter.
	 * @param aName the name of the action
	 * @param anEditor the owning editor
	 * @return an action object
	 */
	public TAction createAction(String aName, TAbstractEditor anEditor) {
		TAction action = null;
		
		if (aName.equals("read")) {
			action = new Act(aName, TAction.NORMAL_MENU_ITEM_TYPE);
		} else {
			throw new IllegalArgumentException();
		}
		
		return action;
	}
	
	/*
	 * Executes an action.
	 */
	private void execute(String aName, TActionHelper aHelper) {
		TEditor1 ed1 = Tred.tred.getEditor1();
		JTextComponent tv = ed1.getTextTitle();
		JTextComponent bv = ed1.getTextBody();
		JTextComponent currentTextComp = ed1.getFocusedTextComponent();
		File selectedFile = null;
		
		/* Shows a dialog and obtaine the filename synchronously.
		 * Do nothing if the user cancels or no file specified. */
		JFileChooser jfc =
			new JFileChooser((curDir != null) ? curDir : ed1.getCurrentDirectory());
		JPanel accessory = new JPanel();
		accessory.setLayout(new BoxLayout(accessory, BoxLayout.Y_AXIS));
		AbstractButton readTitleCheck = new JCheckBox(Tred.resources.getMessage("_TReadActor.d001.m001"));
		AbstractButton readBodyCheck = new JCheckBox(Tred.resources.getMessage("_TReadActor.d001.m002"));
		accessory.add(readTitleCheck);
		accessory.add(readBodyCheck);
		// Presets: a focused title checks only the title box, a focused body checks only the body
		// box, and any other focus checks both.
		if (currentTextComp == tv) {
			readTitleCheck.setSelected(true);
		} else if (currentTextComp == bv) {
			readBodyCheck.setSelected(true);
		} else {
			readTitleCheck.setSelected(true);
			readBodyCheck.setSelected(true);
		}
		jfc.setAccessory(accessory);
		
		int returnVal = jfc.showOpenDialog(ed1.getFrame());
		ed1.getFrame().repaint();
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}
		selectedFile = jfc.getSelectedFile();
		if (selectedFile == null) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		// With both boxes cleared there is nothing to read, so the action beeps and ends without
		// touching curDir.
		if (!readTitleCheck.isSelected() &&
			!readBodyCheck.isSelected()) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		// The folder is remembered only after a file and at least one target have been accepted.
		curDir = selectedFile.getParent();
		// Executes read().
		BufferedReader br = null;
		IOException ioxc = null;
		TStatusBar sbar = ed1.getStatusBar();
		sbar.showMessageImmediately(Tred.resources.getMessage("status.reading"), true);
		aHelper.setBusy(true);
		TUndoManager um = ed1.getUndoManager();
		um.beginCompoundEdit();
		try {
			// FileReader decodes the file with the platform's default charset.
			br = new BufferedReader(new FileReader(selectedFile));
			// Reads the first line as the title text.
			String line = br.readLine();
			// An empty file yields null here, so nothing is inserted, though the compound edit is
			// still opened and closed.
			if (line != null) {
				// Example: for a file holding "A", "B" and "C" with both boxes checked, the title
				// gets "A" and the body gets "B\nC\n"; with only the body checked, the first line
				// is not consumed, so the body gets "A\nB\nC\n".
				if (readTitleCheck.isSelected()) {
					// Adds the title text to the text-view.
					tv.replaceSelection(line);
					// Reads the next line.
					line = br.readLine();
				}
				if (readBodyCheck.isSelected()) {
					// Reads the remainder of the lines.
					StringBuffer sb = new StringBuffer();
					while (line != null) {
						sb.append(line);
						sb.append('\n');
						line = br.readLine(); // the next line
					}
					// Adds the remainder of the lines as the body text to the text-view.
					bv.replaceSelection(sb.toString());
				}
			}
		} catch (IOException e) {
			ioxc = e;
		} finally {
			// Cleanup runs on success and on failure alike: the undo group is closed, busy is
			// cleared and the status message is removed before the reader is closed.
			um.endCompoundEdit();
			aHelper.setBusy(false);
			sbar.clearMessage();
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					// A close failure is kept only when no read error occurred, so the first error
					// is the one reported.
					if (ioxc == null) {
						ioxc = e; // Record if none was recorded.
					}
				}
			}
		}
		if (ioxc != null) {
			JOptionPane.showMessageDialog
				(ed1.getFrame(),
				 Tred.resources.getMessage("_TReadActor.m001", new Object[]{ioxc}),
				 Tred.resources.getMessage("tred.dialog.title.default"),
				 JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
	/*
	 * The inner class.
	 */
	private class Act extends TAbstractAction {
		Act(String aName, int aPriority) {
			super(aName, aPriority);
		}
		public void fire(String aName, TActionHelper aHelper) throws Exception {
			execute(aName, aHelper);
		}
	}

}

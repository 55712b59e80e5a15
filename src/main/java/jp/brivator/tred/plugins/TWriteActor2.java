/*
 * Offers a "write" action that saves the text area of the auxiliary editor the action was fired
 * from to a file chosen in a save dialog. The chooser accessory holds a whole-text/selection radio
 * pair. After approval and overwrite confirmation, execute reads that choice back by child index
 * and writes either the selection or all of the text. The saved file's folder is kept in curDir
 * for the next dialog, which otherwise starts in the main editor's current directory.
 */
package jp.brivator.tred.plugins;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TAuxEditor;
import jp.brivator.tred.TBufferedWriter;
import jp.brivator.tred.TStatusBar;
import jp.brivator.tred.TUtils;
import jp.brivator.tred.Tred;

/**
 * 書き込みを行う
 */
public class TWriteActor2 implements TActionFactory {
	
	private String curDir;

	public TWriteActor2() {
	}
	
	public TAction createAction(String name, TAbstractEditor editor) {
		if (name.equals("write")) return new Act(name, TAction.NORMAL_MENU_ITEM_TYPE);
		throw new IllegalArgumentException();
	}
	
	private void execute(String actionName, TActionHelper actionHelper) {
		// The cast requires the action's context editor to be a TAuxEditor; any other editor type
		// throws ClassCastException here.
		TAuxEditor ed = (TAuxEditor) actionHelper.getContext().getEditor();
		JTextComponent t = ed.getTextArea();
		
		JFileChooser chooser;
		final JPanel accPanel;
		{
			chooser = new JFileChooser(curDir != null ? curDir : Tred.tred.getEditor1().getCurrentDirectory());
			
			accPanel = new JPanel();
			accPanel.setLayout(new BoxLayout(accPanel, BoxLayout.Y_AXIS));
			{
				final ButtonGroup bg = new ButtonGroup();
				final JRadioButton rb1 = new JRadioButton(Tred.resources.getMessage("_TWriteActor2.d001.m001"));
				final JRadioButton rb2 = new JRadioButton(Tred.resources.getMessage("_TWriteActor2.d001.m002"));
				bg.add(rb1);
				bg.add(rb2);
				accPanel.add(rb1);
				accPanel.add(rb2);
				final Caret c2 = t.getCaret();
				// The selection option is preselected and enabled only when mark and dot differ,
				// so with no selection only the whole-text choice can be used.
				if (c2.getMark() == c2.getDot()) rb1.setSelected(true);
				else {
					rb2.setSelected(true);
				}
				rb2.setEnabled(c2.getMark() != c2.getDot());
			}
			
			chooser.setAccessory(accPanel);
		}

		int ret = chooser.showSaveDialog(ed.getFrame());
		ed.getFrame().repaint();
		if (ret != JFileChooser.APPROVE_OPTION) {
			return;
		}

		File f = chooser.getSelectedFile();
		if (f == null) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		if (f.exists() && TUtils.showFileOverwriteConfirmDialog(f, ed.getFrame(), Tred.resources.getMessage("tred.dialog.title.default")) != JOptionPane.OK_OPTION) {
			return;
		}
		// Updated only after the file is accepted and any overwrite confirmed, so a cancelled save
		// keeps the previous start folder.
		curDir = f.getParent();

		// write
		Writer out = null;
		// Keeps the first IOException from writing or closing, so a close failure does not hide
		// the original error.
		IOException sigma = null;
		TStatusBar sb = ed.getStatusBar();
		sb.showMessageImmediately(Tred.resources.getMessage("status.writing"), true);
		actionHelper.setBusy(true);
		try {
			out = new TBufferedWriter(new FileWriter(f));
			// Child 1 of accPanel is rb2, the selection option; adding components before it would
			// shift this index.
			if (((JRadioButton)(accPanel.getComponent(1))).isSelected()) {
				out.write(t.getSelectedText());
			} else {
				out.write(t.getText());
			}
			out.flush();
		} catch (IOException e) {
			sigma = e;
		} finally {
			actionHelper.setBusy(false);
			// Shown in finally, so the written status appears even when writing failed, ahead of
			// the error dialog.
			sb.showMessageImmediately(Tred.resources.getMessage("status.written"), true);
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
					if (sigma == null) sigma = ex;
				}
			}
		}
		if (sigma != null) {
			JOptionPane.showMessageDialog(ed.getFrame(), Tred.resources.getMessage("_TWriteActor2.m001", new Object[] {sigma}), Tred.resources.getMessage("tred.dialog.title.default"), JOptionPane.ERROR_MESSAGE);
		}
	}
	private class Act extends TAbstractAction {
		Act(String name, int type) {
			super(name, type);
		}
		public void fire(String actionName, TActionHelper actionHelper)
		throws Exception {
			execute(actionName, actionHelper);
		}
	}
}

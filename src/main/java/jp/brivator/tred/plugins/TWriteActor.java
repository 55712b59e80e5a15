/*
 * Offers a "write" action that saves the main editor's title field, its body, or both, to a file
 * chosen in a save dialog. createAction hands out an Act whose fire calls execute. execute builds
 * a chooser accessory with a checkbox and a whole-text/selection radio pair for each field, and
 * D1Sync keeps each pair's enabled state in step with its checkbox. Once the dialog is approved
 * and any overwrite is confirmed, execute reads the choices back from the accessory by child index
 * and writes them out. The saved file's folder is kept in curDir, where the next dialog starts.
 */
package jp.brivator.tred.plugins;

import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TBufferedWriter;
import jp.brivator.tred.TEditor1;
import jp.brivator.tred.TStatusBar;
import jp.brivator.tred.TUtils;
import jp.brivator.tred.Tred;

/**
 * 書き込みを行う
 */
public class TWriteActor implements TActionFactory {

	/**
	 * Parent folder of the last accepted file; while it is null the dialog opens in the editor's
	 * current directory instead.
	 */
	private String curDir;

	public TWriteActor() {
	}
	
	public TAction createAction(String name, TAbstractEditor editor) {
		// Only the exact name "write" is accepted; any other name throws.
		if (name.equals("write")) return new Act(name, TAction.NORMAL_MENU_ITEM_TYPE);
		throw new IllegalArgumentException();
	}
	
	private void execute(String actionName, TActionHelper actionHelper) {
		TEditor1 ed = Tred.tred.getEditor1();
		JTextComponent tt = ed.getTextTitle();
		JTextComponent ta = ed.getTextBody();
		JTextComponent ft = ed.getFocusedTextComponent();
		
		JFileChooser chooser;
		final JPanel accPanel;
		{
			chooser = new JFileChooser(curDir != null ? curDir : ed.getCurrentDirectory());
			
			accPanel = new JPanel();
			accPanel.setLayout(new BoxLayout(accPanel, BoxLayout.Y_AXIS));
			{
				final JCheckBox cb = new JCheckBox(Tred.resources.getMessage("_TWriteActor.d001.m001"), true);
				accPanel.add(cb);
				final JPanel accSubPanel1 = new JPanel();
				accSubPanel1.setBorder(new EtchedBorder());
				accSubPanel1.setLayout(new BoxLayout(accSubPanel1, BoxLayout.Y_AXIS));
				{
					final ButtonGroup bg = new ButtonGroup();
					final JRadioButton rb1 = new JRadioButton(Tred.resources.getMessage("_TWriteActor.d001.m003"));
					final JRadioButton rb2 = new JRadioButton(Tred.resources.getMessage("_TWriteActor.d001.m004"));
					bg.add(rb1);
					bg.add(rb2);
					accSubPanel1.add(rb1);
					accSubPanel1.add(rb2);
					final Caret c2 = tt.getCaret();
					// The selection option is preselected and enabled only when the title has a
					// selection, meaning mark and dot differ: mark 3 with dot 7 selects rb2, while
					// mark 5 with dot 5 selects rb1 and disables rb2.
					if (c2.getMark() == c2.getDot()) rb1.setSelected(true);
					else {
						rb2.setSelected(true);
					}
					rb2.setEnabled(c2.getMark() != c2.getDot());
				}
				accPanel.add(accSubPanel1);
				final JCheckBox cb2 = new JCheckBox(Tred.resources.getMessage("_TWriteActor.d001.m002"), true);
				accPanel.add(cb2);
				final JPanel accSubPanel2 = new JPanel();
				accSubPanel2.setBorder(new EtchedBorder());
				accSubPanel2.setLayout(new BoxLayout(accSubPanel2, BoxLayout.Y_AXIS));
				{
					final ButtonGroup bg = new ButtonGroup();
					final JRadioButton rb1 = new JRadioButton(Tred.resources.getMessage("_TWriteActor.d001.m003"));
					final JRadioButton rb2 = new JRadioButton(Tred.resources.getMessage("_TWriteActor.d001.m004"));
					bg.add(rb1);
					bg.add(rb2);
					accSubPanel2.add(rb1);
					accSubPanel2.add(rb2);
					final Caret c2 = ta.getCaret();
					if (c2.getMark() == c2.getDot()) rb1.setSelected(true);
					else {
						rb2.setSelected(true);
					}
					rb2.setEnabled(c2.getMark() != c2.getDot());
				}
				accPanel.add(accSubPanel2);
				
				// user action sync
				new D1Sync(cb, cb2, 
					(JRadioButton) accSubPanel1.getComponent(0),
					(JRadioButton) accSubPanel1.getComponent(1),
					(JRadioButton) accSubPanel2.getComponent(0),
					(JRadioButton) accSubPanel2.getComponent(1),
					accSubPanel1.getComponent(1).isEnabled(),
					accSubPanel2.getComponent(1).isEnabled()
					);
				
				// initial checkbox status; both start ticked, so unticking one disables its buttons
				if (ft == tt) {cb.setSelected(true); cb2.setSelected(false);}
				else if (ft == ta) {cb.setSelected(false); cb2.setSelected(true);}
				else {cb.setSelected(true); cb2.setSelected(true);}
			}
			
			// The accessory's child order (title checkbox, title panel, body checkbox, body panel)
			// is what the index-based lookups after the dialog rely on, so reordering these adds
			// breaks the write logic.
			chooser.setAccessory(accPanel);
		}
		
		int ret = chooser.showSaveDialog(ed.getFrame());
		ed.getFrame().repaint();
		if (ret != JFileChooser.APPROVE_OPTION) {
			return;
		}

		File f = chooser.getSelectedFile();
		if (null == f) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		// An existing file is overwritten only if the confirm dialog returns OK; any other answer
		// abandons the save before the file is opened.
		if (f.exists() && TUtils.showFileOverwriteConfirmDialog(f, ed.getFrame(), Tred.resources.getMessage("tred.dialog.title.default")) != JOptionPane.OK_OPTION) {
			return;
		}

		// accPanel components: 0 = title checkbox, 1 = title options, 2 = body checkbox, 3 = body options
		if (!(((JCheckBox) (accPanel.getComponent(0))).isSelected()) && !(((JCheckBox) (accPanel.getComponent(2))).isSelected())) {
			// With neither field ticked there is nothing to write, so it beeps and returns without
			// creating the file or updating curDir.
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		// Set only after every check has passed, so a cancelled or rejected save leaves the next
		// start folder unchanged.
		curDir = f.getParent();

		// write
		Writer out = null;
		// Holds the first IOException, from either writing or closing, so a later close failure
		// never replaces the original cause.
		IOException sigma = null;
		TStatusBar sb = ed.getStatusBar();
		sb.showMessageImmediately(Tred.resources.getMessage("status.writing"), true);
		actionHelper.setBusy(true);
		try {
			out = new TBufferedWriter(new FileWriter(f));
			if (((JCheckBox) (accPanel.getComponent(0))).isSelected() ) {
				// Child 1 of the title panel is the selection radio button; when it is selected
				// only the selected text is written, otherwise the whole title.
				if (((JRadioButton)((JPanel)(accPanel.getComponent(1))).getComponent(1)).isSelected()) {
					out.write(tt.getSelectedText());
				} else {
					out.write(tt.getText());
				}
				// A newline separates title and body only when both are written, so a title-only
				// file gets no trailing newline.
				if (((JCheckBox) (accPanel.getComponent(2))).isSelected() ) {
					out.write('\n');
				}
			}
			if (((JCheckBox) (accPanel.getComponent(2))).isSelected() ) {
				if (((JRadioButton)((JPanel)(accPanel.getComponent(3))).getComponent(1)).isSelected()) {
					out.write(ta.getSelectedText());
				} else {
					out.write(ta.getText());
				}
			}
			out.flush();
		} catch (IOException e) {
			sigma = e;
		} finally {
			actionHelper.setBusy(false);
			// Runs in finally, so the written message appears even when writing failed; the error
			// dialog below follows it.
			sb.showMessageImmediately(Tred.resources.getMessage("status.written"), true);
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					if (sigma == null) sigma = e;
				}
			}
		}
		if (sigma != null) {
			JOptionPane.showMessageDialog(ed.getFrame(), Tred.resources.getMessage("_TWriteActor.m001", new Object[] {sigma}), Tred.resources.getMessage("tred.dialog.title.default"), JOptionPane.ERROR_MESSAGE);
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
	/** ユーザのアクションに連動してコンポーネントを制御する */
	private class D1Sync implements ItemListener {
		private JCheckBox cb1, cb2;
		private JRadioButton rb1, rb2, rb3, rb4;
		/**
		 * Record whether each field had a selection when the dialog opened; rb2 and rb4 are
		 * re-enabled only when their flag is true.
		 */
		private boolean flag1, flag2;
		D1Sync(JCheckBox cb1, JCheckBox cb2, JRadioButton rb1, JRadioButton rb2, JRadioButton rb3, JRadioButton rb4, boolean flag1, boolean flag2) {
			this.cb1 = cb1; this.cb2 = cb2; 
			this.rb1 = rb1; this.rb2 = rb2;
			this.rb3 = rb3; this.rb4 = rb4;
			this.flag1 = flag1;
			this.flag2 = flag2;
			cb1.addItemListener(this);
			cb2.addItemListener(this);
		}
		/**
		 * Ticking a checkbox enables its whole-text button, and enables its selection button only
		 * if its flag allows. Unticking disables both buttons but leaves their selected state as
		 * it was.
		 */
		public void itemStateChanged(ItemEvent e) {
			Object o = e.getSource();
			if(o == cb1) {
				if(cb1.isSelected()) {
					rb1.setEnabled(true);
					rb2.setEnabled(flag1);
				} else {
					rb1.setEnabled(false);
					rb2.setEnabled(false);
				}
			} else if(o == cb2) {
				if(cb2.isSelected()) {
					rb3.setEnabled(true);
					rb4.setEnabled(flag2);
				} else {
					rb3.setEnabled(false);
					rb4.setEnabled(false);
				}
			}
		}
	}
}

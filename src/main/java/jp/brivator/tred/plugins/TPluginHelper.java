/*
 * Gives plugins a narrow view of the editor: its frame, the busy flag, the status bar, the title
 * and body documents and text of a node, and the current file. The plugin type fixed at
 * construction decides which status messages started and ended show; only the scanner and
 * formatter types get messages, and every other type gets none. started clears the done flag and
 * sets busy; ended shows its completion message only while done is still false, then sets done and
 * clears busy, so a second ended call without a new started leaves the status bar alone.
 */
package jp.brivator.tred.plugins;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.text.Document;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.TUtils;
import jp.brivator.tred.Tred;

/**
 * Provides the ability of displaying status messages to the plugins.
 * An instance of this class is given to every plugin that is invoked by Tred.
 */
public class TPluginHelper {
	
	/*
	 * Constants.
	 */
	final static int FOR_SCANNER   = 1;
	/**
	 * These type codes pick the messages in started and ended.
	 */
	final static int FOR_FORMATTER = 2;
	final static int FOR_MACRO1    = 11;
	final static int FOR_MACRO2    = 12;
	
	
	/* 
	 * Fields.
	 */
	// The type of the plugin.
	private int type;
	// The target editor.
	private TAbstractEditor editor;
	// The flag if the task is already finished.
	private boolean done;
	
	
	/*
	 * Creates an instance.
	 */
	TPluginHelper(int aType,
				  TAbstractEditor anEditor) {
		type = aType;
		editor = anEditor;
		done = false;
	}
	
	
	/*
	 * Public methods for use by the plugins.
	 */
	
	/**
	 * @return the frame of the editor.
	 */
	public JFrame getFrame() {
		return editor.getFrame();
	}
	
	/**
	 * Changes the busy state to aFlag.
	 */
	public void setBusy(boolean aFlag) {
		// The busy state is set on the global Tred instance, not through the editor held by this
		// helper.
		Tred.tred.setBusy(aFlag);
	}

	
	/**
	 * Shows appropriate messages in the status bar.
	 * It also sets the busy to true.
	 */
	public void started() {
		switch (type) {
			case FOR_SCANNER:
				// The start message uses the immediate variant; the completion messages in ended
				// use showStatusMessage.
				showStatusMessageImmediately
					(Tred.resources.getMessage("status.scanning"), true);
				break;
			case FOR_FORMATTER:
				showStatusMessageImmediately
					(Tred.resources.getMessage("status.formatting"), true);
				break;
		}
		done = false;
		setBusy(true);
	}
	
	/**
	 * Shows appropriate messages in the status bar.
	 * It also sets the busy to false.
	 */
	public void ended() {
		// The done flag keeps a repeated ended call from showing the completion message again.
		if (! done) {
			switch (type) {
				case FOR_SCANNER:
					showStatusMessage
						(Tred.resources.getMessage("status.scanned"), true);
					break;
				case FOR_FORMATTER:
					showStatusMessage
						(Tred.resources.getMessage("status.formatted"), true);
					break;
			}
		}
		done = true;
		setBusy(false);
	}
	
	/**
	 * Shows aMessage in the status bar.
	 * @param aMessage the message to show
	 * @param isImportant if this is an important message
	 */
	public void showStatusMessage(String aMessage, boolean isImportant) {
		editor.getStatusBar().showMessage
			(aMessage, isImportant);
	}
	
	/**
	 * Shows aMessage in the status bar immediately.
	 * @param aMessage the message to show
	 * @param isImportant if this is an important message
	 */
	public void showStatusMessageImmediately
		(String aMessage, boolean isImportant) {
		editor.getStatusBar().showMessageImmediately
			(aMessage, isImportant);
	}
	
	/**
	 * Clears the status bar.
	 */
	public void clearStatusMessage() {
		editor.getStatusBar().clearMessage();
	}
	
	/**
	 * @param aNode a tree node
	 * @return the title document of the node
	 */
	public Document getTitleDocument(TTreeNode aNode) {
		return aNode.getTitleDocument();
	}
	
	/**
	 * @param aNode a tree node
	 * @return the body document of the node
	 */
	public Document getBodyDocument(TTreeNode aNode) {
		return aNode.getBodyDocument();
	}
	
	/**
	 * @param aNode a tree node
	 * @return the title text of the node
	 */
	public String getTitleText(TTreeNode aNode) {
		// Returns the whole text of the node's title document as gathered by TUtils.getAllTextOf.
		return TUtils.getAllTextOf(aNode.getTitleDocument()); 
	}
	
	/**
	 * @param aNode a tree node
	 * @return the body text of the node
	 */
	public String getBodyText(TTreeNode aNode) {
		return TUtils.getAllTextOf(aNode.getBodyDocument()); 
	}
	
	/**
	 * @return the file
	 */
	public File getFile() {
		// The file comes from the global main editor's file manager, not from the editor passed to
		// this helper.
		return Tred.tred.getEditor1().getFileManager().getFile(); 
	}
}

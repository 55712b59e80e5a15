/*
 * Loads, saves and backs up the editor's document, and keeps a recovery save file next to it while
 * auto save is on. load and readDocument feed file lines into a TLoadingBag. save, saveTree and
 * saveAutomatically write the same dotted-tag layout that TLoadingBag checks: identification,
 * creation, edit state, tree, end. The current file, its read-only flag and its save file change
 * together through setFile, which deletes a save file once it is no longer the one in use and then
 * refreshes the editor title. While a save file is held, documentChanged arms two one-shot timers;
 * the first to fire writes the save file and stops both.
 */
package jp.brivator.tred;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.Timer;
import javax.swing.text.Caret;

/**
 * This class manages file I/O.
 */
public class TFileManager implements ActionListener
{
  /**
   * Starts as "." and is replaced by the parent path of each non-null file passed to setFile.
   */
  private String		currentDirectory = ".";
  private File			file;
  /**
   * Non-null only when auto save is on, the document is writable and the user accepted the file;
   * documentChanged and saveOnAbort do nothing while it is null.
   */
  private File			saveFile;
  private String			backupFilePrefix;
  private String			backupFileSuffix;
  /**
   * Number of backup generations; save skips backup entirely when this is zero or less.
   */
  private int			backupFiles;
  private boolean		autoSave;
  private String			saveFilePrefix;
  private String			saveFileSuffix;
  private boolean		readOnly;
  /**
   * True after load took its content from the save file; save, clear and setReadOnly reset it.
   */
  private boolean		recovered;
  /**
   * Both timers stay null unless auto save is on, so every use is guarded by autoSave or by a
   * non-null saveFile, which only auto save can produce.
   */
  private Timer			idleTimer;
  private Timer			periodicTimer;



  //----------<< Constructors >>

  /**
	* Creates an instance.
	*/
  TFileManager()
  {
	//---------- Extract informations of backup file
	String	nameFormat = Tred.resources.getSettingString("ed1.backup.file.name");
	// The format is split at its first '*', with the file name going in its place; a format of
	// "*.bak" would give an empty prefix and the suffix ".bak".
	int		pos        = nameFormat.indexOf('*');
	
	if (pos < 0) throw new RuntimeException("Backup file name format error.");
	backupFilePrefix = nameFormat.substring(0, pos);
	backupFileSuffix = nameFormat.substring(pos + 1);
	
	backupFiles = Tred.resources.getSettingInt("ed1.backup.file.generations");

	
	//---------- Create timer for auto save
	autoSave = Tred.resources.getSettingBoolean("ed1.autoSave");
	
	if (autoSave == true)
	{
	  // The settings are in seconds and Timer takes milliseconds; both timers are one-shot, the
	  // idle one waiting for a pause and the periodic one capping the delay during continuous
	  // editing.
	  idleTimer     = new Timer(Tred.resources.getSettingInt("ed1.autoSave.interval.idle") * 1000, this);
	  idleTimer.setRepeats(false);

	  periodicTimer = new Timer(Tred.resources.getSettingInt("ed1.autoSave.interval.periodic") * 1000, this);
	  periodicTimer.setRepeats(false);
	}
	else
	{
	  idleTimer     = null;
	  periodicTimer = null;
	}
	
	
	//---------- Extract informations of save file
	nameFormat = Tred.resources.getSettingString("ed1.autoSave.file.name");
	pos        = nameFormat.indexOf('*');
	if (pos < 0) throw new RuntimeException("Save file name format error.");
	
	saveFilePrefix = nameFormat.substring(0, pos);
	saveFileSuffix = nameFormat.substring(pos + 1);
	
	
	//---------- Initialize
	saveFile = null;
  }





  //----------<< Public Interfaces >>

  //---------- Auto Save

  /**
	* Invoked when there are at least specified interval from last action.
	*/
  public void actionPerformed(ActionEvent ev)
  {
	Object	source = ev.getSource();
	
	// Both timers share this listener, so whichever fires first writes the save file, and both are
	// stopped so the other does not write again before the next change.
	if (source == idleTimer || source == periodicTimer)
	{
	  saveAutomatically();
	  stopAutoSaving();
	}
  }



  /**
	* Saves the document.
	* This method should be invoked before exiting.
	*/
  void saveOnAbort()
  {
	if (saveFile != null)
	{
	  saveAutomatically();
	  stopAutoSaving();
	}
  }



  /**
	* Clears states.
	* This method should be invoked after closing document.
	*/
  void clear()
  {
	// Passing a null file deletes the current save file and resets the read-only flag without
	// firing a change when it was already false.
	setFile(null, false, null);
	
	stopAutoSaving();
	recovered = false;
  }



  /**
	* Invoked when the document was changed.
	*/
  void documentChanged()
  {
	if (saveFile != null)
	{
	  // restart pushes the idle deadline back on every change, while the periodic timer starts
	  // only if idle; with a 30 s periodic interval and nonstop typing, the save comes 30 s after
	  // the first change.
	  idleTimer.restart();
	  if (! periodicTimer.isRunning()) periodicTimer.start();
	}
  }



  /**
	* Stops auto saving.
	*/
  private void stopAutoSaving()
  {
	if (autoSave == true)
	{
	  idleTimer.stop();
	  periodicTimer.stop();
	}
  }





  //---------- Accessors

  /**
	* Returns the directory path the document originates.
	*/
  public String getCurrentDirectory()
  {
	return currentDirectory;
  }



  /**
	* Sets current directory.
	*/
  private void setCurrentDirectory(String path)
  {
	currentDirectory = path;
  }





  //---------- File

  /**
	* Returns a file object currently being edited.
	*/
  public File getFile()
  {
	return file;
  }



  /**
	* Sets states related to the file.
	* This method generates an event.
	*/
  private void setFile(File file, boolean readOnly)
  {
	//---------- Make save file
	File	saveFile = null;
	
	// A save file is arranged only for writable files with auto save on; in every other case null
	// is passed on, which deletes any held save file.
	if (file != null && readOnly == false && autoSave == true)
	{
	  // Setting the same file again keeps its current save file without any prompt.
	  if (file.equals(this.file)) saveFile = this.saveFile;	// 既に存在している

	  if (saveFile == null)
	  {
		saveFile = createSaveFileObj(file);
		boolean exist;
		try
		{
		  // createNewFile returns true only when it made the file, so false means the file already
		  // existed or could not be created; an exception counts as false.
		  exist = saveFile.createNewFile();
		}
		catch (Exception ex)
		{
		  exist = false;
		}
		
		if (exist == false)
		{
		  // An existing save file is adopted only if the user answers OK with the box still
		  // checked; closing the dialog or unchecking leaves the document without auto save.
		  if (saveFile.exists())
		  {
			JPanel	panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			
			JCheckBox	check = new JCheckBox(Tred.resources.getMessage("_TFileManager.d002.m001"), true);
			
			panel.add(check);
			Object[]	obj = { Tred.resources.getMessage("_TFileManager.m003", new Object[]{saveFile}), panel };
			if (JOptionPane.showConfirmDialog(Tred.tred.getEditor1().getFrame(), obj, Tred.resources.getMessage("tred.dialog.title.default"), JOptionPane.DEFAULT_OPTION) != JOptionPane.YES_OPTION
				|| check.isSelected() == false)
			{
			  saveFile = null;
			}
		  }
		  else
		  {
			// The save file neither existed nor could be created, so the user is told and auto
			// save stays off for this file.
			JOptionPane.showMessageDialog(Tred.tred.getEditor1().getFrame(), Tred.resources.getMessage("_TFileManager.m004"), Tred.resources.getMessage("tred.dialog.title.default"), JOptionPane.PLAIN_MESSAGE);
			saveFile = null;
		  }
		}
	  }
	}
	
	
	//---------- Set file
	setFile(file, readOnly, saveFile);
  }



  /**
	* Sets states related to the file.
	* This method generates an event.
	*/
  private void setFile(File file, boolean readOnly, File saveFile)
  {
	TEditor1	editor = Tred.tred.getEditor1();
	
	//---------- Set
	if (this.saveFile != null && this.saveFile.equals(saveFile) == false) this.saveFile.delete();

	// The previous save file was deleted just above whenever the new one differs from it,
	// including when the new one is null.
	this.file = file;
	
	if (file != null)
	{
	  setReadOnlyState(readOnly);
	  this.saveFile = saveFile;
	  setCurrentDirectory(file.getParent());
	}
	else
	{
	  setReadOnlyState(false);
	  this.saveFile = null;
	}
	
	
	//---------- Display
	editor.updateTitle(this.file, this.readOnly);
  }





  //---------- Read Only State

  /**
	* Returns whether the file can be written or not.
	*/
  boolean isReadOnly()
  {
	return readOnly;
  }



  /**
	* Sets file as read only.
	*/
  void setReadOnly(boolean readOnly)
  {
	TEditor1	editor = Tred.tred.getEditor1();
	
	// Routing through setFile makes the save file follow the flag: turning read-only drops and
	// deletes it, and turning writable may create one or prompt.
	setFile(file, readOnly);
	recovered = false;
	
	if (readOnly)
	{
	  stopAutoSaving();
	}
	else if (editor.getUndoManager().getUpdationCount() != 0 && saveFile != null)
	{
	  // On becoming writable with unsaved edits, the save file is written at once instead of
	  // waiting for the next change.
	  saveAutomatically();
	}
  }



  /**
	* Sets read only state and generates an event when changed.
	*/
  private void setReadOnlyState(boolean newState)
  {
	boolean	prevState = this.readOnly;
	
	this.readOnly = newState;
	// The document-state event fires only on a real change, carrying the old and new flag.
	if (newState != prevState)
	{
	  TEditor1	editor = Tred.tred.getEditor1();
	  editor.fireDocumentStateChanged(new TDocumentEvent(this, TDocumentEvent.READ_ONLY_STATE, new Boolean(prevState), new Boolean(newState)));
	}
  }





  //---------- Recovered

  /**
	* Returns the document was recovered from auto save data.
	*/
  boolean isRecovered()
  {
	return recovered;
  }





  //---------- Predicates

  /**
	* Returns whether the modification can be written over the original file.
	*/
  public boolean canSaveOver()
  {
	return (file != null && readOnly == false);
  }





  //---------- File I/O

  /**
	* Loads the data file.
	*/
  public void load(File file, boolean readOnly)
  {
	TEditor1	editor = Tred.tred.getEditor1();
	
	//---------- Confirm save data
	boolean	recovered  = false;
	
	File	loadFile   = file;
	File	saveFile   = null;
	File	tmpSaveFile = null;
	
	if (readOnly == false && autoSave == true)
	{
	  saveFile = createSaveFileObj(file);
	  // A save file this manager already holds, as when reloading the same path, is reused with no
	  // checks or prompts.
	  if (saveFile.equals(this.saveFile) == false)
	  {
		boolean	exist;
		try
		{
		  exist = saveFile.createNewFile();
		}
		catch (Exception ex)
		{
		  exist = false;
		}
		
		if (exist == true)
		{
		  // This call created the file, so a failed read deletes it again rather than leaving an
		  // empty leftover.
		  tmpSaveFile = saveFile;		// Removed if loading fails
		}
		else if (saveFile.exists())
		{
		  JPanel	panel = new JPanel();
		  panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		  ButtonGroup		group1 = new ButtonGroup();
		  JRadioButton		radio1 = new JRadioButton(Tred.resources.getMessage("_TFileManager.d001.m001", new Object[]{file, new Date(file.lastModified()), new Long(file.length())}));
		  JRadioButton		radio2 = new JRadioButton(Tred.resources.getMessage("_TFileManager.d001.m001", new Object[]{saveFile, new Date(saveFile.lastModified()), new Long(saveFile.length())}));
		  group1.add(radio1);
		  group1.add(radio2);
		  JCheckBox			check = new JCheckBox(Tred.resources.getMessage("_TFileManager.d001.m002"));
		  
		  panel.add(radio1);
		  panel.add(radio2);
		  panel.add(check);
		  
		  // Defaults: an empty save file cannot be chosen, a save file newer than the original is
		  // preselected with the keep box checked, and otherwise the original is selected.
		  if (saveFile.length() == 0) { radio1.setSelected(true); radio2.setEnabled(false); }
		  else if (saveFile.lastModified() > file.lastModified()) { radio2.setSelected(true); check.setSelected(true); }
		  else radio1.setSelected(true);

		  Object[]	obj = { Tred.resources.getMessage("_TFileManager.m003", new Object[]{saveFile}), panel };
		  if (JOptionPane.showConfirmDialog(editor.getFrame(), obj, Tred.resources.getMessage("tred.dialog.title.default"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
		  {
			// Cancel returns before anything is read, leaving the current document and state
			// untouched.
			return;
		  }
		  
		  if (radio2.isSelected() == true)
		  {
			// The content comes from the save file, but the document is still bound to the
			// original path when setFile runs below.
			loadFile   = saveFile;
			recovered = true;
		  }
		  // With the box unchecked no auto save is kept; the existing save file stays on disk and
		  // is not referenced.
		  if (check.isSelected() == false) saveFile = null;
		}
		else
		{
		  saveFile = null;
		  JOptionPane.showMessageDialog(editor.getFrame(), Tred.resources.getMessage("_TFileManager.m004"), Tred.resources.getMessage("tred.dialog.title.default"), JOptionPane.PLAIN_MESSAGE);
		}
	  }
	}
	
	
	//---------- Read
	Exception	exception = null;
	TLoadingBag	bag  = null;
	
	BufferedReader	reader = null;
	TStatusBar		statusBar = editor.getStatusBar();
	
	statusBar.showMessageImmediately(Tred.resources.getMessage("status.loading"), true);
	Tred.tred.setBusy(true);
	
	try
	{
	  // Reads from loadFile, which is either the chosen file or its save file.
	  reader = new BufferedReader(new FileReader(loadFile));
	  
	  bag = readTredData(reader);
	  
	  reader.close();
	  reader = null;
	  
	  // File state changes only after reading succeeded, so a failed load keeps the previous
	  // document's file, save file and flags.
	  setFile(file, readOnly, saveFile);
	  stopAutoSaving();
	}
	catch (Exception ex)
	{
	  exception = ex;
	  
	  // Only a save file created by this call is removed; one the user picked from the dialog is
	  // kept.
	  if (tmpSaveFile != null) tmpSaveFile.delete();
	}
	finally
	{
	  Tred.tred.setBusy(false);
	  statusBar.clearMessage();
	  
	  try
	  {
		// The reader is still open here only when an exception came before the close in the try
		// block.
		if (reader != null) reader.close();
		reader = null;
	  }
	  catch (IOException ex)
	  {
		// A close failure is reported only if nothing failed earlier, so the first error is the
		// one shown.
		if (exception == null) exception = ex;
	  }
	}
	
	if (exception != null)
	{
	  bag  = null;
	  
	  JOptionPane.showMessageDialog(editor.getFrame(), Tred.resources.getMessage("_TFileManager.m001", new Object[]{exception}), Tred.resources.getMessage("tred.dialog.title.default"), JOptionPane.ERROR_MESSAGE);
	}
	
	if (bag != null)
	{
	  editor.loadDocument(bag);
	  // The recovered flag is set only once the editor has taken the document.
	  this.recovered = recovered;
	}
  }





  /**
	* Read in a document as a new independent document.
	*/
  public TLoadingBag readDocument(File file)
  {
	// Reads with the same steps as load but changes no file state; the caller gets null after the
	// error has been shown.
	TAbstractEditor	editor = Tred.tred.getEditor1();
	TLoadingBag		bag    = null;
	
	Exception		exception = null;
	BufferedReader	reader    = null;

	TStatusBar		statusBar = editor.getStatusBar();
	
	statusBar.showMessageImmediately(Tred.resources.getMessage("status.loading"), true);
	Tred.tred.setBusy(true);
	
	try
	{
	  reader = new BufferedReader(new FileReader(file));
	  
	  bag = readTredData(reader);
	  
	  reader.close();
	  reader = null;
	}
	catch (Exception ex)
	{
	  exception = ex;
	}
	finally
	{
	  Tred.tred.setBusy(false);
	  statusBar.clearMessage();
	  
	  try
	  {
		if (reader != null) reader.close();
		reader = null;
	  }
	  catch (IOException ex)
	  {
		if (exception == null) exception = ex;
	  }
	}
	
	if (exception != null)
	{
	  bag  = null;
	  
	  JOptionPane.showMessageDialog(editor.getFrame(), Tred.resources.getMessage("_TFileManager.m001", new Object[]{exception}), Tred.resources.getMessage("tred.dialog.title.default"), JOptionPane.ERROR_MESSAGE);
	}
	
	return bag;
  }





  /**
	* Read in tred data from specified reader.
	*/
  private TLoadingBag readTredData(BufferedReader reader) throws IOException, TInternalizationException
  {
	TLoadingBag	bag = new TLoadingBag();
	
	// readLine strips line terminators, and end() afterwards rejects input that did not reach its
	// end tag.
	String	line = reader.readLine();
	while (line != null)
	{
	  bag.feed(line);
	  line = reader.readLine();
	}
	
	bag.end();
	
	return bag;
  }





  /**
	* Saves data to the specified file.
	*/
  public void save(File file, boolean backup)
  {
	TEditor1	editor = Tred.tred.getEditor1();
	
	//---------- Write
	Exception	exception = null;
	Writer		writer    = null;

	editor.showGlobalStatusMessageImmediately(Tred.resources.getMessage("status.saving"), true);
	Tred.tred.setBusy(true);
	
	try
	{
	  // The backup runs before FileWriter truncates the target, and an exception from it skips the
	  // write, leaving the file unchanged.
	  if (backup == true && backupFiles > 0) backup(file);
	  
	  writer = new TBufferedWriter(new FileWriter(file));
	  
	  writeTredData(writer);
	  
	  writer.flush();
	  writer.close();
	  writer = null;
	  
	  // Steps from here run only after a successful close, so a failed save leaves the update
	  // count and recovered flag as they were.
	  editor.getUndoManager().resetUpdationCount();
	  recovered = false;
	  // Saving under a new path moves auto save to that file through setFile, deleting the old
	  // save file when it differs.
	  setFile(file, false);
	  stopAutoSaving();
	  
	  editor.showGlobalStatusMessage(Tred.resources.getMessage("status.saved"), true);
	}
	catch (Exception ex)
	{
	  editor.clearGlobalStatusMessage();
	  exception = ex;
	}
	finally
	{
	  Tred.tred.setBusy(false);
	  
	  try
	  {
		if (writer != null) writer.close();
		writer = null;
	  }
	  catch (IOException ex)
	  {
		if (exception == null) exception = ex;
	  }
	}
	
	if (exception != null)
	{
	  JOptionPane.showMessageDialog(editor.getFrame(), Tred.resources.getMessage("_TFileManager.m001", new Object[]{exception}), Tred.resources.getMessage("tred.dialog.title.default"), JOptionPane.ERROR_MESSAGE);
	}
  }



  /**
	* Saves sub tree.
	*/
  public void saveTree(File file, TTreeNode root)
  {
	TAbstractEditor	editor = Tred.tred.getEditor1();
	Exception		exception = null;
	Writer			writer    = null;
	
	TStatusBar		statusBar = editor.getStatusBar();
	
	statusBar.showMessageImmediately(Tred.resources.getMessage("status.saving"), true);
	Tred.tred.setBusy(true);
	
	try
	{
	  // Writes only the given subtree and leaves the file, save file, flags and update count
	  // unchanged.
	  writer = new TBufferedWriter(new FileWriter(file));
	  
	  writeTreeData(root, writer);
	  
	  writer.flush();
	  writer.close();
	  writer = null;
	  
	  statusBar.showMessage(Tred.resources.getMessage("status.saved"), true);
	}
	catch (Exception ex)
	{
	  statusBar.clearMessage();
	  exception = ex;
	}
	finally
	{
	  Tred.tred.setBusy(false);
	  
	  try
	  {
		if (writer != null) writer.close();
		writer = null;
	  }
	  catch (IOException ex)
	  {
		if (exception == null) exception = ex;
	  }
	}
	
	if (exception != null)
	{
	  JOptionPane.showMessageDialog(editor.getFrame(), Tred.resources.getMessage("_TFileManager.m001", new Object[]{exception}), Tred.resources.getMessage("tred.dialog.title.default"), JOptionPane.ERROR_MESSAGE);
	}
  }



  /**
	* Saves data automatically.
	*/
  void saveAutomatically()
  {
	TEditor1 editor = Tred.tred.getEditor1();
	
	//---------- Write
	Exception	exception = null;
	Writer		writer    = null;

	editor.showGlobalStatusMessageImmediately(Tred.resources.getMessage("status.saving"), true);
	Tred.tred.setBusy(true);
	
	try
	{
	  // Writes the whole document to the save file but does not reset the update count, so the
	  // document still counts as modified.
	  writer = new TBufferedWriter(new FileWriter(saveFile));
	  
	  writeTredData(writer);
	  
	  writer.flush();
	  writer.close();
	  writer = null;
	  
	  editor.showGlobalStatusMessage(Tred.resources.getMessage("status.saved"), true);
	}
	catch (Exception ex)
	{
	  editor.clearGlobalStatusMessage();
	  exception = ex;
	}
	finally
	{
	  Tred.tred.setBusy(false);
	  
	  try
	  {
		if (writer != null) writer.close();
		writer = null;
	  }
	  catch (IOException ex)
	  {
		if (exception == null) exception = ex;
	  }
	}
	
	if (exception != null)
	{
	  // After a failed write the reference is dropped, so no further timer-driven writes happen
	  // for this document and the file is no longer deleted by setFile.
	  saveFile = null;
	  
	  JOptionPane.showMessageDialog(editor.getFrame(), Tred.resources.getMessage("_TFileManager.m005", new Object[]{exception}), Tred.resources.getMessage("tred.dialog.title.default"), JOptionPane.ERROR_MESSAGE);
	}
  }



  /**
	* Take backup for the file.
	*/
  private void backup(File file) throws IOException, Exception
  {
	// Generation 0 is the newest; with format "*.bak" and 3 generations the names are a.bak,
	// a.bak1, a.bak2 for file a, and the first missing name marks where shifting stops.
	File[]	files = new File[backupFiles];
	int	index = -1;
	
	// File name. Latest one has smaller number.
	for (int i = 0; i < backupFiles; i++)
	{
	  files[i] = createBackupFileObj(file, i);
	  if (files[i].exists() == false)
	  {
		index = i;
		break;
	  }
	}
	
	if (index < 0)
	{
	  // When every generation exists, the oldest is deleted so the shift below has a free slot.
	  index = backupFiles - 1;
	  files[index].delete();
	}
	
	
	//---------- Rename
	for (int i = index; i > 0; i--)
	{
	  // Renaming runs from the highest slot down so each target is already free; with index 2,
	  // bak1 becomes bak2 and then bak becomes bak1.
	  if (files[i - 1].renameTo(files[i]) == false)
	  {
		throw new IOException(Tred.resources.getMessage("_TFileManager.m002", new Object[]{files[i - 1], files[i]}));
	  }
	}
	
	
	//---------- Copy
	TUtils.copyFileContent(file, files[0]);
	// The new newest backup keeps the original's modification time rather than the copy time.
	files[0].setLastModified(file.lastModified());
  }





  /**
	* Write tred data to specified writer.
	*/
  private void writeTredData(Writer writer) throws IOException
  {
	// This order matches the states TLoadingBag requires: identification first, creation and edit
	// state before the tree, and end last.
	writeIdInfo(writer);
	writeCreationInfo(writer);
	writeEditingState(writer);
	Tred.tred.getEditor1().getTree().save(writer);
	writeEndMark(writer);
  }



  /**
	* Writes tree data to specified writer.
	*/
  private void writeTreeData(TTreeNode root, Writer writer) throws IOException
  {
	writeIdInfo(writer);
	writeCreationInfo(writer);
	root.externalizeTree(true, writer);
	writeEndMark(writer);
  }



  /**
	* Writes identification info.
	*/
  private void writeIdInfo(Writer writer) throws IOException
  {
	writer.write(".identification type=Tred_file format=1.0\n");
  }



  /**
	* Writes creation info.
	*/
  private void writeCreationInfo(Writer writer) throws IOException
  {
	writer.write(".creation date=\"");		// Date
	// Date.toString writes the current time in its default format.
	writer.write((new Date()).toString());
	writer.write("\" app=\"");				// App. name
	writer.write(Tred.getApplicationName());
	writer.write("\" app_ver=\"");			// Version
	writer.write(Tred.getVersion());
	writer.write("\"\n");
  }



  /**
	* Writes editing state.
	*/
  private void writeEditingState(Writer writer) throws IOException
  {
	TEditor1	editor1  = Tred.tred.getEditor1();
	TEditor2	editor2  = editor1.getEditor2();
	TTree		tree     = editor1.getTree();
	
	Caret		caret    = editor1.getTextBody().getCaret();
	
	writer.write(".edit_state node=");		// Node position in main editor
	writer.write(tree.getCurrentNode().getNodePosition().toString());
	writer.write(" sel_start=");
	// sel_start gets the caret mark and sel_end the dot, so sel_start is the larger value when a
	// selection was made backward.
	writer.write(String.valueOf(caret.getMark()));
	writer.write(" sel_end=");
	writer.write(String.valueOf(caret.getDot()));

	TTreeNode	node = editor2.getNode();
	// The sub-editor fields are written only while it shows a node.
	if (node != null)
	{
	  writer.write(" node2=");		// Node position in sub editor
	  writer.write(node.getNodePosition().toString());
	  writer.write(" sel_start2=");
	  writer.write(String.valueOf(editor2.getCaretMark()));
	  writer.write(" sel_end2=");
	  writer.write(String.valueOf(editor2.getCaretDot()));
	}
	
	writer.write("\n");
  }



  /**
	* Writes end mark.
	*/
  private void writeEndMark(Writer writer) throws IOException
  {
	writer.write(".end\n");
  }


    
	
    
  //----------<< Non-Public Interfaces >>

  /**
	* Creates save file object
	*/
  private File createSaveFileObj(File file)
  {
	// The save file sits in the same directory, named prefix plus file name plus suffix.
	return new File(file.getParent(), saveFilePrefix + file.getName() + saveFileSuffix);
  }



  /**
	* Creates backup file object
	*/
  private File createBackupFileObj(File file, int num)
  {
	// Generation 0 carries no number; generation n has n appended after the suffix.
	String	suf = (num == 0) ? backupFileSuffix : backupFileSuffix + String.valueOf(num);
	return new File(file.getParent(), backupFilePrefix + file.getName() + suf);
  }
}

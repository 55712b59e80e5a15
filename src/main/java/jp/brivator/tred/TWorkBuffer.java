/*
 * Provides a separate scratch editor window whose text lives in its own PlainDocument, shown in
 * the frame built by the TAuxEditor superclass. The work buffer listens to its own document, and
 * each insertion or removal calls synchronizeDisplay. Both performDisplaySync and frame creation
 * refresh the status bar with the current character count. Undo support is attached only on the
 * first call to getUndoManager, and editor actions come from a chain of action factory finders
 * built from the plugin loaders for index 3. Closing the window only hides the frame.
 */
package jp.brivator.tred;

import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Types up some text for arbitrary uses.<p>
 */
public class TWorkBuffer
                extends TAuxEditor
                implements DocumentListener
{
    private TUndoManager undoManager;
    private Document doc;

    /**
     * Initialized before the constructor body runs, so the document created below gets the
     * configured tab width.
     */
    private int tabSize = Tred.resources.getSettingInt
                                       ("edw.tab.size");

    /////////////////////////////////////////////////////////////////////////

    TWorkBuffer()
    {
        super(WORK_BUFFER_TYPE, "edw.", "edw.");    // delegate to superclass

            //----------------------------------------
            // create inner components.
            //----------------------------------------

        doc = new PlainDocument();
        doc.putProperty(PlainDocument.tabSizeAttribute,
                        new Integer(tabSize));
        // Registered once here, so every later change to doc, including those made by undo and
        // redo, refreshes the status message.
        doc.addDocumentListener(this);
    }

    /////////////////////////////////////////////////////////////////

    public TUndoManager getUndoManager()
    {
        if (undoManager == null) {
            // Created on the first request and reused after that; until then, document edits are
            // not recorded for undo.
            undoManager = new TUndoManager();
            undoManager.setLimit(Tred.resources.getSettingInt
                                            ("edw.undo.limit"));
            doc.addUndoableEditListener(undoManager);
        }
        return undoManager;
    }

    /////////////////////////////////////////////////////////////////

    protected TActionFactoryFinder createActionFactoryFinder() {
        TPluginLoader[] loaders =
                Tred.tred.getPluginManager().getLoaders(3);

        TActionFactoryFinder[]
                finders = new TActionFactoryFinder[loaders.length];
        TActionFactoryFinder save = null;

        // chain the finders so that each one delegates to the next
        for (int i = loaders.length - 1; i >= 0; i--) {
            // Built from last to first so that each finder gets the one after it as its sub-finder
            // and the method returns the head of the chain; with no loaders it returns null.
            finders[i] = (TActionFactoryFinder) loaders[i].load(null);
            finders[i].setSubFinder(save);

            save = finders[i];
        }
        return save;
    }

    /////////////////////////////////////////////////////////////////

    protected JFrame createFrame() {
        JFrame f = super.createFrame();
        f.setTitle(Tred.resources.getMessage("edw.frame.title"));

        // Shows the character count as soon as the frame exists.
        showStatusReady();
        return f;
    }

    /////////////////////////////////////////////////////////////////

    public void closeFrame() {
        hideFrame();
    }

    /////////////////////////////////////////////////////////////////
    // implement WindowListener
    /////////////////////////////////////////////////////////////////

    public void windowClosing(WindowEvent we) {
        super.windowClosing(we);
        // Hides rather than disposes, so the same document and its text remain for the next
        // showing.
        closeFrame();
    }

    /////////////////////////////////////////////////////////////////

    public Document getDocumentToEdit() {
        return doc;
    }

    /////////////////////////////////////////////////////////////////
    // implement DocumentListener.
    /////////////////////////////////////////////////////////////////

    public void changedUpdate(DocumentEvent evt)
    {
            //----------------------------------------
            // attribute changes are of no interest here.
            //----------------------------------------
    }

    /////////////////////////////////////////////////////////////////

    public void insertUpdate(DocumentEvent evt)
    {
        documentModified(evt);
    }

    /////////////////////////////////////////////////////////////////

    public void removeUpdate(DocumentEvent evt)
    {
        documentModified(evt);
    }

    /////////////////////////////////////////////////////////////////

    private void documentModified(DocumentEvent evt) {
        // The details in evt are not used, so insertions and removals are handled alike.
        synchronizeDisplay();
    }

    /////////////////////////////////////////////////////////////////

    void performDisplaySync() {
        showStatusReady();
    }

    /////////////////////////////////////////////////////////////////

    private void showStatusReady() {
        statusBar.showBaseMessage(Tred.resources.getMessage("status.ready2",
                new Object[] { new Integer(doc.getLength()) }));
    }

    /////////////////////////////////////////////////////////////////

    public int getTabSize() {
        return tabSize;
    }

    /////////////////////////////////////////////////////////////////

    public void setTabSize(int tabSize) {
        this.tabSize = tabSize;
        // PlainDocument's tab-size property is what the text view reads for tab width, so the
        // field and the property are kept in step.
        doc.putProperty(PlainDocument.tabSizeAttribute, new Integer(tabSize));
        textArea.revalidate();       // let it re-layout itself to accommodate the new tab width
        textArea.repaint();
    }
}

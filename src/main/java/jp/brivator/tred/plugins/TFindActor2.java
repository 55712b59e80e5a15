/*
 * Provides text search and replace for an auxiliary editor: the factory creates actions for the
 * "find", "find-next" and "find-next-reverse" commands, and each of them routes to execute().
 * "find" opens an options dialog and stores the pattern, direction and start point in fields. It
 * then finds once, replaces all matches, or finds and opens a second modal dialog that steps
 * through matches with replace buttons. All steps share one search position, pos, and the end of
 * the current selection, selEnd: findPattern() moves pos to the start of the next match, and the
 * highlight, replace and prepare methods derive the next start point from pos and selEnd. The
 * search direction combines the dialog's backward option with the reverse flag that the find-next
 * commands set.
 */
package jp.brivator.tred.plugins;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionContext;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TAuxEditor;
import jp.brivator.tred.TConsts;
import jp.brivator.tred.TStatusBar;
import jp.brivator.tred.TUndoManager;
import jp.brivator.tred.TUtils;
import jp.brivator.tred.Tred;

/**
 * Tredの文字列検索・置換機能プラグイン。
 */
//
// TODO 正規表現による文字列検索
//
public class TFindActor2 implements TActionFactory, TConsts {

    /**
     * Codes returned by showDialog() and switched on in execute().
     */
    private static final int CANCEL_ACT  = -1;
    private static final int FIND_ACT    = 1;
    private static final int REPLACE_ACT = 3;
    private static final int REPLACE_ALL_ACT = 4;

    /**
     * Both are set at the start of each execute() call and used by the later steps, including
     * those of the replace dialog.
     */
    private TAuxEditor auxEditor;  // target aux editor
    private JTextArea textArea;  // associated text area

    private Dialog9 dialog9;

    /**
     * Pattern as typed, shown again when the dialog reopens; find-next stays disabled while it is
     * empty. targetPattern is the key actually searched for, lower-cased when ignoreCase is set,
     * and newPattern is the replacement text.
     */
    private String specifiedPattern = "";
    private String targetPattern;
    private String newPattern;

    private boolean ignoreCase = true;
    /**
     * backward comes from the dialog and reverse from the last find-next command; findsForward()
     * combines them.
     */
    private boolean backward;
    private boolean reverse;
    /**
     * Below zero before a search, it means start from the caret; after findPattern() it holds the
     * start of the match, or -1 when none was found. selEnd is the end of the current selection,
     * either the match or the text that replaced it.
     */
    private int pos; // cache position to search
    private int selEnd;

    /**
     * Only one tag is held; the replace dialog removes it before each step that may add a new one.
     */
    private Object highlightTag; // keep handle value of highlighted Tag.

    //[[Constructor]]

    public TFindActor2() {
    }

    //[[Override Methods of TActionFactory]]

    public TAction createAction(String name, TAbstractEditor e) {

        // Only the three find commands are supported and any other name throws
        // IllegalArgumentException; all three are normal menu items because execute() tells them
        // apart by name.
        TAction a = null;
        if (name.equals("find") ||
            name.equals("find-next") ||
            name.equals("find-next-reverse")) {

            a = new Act(name, TAction.NORMAL_MENU_ITEM_TYPE);

        } else {
            throw new IllegalArgumentException();
        }

        return a;
    }

    //[[Private Methods]]

    private void execute(String name, TActionHelper helper) {
        int ret;

        TActionContext ctx = helper.getContext();

        auxEditor = (TAuxEditor)ctx.getEditor();
        textArea = auxEditor.getTextArea();

        // The action name is read back from the context; the find-next commands reuse the pattern
        // and options stored by the last accepted "find".
        name = ctx.getAction().getName();
        if (name.equals("find")) {
            // Cancelling, or leaving the pattern empty, returns here with the stored pattern and
            // options unchanged.
            if ((ret=showDialog()) == CANCEL_ACT) return;
            reverse = false;
            // Resolves a caret-based start (pos below zero) before any mode runs, so replace-all
            // also starts at the caret when From Cursor was chosen.
            prepareForFind();
            //
            // show menus
            auxEditor.getMenuManager().setEnabled("find-next",true);
            auxEditor.getMenuManager().setEnabled("find-next-reverse",true);
            //
            // Execute immediately
            switch(ret) {
            case FIND_ACT:
                performFind(true);
                break;
            case REPLACE_ACT: // must be in sync with Dialog9 logic.
                // performFind(false) selects the first match and marks it with a painted highlight
                // instead of taking focus, since the modal replace dialog opens next.
                if (performFind(false)) replaceLoop();
                break;
            case REPLACE_ALL_ACT:
                // Replaces every match from the resolved start point onward in the search
                // direction, as one undoable edit.
                replaceAllPatterns();
                return;
            default:
                break; // do nothing
            }

        } else if (name.equals("find-next") ||
            name.equals("find-next-reverse")) {

            // reverse keeps this value until the next find-next command or find, and findsForward()
            // reads it on every later step.
            reverse = name.equals("find-next-reverse");
            // Forces prepareForFind() to start from the caret, just past or before the current
            // selection, so the match already selected is not found again.
            pos = -1;

            prepareForFind();
            performFind(true);
        }
    }

    private boolean isEnabled(String name) {
        // "find" is always available; the find-next commands only after a non-empty pattern has
        // been accepted.
        return (name.equals("find") || specifiedPattern.length() > 0);
    }

    private int showDialog() {

        JPanel panel1 = new JPanel();
        panel1.setLayout(new BoxLayout(panel1,BoxLayout.Y_AXIS));

        JTextField tfPattern = new JTextField(20);
        // Prefilled with the last accepted pattern and replacement; newPattern is null until the
        // first accepted dialog.
        tfPattern.setText(specifiedPattern);
        tfPattern.setBorder(
            new TitledBorder(Tred.resources.getMessage("_TFindActor2.d001.m001")));
        panel1.add(tfPattern);

        JTextField tfNewPattern = new JTextField(20);
        tfNewPattern.setText(newPattern);
        tfNewPattern.setBorder(
            new TitledBorder(Tred.resources.getMessage("_TFindActor2.d001.m002")));
        panel1.add(tfNewPattern);

        JPanel panel2 = new JPanel();
        panel2.setLayout(new BorderLayout());
        panel2.setBorder(new EtchedBorder());

        JPanel panel2a = new JPanel();
        panel2a.setLayout(new BoxLayout(panel2a,BoxLayout.Y_AXIS));
        ButtonGroup bg = new ButtonGroup();


        JRadioButton rbFromTop = new JRadioButton(Tred.resources.getMessage(
            "_TFindActor2.d001.m011"));     //$NON-NLS-1$

        JRadioButton rbFromCursor = new JRadioButton(Tred.resources.getMessage(
            "_TFindActor2.d001.m012"),      //$NON-NLS-1$
            true);

        JRadioButton rbFromBottom = new JRadioButton(Tred.resources.getMessage(
            "_TFindActor2.d001.m013"));     //$NON-NLS-1$

        // From Bottom starts disabled because backward is off by default; D1Sync later keeps
        // exactly one of From Top and From Bottom usable.
        rbFromBottom.setEnabled(false);

        bg.add(rbFromTop);
        bg.add(rbFromCursor);
        bg.add(rbFromBottom);

        panel2a.add(rbFromTop);
        panel2a.add(rbFromCursor);
        panel2a.add(rbFromBottom);

        panel2.add(panel2a,BorderLayout.WEST);

        panel1.add(panel2);

        JPanel panel3 = new JPanel();
        panel3.setLayout(new BorderLayout());

        JPanel panel3a = new JPanel();
        panel3a.setLayout(new BoxLayout(panel3a,BoxLayout.Y_AXIS));

        JCheckBox cbIgnoreCase = new JCheckBox(Tred.resources.getMessage(
            "_TFindActor2.d001.m021"));     //$NON-NLS-1$

        JCheckBox cbBackward = new JCheckBox(Tred.resources.getMessage(
            "_TFindActor2.d001.m022"));     //$NON-NLS-1$

        panel3a.add(cbIgnoreCase);
        panel3a.add(cbBackward);

        panel3.add(panel3a,BorderLayout.WEST);

        panel1.add(panel3);

        JPanel panel4 = new JPanel();
        panel4.setLayout(new BorderLayout());
        panel4.setBorder(new EtchedBorder());

        JPanel panel4a = new JPanel();
        panel4a.setLayout(new BoxLayout(panel4a,BoxLayout.Y_AXIS));

        ButtonGroup bg2 = new ButtonGroup();

        AbstractButton rbFind = new JRadioButton(Tred.resources.getMessage(
            "_TFindActor2.d001.m081"),      //$NON-NLS-1$
            true);

        AbstractButton rbReplace = new JRadioButton(Tred.resources.getMessage(
            "_TFindActor2.d001.m082"));     //$NON-NLS-1$

        AbstractButton rbReplaceAll = new JRadioButton(Tred.resources.getMessage(
            "_TFindActor2.d001.m083"));     //$NON-NLS-1$


        bg2.add(rbFind);
        bg2.add(rbReplace);
        bg2.add(rbReplaceAll);

        panel4a.add(rbFind);
        panel4a.add(rbReplace);
        panel4a.add(rbReplaceAll);

        panel4.add(panel4a,BorderLayout.WEST);

        panel1.add(panel4);

        // dialog invocation state sync
        cbBackward.addItemListener(new D1Sync(
                cbBackward,rbFromTop,rbFromBottom));

        // set invocation state
        cbIgnoreCase.setSelected(ignoreCase);
        // The listener is registered before this call, so restoring a stored backward setting also
        // switches the start-point buttons to match.
        cbBackward.setSelected(backward);

        String title = Tred.resources.getMessage("_TFindActor2.d001.title"); //$NON-NLS-1$
        // showConfirmDialog blocks until the user closes the dialog, so every control read below
        // holds the final input.
        int option = JOptionPane.showConfirmDialog(
            auxEditor.getFrame(),
            panel1,
            title,
            JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE);

        if (option != JOptionPane.OK_OPTION) {
            return CANCEL_ACT;
        }

        // Act
        if (tfPattern.getText().equals("")) {
            // An empty pattern is treated like Cancel; the stored pattern, replacement and options
            // stay as they were.
            return CANCEL_ACT;
        } else {
            specifiedPattern = tfPattern.getText();
            newPattern = tfNewPattern.getText();
        }

        ignoreCase = cbIgnoreCase.isSelected();
        // The pattern is lower-cased once here and findPattern() lower-cases the text on each
        // search, so for example "Foo" then matches "fOO".
        if (ignoreCase) {
            targetPattern = specifiedPattern.toLowerCase();
        } else {
            targetPattern = specifiedPattern;
        }

        backward = cbBackward.isSelected();
        // From Top starts at 0 and From Bottom at the document length; From Cursor leaves -1 for
        // prepareForFind() to resolve from the caret.
        if (rbFromTop.isSelected()) {
            pos = 0;
        } else if (rbFromCursor.isSelected()) {
            pos = -1; // indicate current cursor position
        } else {
            pos = textArea.getDocument().getLength();
        }

        int ret = CANCEL_ACT;
        // rbFind starts selected and the three buttons share one group, so one of these branches
        // normally applies.
        if (rbFind.isSelected()) {
            ret = FIND_ACT;
        } else if (rbReplace.isSelected()) {
            ret = REPLACE_ACT;
        } else if (rbReplaceAll.isSelected()) {
            ret = REPLACE_ALL_ACT;
        }

        return ret;
    }

    //
    // pos < 0 indicate that cursor position should be used as the finding
    // start point.
    //
    private void prepareForFind() {

        // Only the caret case is resolved; an explicit start chosen in the dialog is kept.
        if (pos >= 0) return;

        Caret caret = textArea.getCaret();
        int mark = caret.getMark();
        int dot = caret.getDot();

        // Mark and dot are the two ends of the selection. Forward starts at its later end and
        // backward at its earlier end, so with text selected from 4 to 7 a forward search starts
        // at 7 and a backward one at 4, skipping the selected text either way.
        if (findsForward()) {
            pos = (mark < dot ? dot : mark);
        } else {
            pos = (mark < dot ? mark : dot);
        }
    }

    private void prepareForFindNext() {
        // Forward continues from the end of the current match or replacement; backward keeps pos
        // at its start, since findPattern() only takes matches ending at or before pos.
        if (findsForward()) {
            pos = this.selEnd;
        }
    }

    /**
     * Called with bReplace.isEnabled(), which is true while the highlighted match has not been
     * replaced yet. With true, forward keeps pos at the match start and backward moves it to
     * selEnd, so the match itself is included; after a Replace (false), forward starts after the
     * inserted text and backward before it, so the replacement is not matched again.
     */
    private void prepareForReplaceAll(boolean isReplacedAlready) {

        // forward search restarts after the current match
        // unless it has been replaced already.
        if (findsForward()) {
            if (!isReplacedAlready) pos = this.selEnd;
        } else {
            // backward search restarts from the end of the replaced text.
            if (isReplacedAlready) pos = this.selEnd;
        }
    }

    private boolean performFind(boolean toHighlight) {

        // On failure pos is left at -1, so a later find-next recomputes its start from the caret.
        if (!findPattern()) {
            onNotFound();
            return false;
        }

        highlightFoundPattern(toHighlight);
        return true;
    }

    private boolean findPattern() {

        String text = textArea.getText();
        // The whole text is read again on every call, so searches see the edits made by earlier
        // replacements.
        if (ignoreCase) text = text.toLowerCase();

        if (findsForward()) {
            pos = text.indexOf(targetPattern, pos);
        } else {
            // Backward search accepts only matches ending at or before pos: with pos 10 and a
            // 3-character pattern the search starts at 7, so a match at 7 to 10 is found but one
            // at 8 to 11 is not. A negative start makes lastIndexOf return -1.
            pos = text.lastIndexOf(targetPattern, pos - targetPattern.length());
        }

        return (pos >= 0 ?
            true :  // found
            false); // not found
    }

    private boolean findsForward() {

        // Forward when neither or both flags are set, so a find-next-reverse after a backward find
        // searches forward.
        return (!backward && !reverse ||
                backward && reverse);
    }

    private void highlightFoundPattern(boolean toHighlight) {

        // setCaretPosition then moveCaretPosition leaves the match selected from pos to selEnd,
        // with the caret at its end.
        selEnd = pos+targetPattern.length();
        textArea.setCaretPosition(pos);
        textArea.moveCaretPosition(selEnd);

        // true gives the text area focus so its selection shows; false paints a separate highlight
        // in the selection colour, which stays visible while the replace dialog holds focus.
        if (toHighlight) {
            textArea.requestFocus();
        } else {
            addHighlight(pos,selEnd);
        }
    }

    private void addHighlight(int startPos, int endPos) {

        Highlighter hilit = textArea.getHighlighter();
        DefaultHighlighter.DefaultHighlightPainter hilitor = new DefaultHighlighter.DefaultHighlightPainter(textArea.getSelectionColor());

        // If the range is invalid the exception is ignored and highlightTag keeps its previous
        // value.
        try {
            highlightTag = hilit.addHighlight(startPos, endPos, hilitor);
        } catch (BadLocationException e) {
        }
    }

    private void removeHighlight() {
        // Does nothing when no highlight is held, so each replace-dialog step can call it
        // unconditionally.
        if (highlightTag == null) return;
        Highlighter hilit = textArea.getHighlighter();
        hilit.removeHighlight(highlightTag);
        highlightTag = null;
    }

    private void replaceAllPatterns() {

        TUndoManager undoManager = auxEditor.getUndoManager();
        TStatusBar statusBar = auxEditor.getStatusBar();
        int count = 0;

        // All replacements form one compound edit so a single undo reverts them; the finally block
        // closes it even if an error leaves the loop.
        undoManager.beginCompoundEdit();
        final Document doc = auxEditor.getDocumentToEdit();
        try {
            // Each pass searches from pos and the loop ends when findPattern() sets pos to -1.
            while (findPattern()) {
                try {
                    doc.remove(pos,targetPattern.length());
                    doc.insertString(pos,newPattern,null);
                } catch (BadLocationException e) {
                    Tred.tred.abort( //$NON-NLS-1$
                        "Assertion Error: Doc handling error. - "
                        + e.toString(), true, ASSERTION_ERROR_EXIT);
                }
                count++;
                // Forward moves past the inserted text so it is not searched again; replacing "a"
                // with "aa" would otherwise keep matching its own output. Backward needs no step,
                // since the next search only takes matches ending at or before the old match
                // start.
                if (findsForward()) {
                    pos += newPattern.length();
                }
            }
        } finally {
            undoManager.endCompoundEdit();
        }
        // Zero replacements beep and show the not-found message, as onNotFound() does.
        if (count > 0) {
            statusBar.showMessage(
                Tred.resources.getMessage("status.patternReplaced",
                                          new Object[] {new Integer(count)}), true);
        } else {
            Toolkit.getDefaultToolkit().beep();
            statusBar.showMessage(
                Tred.resources.getMessage("status.patternNotFound"), true);
        }
    }

    private void replaceSelection() {

        final Caret caret = textArea.getCaret();

        TUndoManager undoManager = auxEditor.getUndoManager();
        undoManager.beginCompoundEdit();
        try {
            // Replaces whatever is selected, which the find steps have left as the match from pos
            // to selEnd; its own compound edit makes it undo as one step.
            textArea.replaceSelection(newPattern);
        } finally {
            undoManager.endCompoundEdit();
        }

        // Reselects the inserted text and moves selEnd to its end: a match at 5 replaced by 4
        // characters gives a selection from 5 to 9, which the next find-next or replace-all step
        // starts from.
        selEnd = pos+newPattern.length();
        caret.setDot(pos); // first deselect and caret to pos
        caret.moveDot(selEnd);
    }

    private void onNotFound() {

        java.awt.Toolkit.getDefaultToolkit().beep();
        auxEditor.getStatusBar().showMessage(
            Tred.resources.getMessage("status.patternNotFound"), true);
    }

    private void replaceSelectionAndHighlight(boolean toHighlight) {

        replaceSelection();

        // Same focus-or-paint choice as highlightFoundPattern(), applied to the inserted text.
        if (toHighlight) {
            textArea.requestFocus();
        } else {
            addHighlight(pos,selEnd);
        }
    }

    private void replaceLoop() {

        // One Dialog9 is created lazily and reused, so its JDialog and buttons persist across
        // replace sessions; show() blocks while the modal dialog is visible.
        if (dialog9 == null) {
            dialog9 = new Dialog9();
        }
        dialog9.show();
    }



    //[[Inner Classes]]

    /**
     * Action implementation.
     */
    private class Act extends TAbstractAction {

        Act(String name, int type) {
            super(name,type);
        }

        /**
         * Enablement is computed from the shared pattern each time it is queried.
         */
        public boolean isEnabled() {
            return (TFindActor2.this.isEnabled(name));
        }

        public void fire(String name, TActionHelper helper)
            throws Exception {

            // The name argument is passed on, but execute() reads the name from the action context
            // instead.
            TFindActor2.this.execute(name, helper);
        }
    }

    /**
     * Keeps the start-point buttons consistent with the backward checkbox: backward allows From
     * Cursor or From Bottom, and forward allows From Top or From Cursor.
     */
    private class D1Sync implements ItemListener {

        private JCheckBox cbBackward;
        private JRadioButton rbFromTop;
        private JRadioButton rbFromBottom;

        D1Sync(JCheckBox cbBackward, JRadioButton rbFromTop,
               JRadioButton rbFromBottom) {
            this.cbBackward = cbBackward;
            this.rbFromTop = rbFromTop;
            this.rbFromBottom = rbFromBottom;
        }

        public void itemStateChanged(ItemEvent ev) {

            if (ev.getSource() == cbBackward) {
                // When the selected button becomes disabled the opposite end is selected instead,
                // e.g. From Top switches to From Bottom; From Cursor is left as it is.
                if (cbBackward.isSelected() == true) {
                    rbFromTop.setEnabled(false);
                    rbFromBottom.setEnabled(true);
                    //RB can be one of FromCursor and FromBottom
                    if (rbFromTop.isSelected()) {
                        rbFromBottom.setSelected(true);
                    }
                } else {
                    rbFromTop.setEnabled(true);
                    rbFromBottom.setEnabled(false);
                    // RB can be one of FromTop and FromCursor
                    if (rbFromBottom.isSelected()) {
                        rbFromTop.setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Modal replace dialog whose five buttons act on one match at a time, using the enclosing
     * object's pos, selEnd and highlight. After Replace, the two replace buttons stay disabled
     * until the next match is found, and performReplaceAll() reads that state.
     */
    private class Dialog9 implements ActionListener, WindowListener {

        private JDialog dialog;
        private JButton bReplaceAndFindNext;
        private JButton bFindNext;
        private JButton bReplace;
        private JButton bReplaceAll;
        private JButton bClose;

        Dialog9() {
        }

        void show() {

            if (dialog == null) {
                setupDialog();
            }
            // Re-enabled on each opening, since the caller has just selected a fresh match.
            bReplaceAndFindNext.setEnabled(true);
            bReplace.setEnabled(true);
            dialog.setVisible(true);
        }

        private void setupDialog() {

            // Modal, so setVisible(true) in show() blocks until a button or the close box hides
            // it.
            dialog = new JDialog(auxEditor.getFrame(), Tred.resources
                    .getMessage("_TFindActor2.d009.title"),
                    true);

            // closing by the window's 'x' button is handled in windowClosing().
            dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

            Container panel9 = dialog.getContentPane();
            panel9.setLayout(new BorderLayout());

            JPanel panel9a = new JPanel();
            panel9a.setLayout(new GridLayout(5,1));

            bReplaceAndFindNext
                    = new JButton(Tred.resources
                    .getMessage("_TFindActor2.d009.m001")); //$NON-NLS-1$
            bReplaceAndFindNext.addActionListener(this);
            panel9a.add(bReplaceAndFindNext);

            bFindNext =new JButton(Tred.resources
                    .getMessage("_TFindActor2.d009.m002"));   //$NON-NLS-1$
            bFindNext.addActionListener(this);
            panel9a.add(bFindNext);

            bReplace =new JButton(Tred.resources
                    .getMessage("_TFindActor2.d009.m003"));   //$NON-NLS-1$
            bReplace.addActionListener(this);
            panel9a.add(bReplace);

            bReplaceAll = new JButton(Tred.resources
                    .getMessage("_TFindActor2.d009.m004")); //$NON-NLS-1$
            bReplaceAll.addActionListener(this);
            panel9a.add(bReplaceAll);

            bClose = new JButton(Tred.resources
                    .getMessage("_TFindActor2.d009.m005"));          //$NON-NLS-1$
            bClose.addActionListener(this);
            panel9a.add(bClose);

            panel9.add(panel9a,BorderLayout.CENTER);

            dialog.pack();

            dialog.addWindowListener(this);

            // set position
            dialog.setLocation(TUtils.computeLocationOnScreenRelevantTo(
                    dialog, auxEditor.getFrame()));
        }

        public void actionPerformed(ActionEvent ev) {
            // Each handler first removes the painted highlight, since only one tag is tracked.
            Object s = ev.getSource();
            if (s == bReplaceAndFindNext) {
                performReplaceAndFindNext();
            } else if (s == bFindNext) {
                performFindNext();
            } else if (s == bReplace) {
                performReplace();
            } else if (s == bReplaceAll) {
                performReplaceAll();
            } else if (s == bClose) {
                performClose();
            }
        }

        private void performReplaceAndFindNext() {

            removeHighlight();

            // replace the current selection with newPattern
            replaceSelection();

            // just consider "found or not found" for finding next.
            performFindNext();
        }

        private void performFindNext() {

            removeHighlight();

            // consider whether next pattern exist or not.
            prepareForFindNext();

            // When no further match exists the dialog is hidden and the not-found beep and message
            // follow, ending the replace session.
            if (!findPattern()) {
                performClose();
                onNotFound();
                return;
            }

            highlightFoundPattern(false);

            // The new match can be replaced, so both replace buttons are enabled again.
            bReplaceAndFindNext.setEnabled(true);
            bReplace.setEnabled(true);
        }

        private void performReplace() {

            removeHighlight();
            replaceSelectionAndHighlight(false);

            // Disabled so the replaced text cannot be replaced again; the button state also tells
            // performReplaceAll() that this match is done.
            bReplaceAndFindNext.setEnabled(false);
            bReplace.setEnabled(false);
        }

        private void performReplaceAll() {

            removeHighlight();

            // Hides the dialog, then replaces from the current match through the rest of the text
            // in the search direction.
            dialog.setVisible(false);

            prepareForReplaceAll(bReplace.isEnabled());

            replaceAllPatterns();
        }

        private void performClose() {

            removeHighlight();

            dialog.setVisible(false);
            // Returns focus to the text area so the last selection shows.
            textArea.requestFocus();
        }

        public void windowOpened(WindowEvent ev) {
        }

        /**
         * The close box is routed here because setupDialog() sets DO_NOTHING_ON_CLOSE.
         */
        public void windowClosing(WindowEvent e) {
            performClose();
        }

        public void windowClosed(WindowEvent ev) {
        }

        public void windowActivated(WindowEvent ev) {
        }

        public void windowDeactivated(WindowEvent ev) {
        }

        public void windowIconified(WindowEvent ev) {
        }

        public void windowDeiconified(WindowEvent ev) {
        }
    }
}

/*
 * Runs text search and replace over a tree of nodes, where each node holds a title document and a
 * body document. The "find" action opens the modal options dialog (Dialog1), copies its choices
 * into this actor's fields, sets a start offset from the caret or a document end, and then does
 * one of four things: a single find, a hit list, a step-by-step replace driven by Dialog9, or a
 * replace-all. The fields node, which, pos and selEnd form a search cursor that the dialogs, the
 * find-next actions and the replace steps all read and advance. The static findForward and
 * findBackward move between nodes with getNextNode and getPreviousNode, taking a node's title
 * before its body. HitList is a separate frame that lists every hit as an HTML link; activating a
 * link selects that text in the editor.
 */
package jp.brivator.tred.plugins;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TConsts;
import jp.brivator.tred.TEditor1;
import jp.brivator.tred.TMenuManager;
import jp.brivator.tred.TNodeDoc;
import jp.brivator.tred.TStatusBar;
import jp.brivator.tred.TTree;
import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.TTreeStructureListener;
import jp.brivator.tred.TUndoManager;
import jp.brivator.tred.TUndoManager1;
import jp.brivator.tred.TUtils;
import jp.brivator.tred.Tred;

/**
 * Action factory for the three search action names; every action it builds calls back into this
 * one instance, so all of them share the saved pattern, range and cursor.
 */
public class TFindActor implements TActionFactory, TConsts {

  /**
   * Values held in `which` and in FindResult; HitList writes them into anchor targets and
   * hyperlinkUpdate matches them again, so the two must stay distinct chars.
   */
  private static final char IN_TITLE = 't', IN_BODY = 'b';

  /**
   * Codes returned by Dialog1.getAction and switched on in execute; any negative value means the
   * dialog was cancelled.
   */
  private static final int
      CANCEL_ACT = -1, FIND_ACT = 1, FIND_ALL_ACT = 2, REPLACE_ACT = 3, REPLACE_ALL_ACT = 4;

  /**
   * Built on the first "find" and reused, so the dialog remembers the pattern and options from its
   * last submit.
   */
  private Dialog1 dialog1;
  /**
   * specifiedPattern is the text as typed; targetPattern is what the search matches, lower-cased
   * when ignoreCase is set because the searched text is lower-cased too; newPattern is the
   * replacement.
   */
  private String specifiedPattern, newPattern, targetPattern;
  /**
   * backward comes from the dialog and reverse from the find-next-reverse action; findsForward
   * combines the two into the real direction.
   */
  private boolean ignoreCase, backward, reverse;
  /**
   * rangeTop bounds every search; node is the node that holds the current cursor and is moved to
   * each hit's node.
   */
  private TTreeNode rangeTop, node;
  private boolean findBelow, findInTitle, findInBody;
  private char which;
  /**
   * pos is an offset into the title or body of node, as chosen by which; selEnd is the end of the
   * selection made by the last highlight or replace, and the next-step helpers start from it.
   */
  private int pos, selEnd;
  /**
   * Kept so removeHighlight can take away the extra highlight drawn while focus stays in the
   * replace dialog.
   */
  private Object highlightTag;
  private JTextComponent highlightTC;

  /**
   * Starts with empty patterns, so isEnabled keeps find-next disabled until a search has been
   * submitted; case is ignored by default.
   */
  public TFindActor() {
    dialog1 = null;
    specifiedPattern = "";
    ignoreCase = true;
    newPattern = "";
    targetPattern = "";
  }

  /**
   * Only "find", "find-next" and "find-next-reverse" are accepted, each wrapped in an Act with
   * mode 1; any other name throws IllegalArgumentException.
   */
  public TAction createAction(String name, TAbstractEditor ae) {
    TAction action = null;
    if (name.equals("find") || name.equals("find-next")
        || name.equals("find-next-reverse")) {
      action = new Act(name, TAction.NORMAL_MENU_ITEM_TYPE, ae);
    } else {
      throw new IllegalArgumentException();
    }
    return action;
  }

  /**
   * Handles both entry points: "find" shows the dialog and loads fresh settings, while the
   * find-next actions reuse the stored settings and only refresh direction and start.
   */
  private void execute(String command, TActionHelper helper) {
    TAction action = helper.getContext().getAction();
    String name = action.getName();
    TEditor1 ed1 = Tred.tred.getEditor1();
    TTree tree = ed1.getTree();
    if (name.equals("find")) {
      // The frame is repainted after the modal dialog closes; a cancel then returns before any
      // stored setting is changed.
      int act = showDialog1();
      Tred.tred.getEditor1().getFrame().repaint();
      if (act < 0) {
        return;
      }
      specifiedPattern = dialog1.getSpecifiedPattern();
      newPattern = dialog1.getNewPattern();
      ignoreCase = dialog1.ignoresCase();
      backward = dialog1.findsBackward();
      reverse = false;
      // Must follow the ignoreCase assignment, because the lower-cased form is only right when
      // matching against lower-cased text.
      targetPattern = (ignoreCase ? specifiedPattern.toLowerCase() : specifiedPattern);
      findInTitle = dialog1.findsInTitle();
      findInBody = dialog1.findsInBody();
      rangeTop = dialog1.getTopNode();
      findBelow = dialog1.findsBelow();
      // The cursor starts at the tree's current node. prepareForFind has to come after backward
      // and reverse are set, since it calls findsForward to pick the start offset.
      node = tree.getCurrentNode();
      prepareForFind(dialog1.findsFromCaret());
      // From here on the stored pattern is valid, so the next-match menu items are switched on.
      TMenuManager menuManager = ed1.getMenuManager();
      menuManager.setEnabled("find-next", true);
      menuManager.setEnabled("find-next-reverse", true);
      switch (act) {
      case FIND_ACT:
        performFind(true);
        break;
      case FIND_ALL_ACT:
        makeHitList();
        break;
      // The first hit is selected and highlighted without moving focus into the editor; the modal
      // Dialog9 then drives the remaining replace steps.
      case REPLACE_ACT:
        if (performFind(false)) {
          replaceLoop();
        }
        break;
      case REPLACE_ALL_ACT:
        replaceAllPatterns();
        break;
      }
    } else if (name.equals("find-next") || name.equals("find-next-reverse")) {
      // reverse flips the direction chosen in the dialog for this one call; plain find-next clears
      // it again.
      reverse = name.equals("find-next-reverse");
      node = tree.getCurrentNode();
      // The current node may have been moved outside the saved range since the last search; in
      // that case the user is told and nothing is searched.
      if (!checkRange()) {
        return;
      }
      // The offset is always taken from the caret here, so a selection the user made by hand since
      // the last hit is honoured.
      prepareForFind(true);
      performFind(true);
    }
  }

  /**
   * Exclusive-or of the two flags: backward=false and reverse=false give forward; backward=true
   * and reverse=true also give forward; any mixed pair gives backward.
   */
  private boolean findsForward() {
    return !backward && !reverse || backward && reverse;
  }

  /**
   * Returns the action code from getAction when the dialog was submitted (show returns 0), and -1
   * otherwise.
   */
  private int showDialog1() {
    Tred.tred.getEditor1();
    if (dialog1 == null) {
      dialog1 = new Dialog1();
    }
    return dialog1.show() == 0 ? dialog1.getAction() : -1;
  }

  /**
   * Returns true only if node lies under rangeTop, or is rangeTop when only that node is searched;
   * otherwise it shows an information message and returns false.
   */
  private boolean checkRange() {
    if (findBelow ? rangeTop.isNodeDescendant(node) : node == rangeTop) {
      return true;
    }

    JOptionPane.showMessageDialog(Tred.tred.getEditor1().getFrame(),
        Tred.resources.getMessage("_TFindActor.m001"),
        Tred.resources.getMessage("tred.dialog.title.default"),
        JOptionPane.INFORMATION_MESSAGE);
    return false;
  }

  /**
   * When neither text component has focus, a forward search starts with the title and a backward
   * one with the body, because the title comes before the body inside a node.
   */
  private void prepareForFind(boolean fromCaret) {
    TEditor1 ed1 = Tred.tred.getEditor1();
    JTextComponent tc = ed1.getFocusedTextComponent();
    if (tc == ed1.getTextTitle()) {
      which = IN_TITLE;
    } else if (tc == ed1.getTextBody()) {
      which = IN_BODY;
    } else {
      which = (findsForward() ? IN_TITLE : IN_BODY);
    }
    if (tc != null && fromCaret) {
      Caret caret = tc.getCaret();
      int mark = caret.getMark();
      int dot = caret.getDot();
      // Forward starts after the selection and backward before it, so the text already selected is
      // not found again; with mark 5 and dot 9, forward starts at 9 and backward at 5.
      if (findsForward()) {
        pos = (mark < dot ? dot : mark);
      } else {
        pos = (mark < dot ? mark : dot);
      }
    } else {
      if (findsForward()) {
        pos = 0;
      } else {
        // With no caret to go by, forward starts at offset 0 and backward at the end of the
        // document shown in the chosen component.
        pos = getTargetTC().getDocument().getLength();
      }
    }
  }

  /**
   * Forward continues from the end of the last selection. Backward keeps pos at the start of the
   * last hit, and findBackward only accepts matches that end at or before pos, so that hit is
   * skipped.
   */
  private void prepareForFindNext() {
    if (findsForward()) {
      pos = selEnd;
    }
  }

  /**
   * prePerfo is true when the current hit has not been replaced yet. Forward: an unreplaced hit
   * keeps pos at its start so replace-all includes it, while a replaced one moves pos to selEnd to
   * skip the new text. Backward: an unreplaced hit sets pos to selEnd, so a match ending there is
   * found; a replaced one keeps pos at its start.
   */
  private void prepareForReplaceAll(boolean prePerfo) {
    if (findsForward()) {
      if (!prePerfo) {
        pos = selEnd;
      }
    } else {
      if (prePerfo) {
        pos = selEnd;
      }
    }
  }

  /**
   * withFocus=false is used by the replace path, which keeps focus in the dialog and shows the hit
   * with an extra highlight instead.
   */
  private boolean performFind(boolean withFocus) {
    if (!findPattern()) {
      onNotFound();
      return false;
    }
    highlightFoundPattern(withFocus);
    return true;
  }

  private void onNotFound() {
    Toolkit.getDefaultToolkit().beep();
    Tred.tred.getEditor1().getStatusBar().showMessage(
        Tred.resources.getMessage("status.patternNotFound"), true);
  }

  /**
   * The "searching" message is shown at once because the node walk blocks the event thread; it is
   * cleared whatever the result.
   */
  private boolean findPattern() {
    TStatusBar sb = Tred.tred.getEditor1().getStatusBar();
    sb.showMessageImmediately(Tred.resources.getMessage("status.searching"), true);
    boolean result = findAPattern();
    sb.clearMessage();
    return result;
  }

  /**
   * The cursor fields change only on success, so after a miss the next find-next starts from the
   * same place.
   */
  private boolean findAPattern() {
    FindResult result = (findsForward()
        ? findForward(rangeTop, node, which, pos, findBelow,
            findInTitle, findInBody, targetPattern, ignoreCase)
        : findBackward(rangeTop, node, which, pos, findBelow,
            findInTitle, findInBody, targetPattern, ignoreCase));
    if (result == null) {
      return false;
    }
    node = result.node;
    which = result.which;
    pos = result.pos;
    return true;
  }

  /**
   * A hit: its node, whether it is in the title or the body, and the offset where the match starts
   * in that document.
   */
  private static class FindResult {
    TTreeNode node;
    char which;
    int pos;

    FindResult(TTreeNode node, char which, int pos) {
      this.node = node;
      this.which = which;
      this.pos = pos;
    }
  }

  /**
   * @param node
   *          must be <code>node</code>==<code>rangeTop</code> when
   *          <code>findBelow</code> is <code>false</code>.
   * @param which
   *          target to find starting at <code>pos</code>. Either {@link #IN_TITLE} or
   *          {@link #IN_BODY}.
   * @param targetPattern
   *          must be lower-cased when <code>ignoreCase</code> is <code>true</code>.
   * @return <code>null</code> when <code>targetPattern</code> is not found in the given
   *         range.
   */
  static FindResult findForward(TTreeNode rangeTop, TTreeNode node, char which,
      int pos, boolean findBelow, boolean findInTitle, boolean findInBody,
      String targetPattern, boolean ignoreCase) {
    // The two-node overload searches from node up to but not including the stop node given here.
    // With findBelow the stop is the first node after rangeTop's subtree; if there is none the
    // walk only ends when getNextNode returns null. Without findBelow the stop is rangeTop's next
    // node, so only rangeTop itself is searched.
    if (!findBelow) {
      if (node != rangeTop) {
        throw new IllegalArgumentException();
      }
    }
    return findForward(node, (TTreeNode) (findBelow
        ? rangeTop.getLastLeaf().getNextNode() : rangeTop.getNextNode()), which, pos,
        findInTitle, findInBody, targetPattern, ignoreCase);
  }

  /**
   * @return <code>null</code> when <code>targetPattern</code> is not found between
   *         <code>node</code> (inclusive) and <code>stopNode</code> (exclusive).
   */
  static FindResult findForward(TTreeNode node, TTreeNode stopNode, char which, int pos,
      boolean findInTitle, boolean findInBody, String targetPattern, boolean ignoreCase) {
    // Holds the lower-cased text of the part being searched, title or body alike; it is rebuilt
    // for each part because the loop clears it.
    String body = null;
    for (;;) {
      if (node == null || node == stopNode) {
        break;
      }

      // A part that is switched off is passed over, but the walk still moves on through it in
      // order.
      if (which == IN_TITLE && findInTitle || which == IN_BODY && findInBody) {
        if (body == null) {
          body = TUtils.getAllTextOf(getTargetDoc(node, which));
          if (ignoreCase) {
            body = body.toLowerCase();
          }
        }
        // The issue that body can have its length less than `pos' is taken care.
        int p = body.indexOf(targetPattern, pos);
        if (p >= 0) {
          return new FindResult(node, which, p);
        }
      }
      // Title moves to the same node's body; body moves to the next node's title. Only the first
      // part searched uses the given pos, and every later part starts at 0.
      if (which == IN_TITLE) {
        which = IN_BODY;
      } else {
        node = (TTreeNode) node.getNextNode();
        which = IN_TITLE;
      }
      pos = 0;
      body = null;
    }
    return null;
  }

  /**
   * @param node
   *          must be <code>node</code>==<code>rangeTop</code> when
   *          <code>findBelow</code> is <code>false</code>.
   * @param which
   *          target to find starting at <code>pos</code>. Either {@link #IN_TITLE} or
   *          {@link #IN_BODY}.
   * @param targetPattern
   *          must be lower-cased when <code>ignoreCase</code> is <code>true</code>.
   * @return <code>null</code> when <code>targetPattern</code> is not found in the given
   *         range.
   */
  static FindResult findBackward(TTreeNode rangeTop, TTreeNode node, char which,
      int pos, boolean findBelow, boolean findInTitle, boolean findInBody,
      String targetPattern, boolean ignoreCase) {
    if (!findBelow) {
      if (node != rangeTop) {
        throw new IllegalArgumentException();
      }
    }
    // Walks back from node and stops at the node before rangeTop, so only rangeTop and the nodes
    // after it up to node are searched; without findBelow, node is rangeTop and only its body and
    // title are searched.
    return findBackward(node, (TTreeNode) rangeTop.getPreviousNode(), which, pos,
        findInTitle, findInBody, targetPattern, ignoreCase);
  }

  static FindResult findBackward(TTreeNode node, TTreeNode stopNode, char which,
      int pos, boolean findInTitle, boolean findInBody, String targetPattern,
      boolean ignoreCase) {
    // Same scheme as findForward but reversed: body before title, then the previous node's body.
    String body = null;
    for (;;) {
      if (node == null || node == stopNode) {
        break;
      }
      if (which == IN_TITLE && findInTitle || which == IN_BODY && findInBody) {
        // A negative position means the end of the target.
        if (pos < 0) {
          // The end is read per part because each part's length differs; after the first part, pos
          // is set to -1 so each later part is searched from its end.
          pos = getTargetDoc(node, which).getLength();
        }
        if (body == null) {
          body = TUtils.getAllTextOf(getTargetDoc(node, which));
          if (ignoreCase) {
            body = body.toLowerCase();
          }
        }
        // The match has to start at or before pos minus the pattern length, so it ends at or
        // before pos. For "abcab" with pattern "ab": pos 5 gives fromIndex 3 and a hit at 3; pos 3
        // gives fromIndex 1 and a hit at 0. A negative fromIndex makes lastIndexOf return -1.
        int p = body.lastIndexOf(targetPattern, pos - targetPattern.length());
        if (p >= 0) {
          return new FindResult(node, which, p);
        }
      }
      // Body moves to the same node's title; title moves to the previous node's body.
      if (which == IN_TITLE) {
        node = (TTreeNode) node.getPreviousNode();
        which = IN_BODY;
      } else {
        which = IN_TITLE;
      }
      pos = -1;
      body = null;
    }
    return null;
  }

  /**
   * Replaces every match from the current cursor to the end of the range in the current direction,
   * editing the node documents directly instead of the text components.
   */
  private void replaceAllPatterns() {
    TEditor1 ed = Tred.tred.getEditor1();
    TUndoManager1 um = ed.getUndoManager1();
    int count = 0;

    // One compound edit, so a single undo reverts every replacement; the foreground flag is turned
    // off for the loop and turned back on in the finally block.
    um.beginCompoundEdit();
    um.setForeground(false);
    TStatusBar statusBar = ed.getStatusBar();
    statusBar.showMessageImmediately(
        Tred.resources.getMessage("status.replacing"), true);
    try {
      while (findAPattern()) {
        AbstractDocument ad = getTargetDoc();
        try {
          ad.remove(pos, targetPattern.length());
          ad.insertString(pos, newPattern, null);
        } catch (BadLocationException e) {
          Tred.tred.abort("Assertion Error: Doc handling error. - " + e.toString(), true,
              ASSERTION_ERROR_EXIT);
        }
        // Forward moves past the new text, so a replacement that contains the pattern (for example
        // "a" to "aa") is not matched again. Backward keeps pos at the start of the replaced text,
        // which the next backward search already excludes.
        ++count;
        if (findsForward()) {
          pos += newPattern.length();
        }
      }
    } finally {
      um.setForeground(true);
      um.endCompoundEdit();
    }

    // The count reports how many replacements were made; zero gets the same beep and message as a
    // failed find.
    if (count > 0) {
      statusBar.showMessage(Tred.resources.getMessage(
          "status.patternReplaced", new Object[] { new Integer(count) }), true);
    } else {
      Toolkit.getDefaultToolkit().beep();
      statusBar.showMessage(
          Tred.resources.getMessage("status.patternNotFound"), true);
    }
  }

  /**
   * Makes the hit's node current first, so the title and body components show that node's
   * documents before the caret is placed in them.
   */
  private void highlightFoundPattern(boolean setFocus) {
    Tred.tred.getEditor1().getTree().setCurrentNode(node);
    JTextComponent tc = getTargetTC();
    Caret caret = tc.getCaret();
    // setDot then moveDot selects the range from pos to selEnd; selEnd is kept for the next-step
    // helpers.
    selEnd = pos + targetPattern.length();
    caret.setDot(pos);
    caret.moveDot(selEnd);

    if (setFocus) {
      tc.requestFocus();
    } else {
      // Focus stays in the replace dialog, so the same range is also painted in the selection
      // color to keep the hit visible.
      addHighlight(tc, pos, selEnd);
    }
  }

  /**
   * If the offsets are rejected, no tag is stored and removeHighlight does nothing later.
   */
  private void addHighlight(JTextComponent tc, int p0, int p1) {
    Highlighter h = tc.getHighlighter();
    DefaultHighlighter.DefaultHighlightPainter hp = new DefaultHighlighter.DefaultHighlightPainter(
        tc.getSelectionColor());
    try {
      highlightTag = h.addHighlight(p0, p1, hp);
      highlightTC = tc;
    } catch (BadLocationException e) {
      // Nothing is done here.
    }
  }

  /**
   * Does nothing when no highlight is recorded, so the dialog steps can call it before every
   * action.
   */
  private void removeHighlight() {
    if (highlightTag == null) {
      return;
    }
    highlightTC.getHighlighter().removeHighlight(highlightTag);
    highlightTag = null;
    highlightTC = null;
  }

  /**
   * Replaces the current selection (the last hit) through the text component, inside a compound
   * edit of the editor's undo manager, then selects the new text and updates selEnd to its end.
   */
  private void replaceSelection() {
    JTextComponent tc = getTargetTC();
    Caret caret = tc.getCaret();
    TUndoManager um = Tred.tred.getEditor1().getUndoManager();
    um.beginCompoundEdit();
    try {
      tc.replaceSelection(newPattern);
    } catch (Exception e) {
      Tred.tred.abort(
          "Assertion error: Replacing selection error. - " + e.toString(), true,
          ASSERTION_ERROR_EXIT);
    } finally {
      um.endCompoundEdit();
    }
    // The new selection starts at pos, so the next step works on the replacement length; for
    // example pos 4 with a three-char replacement gives selEnd 7.
    selEnd = pos + newPattern.length();
    caret.setDot(pos);
    caret.moveDot(selEnd);
  }

  private void replaceSelectionAndHighlight(boolean setFocus) {
    replaceSelection();
    JTextComponent tc = getTargetTC();
    if (setFocus) {
      tc.requestFocus();
    } else {
      addHighlight(tc, pos, selEnd);
    }
  }

  /**
   * The editor's title or body component, chosen by which; after highlightFoundPattern it shows
   * node's content.
   */
  private JTextComponent getTargetTC() {
    return which == IN_TITLE ? Tred.tred.getEditor1().getTextTitle()
        : Tred.tred.getEditor1().getTextBody();
  }

  private TNodeDoc getTargetDoc() {
    return getTargetDoc(node, which);
  }

  /**
   * Maps a node and part flag to that node's title or body document; used by both search walks and
   * by replace-all.
   */
  static TNodeDoc getTargetDoc(TTreeNode node, char which) {
    return which == IN_TITLE ? node.getTitleDocument() : node.getBodyDocument();
  }

  /**
   * Hands the typed pattern, not targetPattern, because HitList lower-cases it itself and also
   * shows the typed pattern in its title.
   */
  private void makeHitList() {
    TStatusBar sb = Tred.tred.getEditor1().getStatusBar();
    sb.showMessageImmediately(Tred.resources.getMessage("status.searching"), true);
    HitList hitList = new HitList(this, rangeTop, node, findsForward(), findBelow,
        findInTitle, findInBody, specifiedPattern, ignoreCase);
    hitList.findPatterns();
    hitList.display();
    sb.clearMessage();
  }

  /**
   * Dialog9 is built once and reused; show blocks until the dialog is hidden because it is modal.
   */
  private void replaceLoop() {
    if (dialog9 == null) {
      dialog9 = new Dialog9();
    }
    dialog9.show();
  }

  private Dialog9 dialog9;

  /**
   * Modal step-by-step replace dialog; each button works on the current hit held in the outer
   * cursor fields.
   */
  private class Dialog9 implements ActionListener, WindowListener {

    private JDialog dialog;
    private JButton bReplaceAndFindNext, bFindNext, bReplace, bReplaceAll, bClose;

    Dialog9() {
      dialog = null;
    }

    /**
     * Both replace buttons are switched back on, because a Replace done in an earlier session
     * leaves them off.
     */
    void show() {
      if (dialog == null) {
        setupDialog();
      }
      bReplaceAndFindNext.setEnabled(true);
      bReplace.setEnabled(true);
      dialog.setVisible(true);
    }

    private void setupDialog() {
      TAbstractEditor ed = Tred.tred.getEditor1();
      dialog = new JDialog(ed.getFrame(), Tred.resources
          .getMessage("_TFindActor.d009.title"), true);
      // The window close box does nothing by itself; windowClosing routes it to performClose,
      // which also clears the highlight and gives focus back.
      dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      Container content = dialog.getContentPane();
      content.setLayout(new BorderLayout());
      JPanel panel = new JPanel();
      panel.setLayout(new GridLayout(5, 1));
      bReplaceAndFindNext = new JButton(Tred.resources
          .getMessage("_TFindActor.d009.m001"));
      bReplaceAndFindNext.addActionListener(this);
      panel.add(bReplaceAndFindNext);
      bFindNext = new JButton(Tred.resources.getMessage("_TFindActor.d009.m002"));
      bFindNext.addActionListener(this);
      panel.add(bFindNext);
      bReplace = new JButton(Tred.resources.getMessage("_TFindActor.d009.m003"));
      bReplace.addActionListener(this);
      panel.add(bReplace);
      bReplaceAll = new JButton(Tred.resources.getMessage("_TFindActor.d009.m004"));
      bReplaceAll.addActionListener(this);
      panel.add(bReplaceAll);
      bClose = new JButton(Tred.resources.getMessage("_TFindActor.d009.m005"));
      bClose.addActionListener(this);
      panel.add(bClose);
      content.add(panel, BorderLayout.CENTER);

      dialog.pack();
      dialog.addWindowListener(this);
      dialog
          .setLocation(TUtils.computeLocationOnScreenRelevantTo(dialog, ed.getFrame()));
    }

    public void actionPerformed(ActionEvent e) {
      Object src = e.getSource();

      if (src == bReplaceAndFindNext) {
        performReplaceAndFindNext();
      } else if (src == bFindNext) {
        performFindNext();
      } else if (src == bReplace) {
        performReplace();
      } else if (src == bReplaceAll) {
        performReplaceAll();
      } else if (src == bClose) {
        performClose();
      }
    }

    /**
     * The highlight is removed before the text changes; after the replace, selEnd is the end of
     * the new text, so a forward search carries on after it.
     */
    private void performReplaceAndFindNext() {
      removeHighlight();
      replaceSelection();
      performFindNext();
    }

    /**
     * A miss hides the dialog and then beeps; a hit puts the cursor on it and makes replacing
     * possible again.
     */
    private void performFindNext() {
      removeHighlight();
      prepareForFindNext();
      if (!findPattern()) {
        performClose();
        onNotFound();
      } else {
        highlightFoundPattern(false);
        // Show buttons used.
        bReplaceAndFindNext.setEnabled(true);
        bReplace.setEnabled(true);
      }
    }

    /**
     * After this the selection holds the replacement, not a hit, so replacing again is blocked
     * until Find Next finds a new hit.
     */
    private void performReplace() {
      removeHighlight();
      replaceSelectionAndHighlight(false);
      // Disable those buttons not pertinent any more.
      bReplaceAndFindNext.setEnabled(false);
      bReplace.setEnabled(false);
    }

    private void performReplaceAll() {
      removeHighlight();
      dialog.setVisible(false);
      // bReplace is on only while the current hit is still unreplaced, which tells
      // prepareForReplaceAll where replace-all should start.
      prepareForReplaceAll(bReplace.isEnabled());
      replaceAllPatterns();
    }

    /**
     * Focus goes back to the component holding the last hit.
     */
    private void performClose() {
      removeHighlight();
      dialog.setVisible(false);
      getTargetTC().requestFocus();
    }

    public void windowOpened(WindowEvent arg0) {
    }

    public void windowClosing(WindowEvent arg0) {
      performClose();
    }

    public void windowClosed(WindowEvent arg0) {
    }

    public void windowActivated(WindowEvent arg0) {
    }

    public void windowDeactivated(WindowEvent arg0) {
    }

    public void windowIconified(WindowEvent arg0) {
    }

    public void windowDeiconified(WindowEvent arg0) {
    }

  }

  /**
   * Modal dialog holding the search options; its accessors are read by execute right after show
   * returns.
   */
  private class Dialog1 implements ActionListener, DocumentListener, ItemListener {
    /**
     * Values from the last submit, put back into the fields each time the dialog opens; a cancel
     * leaves them unchanged.
     */
    private String pattern = "", newPattern = "";
    private boolean ignoreCase = true;
    private boolean backward = false;
    private JDialog dialog = null;
    private JTextField tfPattern, tfNewPattern;
    private JRadioButton rbFindWithinThisNode, rbFindWithinTree;
    private JCheckBox cbFindInTitle, cbFindInBody;
    private JRadioButton rbFromTop, rbFromCaret, rbFromBottom;
    private JCheckBox cbIgnoreCase, cbBackward;
    private JButton bOk, bCancel;
    private TUtils.TAncestorComboBox comboAncestor;
    /**
     * Set to true only by the OK button, so closing the window or pressing Cancel counts as a
     * cancel.
     */
    private boolean submitted;
    private ButtonGroup bg1, bg2, bg3;
    private boolean findAll;
    private JRadioButton rbFind, rbFindAll, rbReplace, rbReplaceAll;

    Dialog1() {
    }

    /**
     * HIDE_ON_CLOSE only hides the dialog, which ends show with submitted still false.
     */
    private void setupDialog() {
      TAbstractEditor ed = Tred.tred.getEditor1();
      dialog = new JDialog(ed.getFrame(), Tred.resources
          .getMessage("_TFindActor.d001.title"), true);
      dialog.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
      Container content = dialog.getContentPane();
      content.setLayout(new BorderLayout());
      content.add(setupDialogMessage(), BorderLayout.CENTER);
      bOk = new JButton(Tred.resources.getMessage("_TFindActor.d001.m091"));
      bCancel = new JButton(Tred.resources.getMessage("_TFindActor.d001.m092"));
      submitted = false;
      bOk.addActionListener(this);
      bCancel.addActionListener(this);
      JPanel southPanel = new JPanel();
      southPanel.add(bOk);
      southPanel.add(bCancel);
      content.add(southPanel, BorderLayout.SOUTH);
    }

    /**
     * The listeners added here keep the options consistent: pattern edits and the target check
     * boxes refresh the OK button, and the range, backward and find-all controls adjust the combo
     * box and start radios.
     */
    private JPanel setupDialogMessage() {
      TEditor1 ed1 = Tred.tred.getEditor1();
      tfPattern = new JTextField(20);
      tfPattern.setBorder(new TitledBorder(Tred.resources
          .getMessage("_TFindActor.d001.m001")));
      tfNewPattern = new JTextField(20);
      tfNewPattern.setBorder(new TitledBorder(Tred.resources
          .getMessage("_TFindActor.d001.m002")));
      rbFindWithinThisNode = new JRadioButton(Tred.resources
          .getMessage("_TFindActor.d001.m011"));
      rbFindWithinTree = new JRadioButton(Tred.resources
          .getMessage("_TFindActor.d001.m012"), true);
      comboAncestor = TUtils.createAncestorComboBox(ed1.getTree().getRootNode());
      comboAncestor.setBorder(new TitledBorder(Tred.resources
          .getMessage("_TFindActor.d001.m021")));
      cbFindInTitle = new JCheckBox(Tred.resources
          .getMessage("_TFindActor.d001.m031"), true);
      cbFindInBody = new JCheckBox(Tred.resources
          .getMessage("_TFindActor.d001.m032"), true);
      rbFromTop = new JRadioButton(Tred.resources.getMessage("_TFindActor.d001.m041"));
      rbFromCaret = new JRadioButton(Tred.resources.getMessage("_TFindActor.d001.m042"));
      rbFromBottom = new JRadioButton(Tred.resources
          .getMessage("_TFindActor.d001.m043"));
      cbIgnoreCase = new JCheckBox(Tred.resources.getMessage("_TFindActor.d001.m051"));
      cbBackward = new JCheckBox(Tred.resources.getMessage("_TFindActor.d001.m052"));
      rbFind = new JRadioButton(Tred.resources.getMessage("_TFindActor.d001.m081"), true);
      rbFindAll = new JRadioButton(Tred.resources.getMessage("_TFindActor.d001.m082"));
      rbReplace = new JRadioButton(Tred.resources.getMessage("_TFindActor.d001.m083"));
      rbReplaceAll = new JRadioButton(Tred.resources
          .getMessage("_TFindActor.d001.m084"));
      bg1 = new ButtonGroup();
      bg1.add(rbFindWithinThisNode);
      bg1.add(rbFindWithinTree);
      bg2 = new ButtonGroup();
      bg2.add(rbFromTop);
      bg2.add(rbFromCaret);
      bg2.add(rbFromBottom);
      bg3 = new ButtonGroup();
      bg3.add(rbFind);
      bg3.add(rbFindAll);
      bg3.add(rbReplace);
      bg3.add(rbReplaceAll);

      tfPattern.getDocument().addDocumentListener(this);
      rbFindWithinThisNode.addItemListener(this);
      cbFindInTitle.addItemListener(this);
      cbFindInBody.addItemListener(this);
      cbBackward.addItemListener(this);
      rbFindAll.addItemListener(this);

      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

      panel.add(tfPattern);
      panel.add(tfNewPattern);

      JPanel panel1 = new JPanel();
      panel1.setLayout(new BorderLayout());
      panel1.setBorder(new EtchedBorder());
      JPanel vertPanel = new JPanel();
      vertPanel.setLayout(new BoxLayout(vertPanel, BoxLayout.Y_AXIS));

      JPanel horizPanel = new JPanel();
      horizPanel.setLayout(new BorderLayout());
      horizPanel.add(rbFindWithinThisNode, BorderLayout.WEST);
      vertPanel.add(horizPanel);

      horizPanel = new JPanel();
      horizPanel.setLayout(new BorderLayout());
      horizPanel.add(rbFindWithinTree, BorderLayout.WEST);
      vertPanel.add(horizPanel);

      horizPanel = new JPanel();
      horizPanel.add(comboAncestor);
      vertPanel.add(horizPanel);

      panel1.add(vertPanel, BorderLayout.CENTER);
      panel.add(panel1);

      JPanel panel3 = new JPanel();
      panel3.setLayout(new GridLayout(1, 2));

      JPanel target = new JPanel();
      target.setLayout(new BoxLayout(target, BoxLayout.Y_AXIS));
      target.setBorder(new EtchedBorder());
      target.add(cbFindInTitle);
      target.add(cbFindInBody);
      panel3.add(target);

      JPanel start = new JPanel();
      start.setLayout(new BoxLayout(start, BoxLayout.Y_AXIS));
      start.setBorder(new EtchedBorder());
      start.add(rbFromTop);
      start.add(rbFromCaret);
      start.add(rbFromBottom);
      panel3.add(start);

      panel.add(panel3);

      JPanel panel2 = new JPanel();
      panel2.setLayout(new BorderLayout());
      JPanel horizPanel2 = new JPanel();
      horizPanel2.setLayout(new BoxLayout(horizPanel2, BoxLayout.Y_AXIS));
      horizPanel2.add(cbIgnoreCase);
      horizPanel2.add(cbBackward);
      panel2.add(horizPanel2, BorderLayout.CENTER);
      panel.add(panel2);

      JPanel panel4 = new JPanel();
      panel4.setLayout(new BorderLayout());
      panel4.setBorder(new javax.swing.border.EtchedBorder());
      JPanel act = new JPanel();
      act.setLayout(new BoxLayout(act, BoxLayout.Y_AXIS));
      act.add(rbFind);
      act.add(rbFindAll);
      act.add(rbReplace);
      act.add(rbReplaceAll);
      panel4.add(act, BorderLayout.WEST);
      panel.add(panel4);

      return panel;
    }

    /**
     * @return -1 (cancelled); 0 (done).
     */
    int show() {
      // The widgets are built on the first call only; every call resets the options to defaults
      // for the current node and focus.
      TEditor1 ed = Tred.tred.getEditor1();
      if (dialog == null) {
        setupDialog();
      }

      TTree tree = ed.getTree();
      TTreeNode currNode = tree.getCurrentNode();
      tfPattern.setText(pattern);
      tfNewPattern.setText(newPattern);
      cbBackward.setSelected(false);
      rbFind.setSelected(true);
      // The range combo box is refilled for the current node each time, because the current node
      // may differ between calls.
      comboAncestor.resetNode(currNode);
      // A root with no children is the only node, so only "this node" can be chosen.
      if (currNode == tree.getRootNode() && currNode.isLeaf()) {
        rbFindWithinThisNode.setEnabled(true);
        rbFindWithinThisNode.setSelected(true);
        rbFindWithinTree.setEnabled(false);
        rbFindWithinTree.setSelected(false);
      } else {
        rbFindWithinThisNode.setEnabled(true);
        rbFindWithinThisNode.setSelected(false);
        rbFindWithinTree.setEnabled(true);
        rbFindWithinTree.setSelected(true);
      }
      // Caret start is offered only when a text component has focus; bottom start stays off until
      // backward is checked.
      if (ed.getFocusedTextComponent() != null) {
        rbFromTop.setSelected(false);
        rbFromTop.setEnabled(true);
        rbFromCaret.setSelected(true);
        rbFromCaret.setEnabled(true);
        rbFromBottom.setSelected(false);
        rbFromBottom.setEnabled(false);
      } else {
        rbFromTop.setSelected(true);
        rbFromTop.setEnabled(true);
        rbFromCaret.setSelected(false);
        rbFromCaret.setEnabled(false);
        rbFromBottom.setSelected(false);
        rbFromBottom.setEnabled(false);
      }
      // backward is applied after the start radios are set: checking it fires itemStateChanged,
      // which swaps the top option for the bottom one on top of the defaults just set.
      cbIgnoreCase.setSelected(ignoreCase);
      cbBackward.setSelected(backward);
      enableOkButton();
      submitted = false;

      // setVisible blocks on the modal dialog until OK or Cancel hides it; the fields are read
      // only after that.
      dialog.pack();
      dialog.setLocationRelativeTo(ed.getFrame());
      dialog.setVisible(true);

      if (!submitted) {
        return -1;
      }

      pattern = tfPattern.getText();
      newPattern = tfNewPattern.getText();
      ignoreCase = cbIgnoreCase.isSelected();
      backward = cbBackward.isSelected();
      return 0;
    }

    String getSpecifiedPattern() {
      return pattern;
    }

    String getNewPattern() {
      return newPattern;
    }

    boolean ignoresCase() {
      return ignoreCase;
    }

    boolean findsBackward() {
      return backward;
    }

    TTreeNode getTopNode() {
      return comboAncestor.getSelectedNode();
    }

    boolean findsBelow() {
      return rbFindWithinTree.isSelected();
    }

    boolean findsInTitle() {
      return cbFindInTitle.isSelected();
    }

    boolean findsInBody() {
      return cbFindInBody.isSelected();
    }

    boolean findsFromCaret() {
      return rbFromCaret.isSelected();
    }

    /**
     * The first selected action radio decides the code; -1 is returned when the dialog was not
     * submitted.
     */
    int getAction() {
      int act = -1;
      if (submitted) {
        if (rbFind.isSelected()) {
          act = FIND_ACT;
        } else if (rbFindAll.isSelected()) {
          act = FIND_ALL_ACT;
        } else if (rbReplace.isSelected()) {
          act = REPLACE_ACT;
        } else if (rbReplaceAll.isSelected()) {
          act = REPLACE_ALL_ACT;
        }
      }
      return act;
    }

    // ActionListener
    public void actionPerformed(ActionEvent e) {
      Object src = e.getSource();

      if (src == bOk) {
        dialog.setVisible(false);
        submitted = true;
      } else if (src == bCancel) {
        dialog.setVisible(false);
      }
    }

    // DocumentListener
    public void changedUpdate(DocumentEvent e) {
      textModified(e);
    }

    public void insertUpdate(DocumentEvent e) {
      textModified(e);
    }

    public void removeUpdate(DocumentEvent e) {
      textModified(e);
    }

    /**
     * Every kind of change to the pattern text re-checks whether OK may be pressed.
     */
    private void textModified(DocumentEvent e) {
      enableOkButton();
    }

    // ItemListener
    public void itemStateChanged(ItemEvent e) {
      TAbstractEditor ed = Tred.tred.getEditor1();
      Object src = e.getSource();

      // Searching only the current node leaves nothing to choose in the range combo box, so it is
      // disabled and its selection reset.
      if (src == rbFindWithinThisNode) {
        if (rbFindWithinThisNode.isSelected()) {
          comboAncestor.setEnabled(false);
          comboAncestor.resetSelection();
        } else {
          comboAncestor.setEnabled(true);
        }
      } else if (src == rbFindAll) {
        if (rbFindAll.isSelected()) {
          // Backward/caret setting does not matter.
          rbFromTop.setSelected(true);
          rbFromCaret.setEnabled(false);
          rbFromBottom.setEnabled(false);
        } else {
          // Leaving find-all restores the caret option only when a text component has focus;
          // otherwise top start is forced.
          Component focus = ed.getFocusedTextComponent();
          if (focus == null) {
            rbFromTop.setSelected(true);
            rbFromCaret.setEnabled(false);
          } else {
            rbFromCaret.setSelected(true);
            rbFromCaret.setEnabled(true);
          }
        }
      } else if (src == cbBackward) {
        // Backward swaps the top option for the bottom one; a caret choice is kept if a component
        // has focus, and otherwise bottom is forced.
        if (cbBackward.isSelected()) {
          Component focus = ed.getFocusedTextComponent();
          if (focus == null) {
            rbFromTop.setEnabled(false);
            rbFromBottom.setEnabled(true);
            rbFromBottom.setSelected(true);
          } else {
            rbFromTop.setEnabled(false);
            rbFromBottom.setEnabled(true);
            if (rbFromTop.isSelected()) {
              rbFromBottom.setSelected(true);
            }
          }
        } else {
          // Clearing backward swaps back: top is enabled, bottom disabled, and a bottom choice
          // falls back to top.
          Component focus = ed.getFocusedTextComponent();
          if (focus == null) {
            rbFromTop.setEnabled(true);
            rbFromTop.setSelected(true);
            rbFromBottom.setEnabled(false);
          } else {
            rbFromTop.setEnabled(true);
            rbFromBottom.setEnabled(false);
            if (rbFromBottom.isSelected()) {
              rbFromTop.setSelected(true);
            }
          }
          rbFindAll.setEnabled(true);
        }
      } else {
        enableOkButton();
      }
    }

    /**
     * OK needs a non-empty pattern and at least one of title or body to search.
     */
    private void enableOkButton() {
      if (tfPattern.getDocument().getLength() > 0
          && (cbFindInTitle.isSelected() || cbFindInBody.isSelected())) {
        bOk.setEnabled(true);
      } else {
        bOk.setEnabled(false);
      }
    }

  }

  /**
   * Non-modal result frame that lists every hit in the chosen range as HTML links and can run the
   * search again with the same settings.
   */
  private static class HitList extends JFrame implements ActionListener,
      HyperlinkListener, TTreeStructureListener, WindowListener {

    private TTreeNode rangeTop, startNode;
    private boolean forward, findBelow, findInTitle, findInBody;
    private String targetPattern;
    private boolean ignoreCase;
    /**
     * node, which and pos are the walk cursor; hitNode is the last node whose header line has been
     * written, so each node gets one header.
     */
    private TTreeNode node, hitNode;
    private char which;
    private int pos;
    private JEditorPane pane;
    /**
     * The HTML for the whole list, rebuilt from scratch on each findPatterns call.
     */
    private StringBuffer data;
    private JButton bFindAgain, bCloseFrame;
    private final TFindActor actor;

    /**
     * @param pattern
     *          the text to be found.
     */
    HitList(TFindActor actor, TTreeNode rangeTop, TTreeNode startNode, boolean forward,
        boolean findBelow, boolean findInTitle, boolean findInBody, String pattern,
        boolean ignoreCase) {
      this.actor = actor;
      this.rangeTop = rangeTop;
      this.startNode = startNode;
      this.forward = forward;
      this.findBelow = findBelow;
      this.findInTitle = findInTitle;
      this.findInBody = findInBody;
      this.targetPattern = (ignoreCase ? pattern.toLowerCase() : pattern);
      this.ignoreCase = ignoreCase;

      pane = new JEditorPane("text/html", "");
      pane.setEditable(false);
      pane.addHyperlinkListener(this);
      JScrollPane sp = new JScrollPane(pane);

      setTitle(Tred.resources.getMessage("_TFindActor.f001.title",
          new Object[] { pattern }));
      Container content = getContentPane();
      content.setLayout(new BorderLayout());
      content.add(sp, BorderLayout.CENTER);

      JPanel panel = new JPanel();
      bFindAgain = new JButton(Tred.resources.getMessage("_TFindActor.f001.m001"));
      bFindAgain.addActionListener(this);
      bCloseFrame = new JButton(Tred.resources.getMessage("_TFindActor.f001.m002"));
      bCloseFrame.addActionListener(this);
      panel.add(bFindAgain);
      panel.add(bCloseFrame);
      content.add(panel, BorderLayout.SOUTH);

      TEditor1 ed1 = Tred.tred.getEditor1();
      // Registered so the frame closes when the tree is rebuilt; disposeFrame removes the listener
      // again.
      ed1.getTree().addTreeStructureListener(this);
      addWindowListener(this);
    }

    void display() {
      setSize(300, 300);
      setLocation(TUtils.computeLocationOnScreenRelevantTo(this, Tred.tred.getEditor1()
          .getFrame()));
      setVisible(true);
    }

    /**
     * The tree may have changed since the last run, so the range top must still be in the tree and
     * the start node under it; otherwise the frame beeps and closes itself.
     */
    void findPatterns() {
      TTree tree = Tred.tred.getEditor1().getTree();
      if (!tree.includes(rangeTop) || !rangeTop.isNodeDescendant(startNode)) {
        Toolkit.getDefaultToolkit().beep();
        disposeFrame();
        return;
      }
      data = new StringBuffer();
      if (forward) {
        findPatternsForward();
      } else {
        findPatternsBackward();
      }
      pane.setText(data.toString());
    }

    /**
     * Lists hits from the start node's title to the end of the range; onFound moves the cursor
     * past each hit.
     */
    private void findPatternsForward() {
      node = startNode;
      hitNode = null;
      which = IN_TITLE;
      pos = 0;

      for (;;) {
        FindResult result = findForward(rangeTop, node, which, pos, findBelow,
            findInTitle, findInBody, targetPattern, ignoreCase);
        if (result == null) {
          break;
        }
        onFound(result);
      }
    }

    /**
     * The backward case still lists in forward order, from rangeTop up to and including startNode,
     * by using startNode's next node as the stop node.
     */
    private void findPatternsBackward() {
      node = rangeTop;
      hitNode = null;
      which = IN_TITLE;
      pos = 0;

      TTreeNode stopNode = (TTreeNode) startNode.getNextNode();
      for (;;) {
        FindResult result = findForward(node, stopNode, which, pos, findInTitle,
            findInBody, targetPattern, ignoreCase);
        if (result == null) {
          break;
        }
        onFound(result);
      }
    }

    /**
     * @param result
     *          result.pos is the head position of the hit text.
     */
    private void onFound(FindResult result) {
      // A new node gets a header linking to the node itself, tagged 'a'; that matches neither part
      // in hyperlinkUpdate, so activating it only selects the node.
      if (result.node != hitNode) {
        data.append("<p><b>");
        appendAnchor(data, result.node.getNodePosition().toString(), result.node, 'a',
            0, 0);
        data.append(" ");
        String title = TUtils.getAllTextOf(result.node.getTitleDocument());
        data.append(convertLine(title, result.node, IN_TITLE, 0));
        data.append("</b></p>");
        hitNode = result.node;
      }
      // A title hit shows the whole title with all its matches linked in the header, so the walk
      // jumps to the body and skips any other title matches.
      if (result.which == IN_TITLE) {
        pos = 0;
      } else {
        String body = TUtils.getAllTextOf(result.node.getBodyDocument());
        // head is the char after the last newline before the hit, or 0 when there is none, since
        // lastIndexOf returns -1. For "ab\ncxd\ne" with pattern "x" at 4: head = 2+1 = 3, tail =
        // 6, line "cxd".
        int head = body.lastIndexOf('\n', result.pos - 1) + 1;
        int tail = body.indexOf('\n', result.pos + targetPattern.length());
        if (tail < 0) {
          tail = body.length();
        }
        String line = body.substring(head, tail);
        data.append("<blockquote>");
        data.append(convertLine(line, result.node, IN_BODY, head));
        data.append("</blockquote>");
        // The next search starts at the end of this line, so a line with several hits is listed
        // once, with convertLine linking each of them.
        pos = tail;
      }
      node = result.node;
      which = IN_BODY;
    }

    /**
     * Matches are found in a lower-cased copy when case is ignored, but the text shown is taken
     * from the original line; offset turns line-relative positions into document positions for the
     * links.
     */
    private StringBuffer convertLine(String line, TTreeNode node, char which, int offset) {
      StringBuffer result = new StringBuffer();
      String cline = (ignoreCase ? line.toLowerCase() : line);
      int from = 0;
      int pos = cline.indexOf(targetPattern);
      for (; pos >= 0; pos = cline.indexOf(targetPattern, from)) {
        escapeAndAppend(result, line.substring(from, pos));
        from = pos + targetPattern.length();
        appendAnchor(result, line.substring(pos, from), node, which, offset + pos, offset
            + from);
      }
      escapeAndAppend(result, line.substring(from));
      return result;
    }

    /**
     * The link target is "id which from to" separated by spaces; hyperlinkUpdate splits it back
     * into these four tokens in the same order.
     */
    private StringBuffer appendAnchor(StringBuffer sb, String s, TTreeNode node,
        char which, int fromPos, int toPos) {
      sb.append("<a href=\"");
      sb.append(String.valueOf(node.getId()));
      sb.append(" ");
      sb.append(which);
      sb.append(" ");
      sb.append(String.valueOf(fromPos));
      sb.append(" ");
      sb.append(String.valueOf(toPos));
      sb.append("\">");
      escapeAndAppend(sb, s);
      sb.append("</a>");
      return sb;
    }

    private StringBuffer escapeAndAppend(StringBuffer sb, String s) {
      for (int i = 0; i < s.length(); i++) {
        escapeAndAppend(sb, s.charAt(i));
      }
      return sb;
    }

    /**
     * Escapes the HTML-special chars and turns newlines into line breaks, so document text is
     * shown literally in the HTML pane.
     */
    private StringBuffer escapeAndAppend(StringBuffer sb, char ch) {
      switch (ch) {
      case '\n':
        sb.append("<br>");
        break;
      case '&':
        sb.append("&amp;");
        break;
      case '<':
        sb.append("&lt;");
        break;
      case '>':
        sb.append("&gt;");
        break;
      case '"':
        sb.append("&quot;");
        break;
      default:
        sb.append(ch);
        break;
      }
      return sb;
    }

    public void actionPerformed(ActionEvent e) {
      Object src = e.getSource();

      // Find Again re-runs the whole search from the saved start, so the list reflects the current
      // text.
      if (src == bFindAgain) {
        findPatterns();
      } else if (src == bCloseFrame) {
        disposeFrame();
      }
    }

    /**
     * Only activation is handled; an anchor that fails to parse as numbers ends in abort.
     */
    public void hyperlinkUpdate(HyperlinkEvent e) {
      TEditor1 ed1 = Tred.tred.getEditor1();
      HyperlinkEvent.EventType type = e.getEventType();
      if (type == HyperlinkEvent.EventType.ACTIVATED) {
        StringTokenizer tokens = new StringTokenizer(e.getDescription());
        int nodeId = 0;
        char which = ' ';
        int from = 0, to = 0;
        try {
          nodeId = Integer.parseInt(tokens.nextToken());
          which = tokens.nextToken().charAt(0);
          from = Integer.parseInt(tokens.nextToken());
          to = Integer.parseInt(tokens.nextToken());
        } catch (NumberFormatException ee) {
          Tred.tred.abort("Assertion error: Invalid anchor desc. - " + e.getDescription(),
              true, ASSERTION_ERROR_EXIT);
        }

        // It is possible that the tree target specified does not any more exist;
        // it is caught and a beep is sound.
        TTree tree = ed1.getTree();
        // The node may have been deleted since the list was built; then it just beeps.
        TTreeNode node = tree.findNode(nodeId);
        if (node == null) {
          Toolkit.getDefaultToolkit().beep();
          return;
        }

        // At least, `node' is found; so this is safely executed.
        tree.setCurrentNode(node);
        JTextComponent tc;
        Caret caret;
        try {
          // Anchors tagged 'a' match neither case, so only the node becomes current. If the text
          // has changed and the offsets no longer fit, the exception is caught and a beep is
          // given.
          switch (which) {
          case IN_BODY:
            tc = ed1.getTextBody();
            caret = tc.getCaret();
            caret.setDot(from);
            caret.moveDot(to);
            tc.requestFocus();
            break;
          case IN_TITLE:
            tc = ed1.getTextTitle();
            caret = tc.getCaret();
            caret.setDot(from);
            caret.moveDot(to);
            tc.requestFocus();
            break;
          }
        } catch (Exception ee) {
          Toolkit.getDefaultToolkit().beep();
          return;
        }
      }
    }

    /**
     * A rebuilt tree makes every node link stale, so the frame closes.
     */
    public void treeBuiltUp() {
      disposeFrame();
    }

    public void treeStructureChanged() {
    }

    public void treeEditEnded() {
    }

    public void windowOpened(WindowEvent arg0) {
    }

    public void windowClosing(WindowEvent arg0) {
      disposeFrame();
    }

    public void windowClosed(WindowEvent arg0) {
    }

    public void windowActivated(WindowEvent arg0) {
    }

    public void windowDeactivated(WindowEvent arg0) {
    }

    public void windowIconified(WindowEvent arg0) {
    }

    public void windowDeiconified(WindowEvent arg0) {
    }

    /**
     * Removing the listener after disposal stops a closed frame from getting later tree events.
     */
    private void disposeFrame() {
      dispose();
      Tred.tred.getEditor1().getTree().removeTreeStructureListener(this);
    }

  }

  /**
   * One action per name; all of them delegate to the enclosing actor, so they share its search
   * state.
   */
  private class Act extends TAbstractAction implements FocusListener {
    private TEditor1 ed1;

    Act(String name, int type, TAbstractEditor ae) {
      super(name, type);
      ed1 = (TEditor1) ae;
      // Listens for focus on the editor, because find-next's enabled state depends on which text
      // component has focus.
      ae.addFocusListener(this);
    }

    public void fire(String command, TActionHelper helper) throws Exception {
      TFindActor.this.execute(command, helper);
    }

    public boolean isEnabled() {
      return TFindActor.this.isEnabled(name);
    }

    /**
     * The focus listener is removed before the base teardown, so a destroyed action no longer
     * touches the menu.
     */
    public void destroy() {
      ed1.removeFocusListener(this);
      super.destroy();
    }

    /**
     * Refreshes both next-match menu items whenever the editor gains focus, using the same test as
     * isEnabled.
     */
    public void focusGained(FocusEvent e) {
      TMenuManager mm = Tred.tred.getEditor1().getMenuManager();
      mm.setEnabled("find-next", TFindActor.this.isEnabled("find-next"));
      mm.setEnabled("find-next-reverse", TFindActor.this.isEnabled("find-next-reverse"));
    }

    public void focusLost(FocusEvent e) {
    }

  }

  /**
   * "find" is enabled at all times. The next-match actions need a stored non-empty pattern and a
   * focused text component: the && binds tighter than ||.
   */
  private boolean isEnabled(String name) {
    TAbstractEditor ed = Tred.tred.getEditor1();
    return (name.equals("find") || specifiedPattern.length() > 0
        && ed.getFocusedTextComponent() != null);
  }

}

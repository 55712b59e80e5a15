/*
 * Collects static helpers used across the package. They center a window on a component or on the
 * screen, read or edit a range of a Swing Document given in either order, move a caret offset past
 * an insertion or removal, and read or write plain text on the system clipboard. Others shorten
 * text to a pixel width, copy a file, and ask whether to overwrite a file. The largest part,
 * parse, is a state machine driven by characters: it turns a node's tag line into a Hashtable of
 * attributes, using the E_ codes for character classes and the S_ codes for states. Two nested
 * Swing classes complete it: a combo box listing a node's ancestors, and a modal dialog that
 * closes on one accepted key or on a button.
 */
package jp.brivator.tred;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.tree.TreeNode;

/**
 * Static utility class intended for use for only from within Tred
 * package and its plugins.  Do not call the provided methods from
 * your own code under any circumstances&#33;<p>
 */
public class TUtils implements TConsts
{
    /**
     * These labels are read from the look and feel when the class loads, so they match what
     * JOptionPane shows at that time; a later change of look and feel does not update them.
     */
    public static final String YES_BUTTON_TEXT =
            (String) UIManager.get("OptionPane.yesButtonText");
    public static final String NO_BUTTON_TEXT =
            (String) UIManager.get("OptionPane.noButtonText");
    public static final String OK_BUTTON_TEXT =
            (String) UIManager.get("OptionPane.okButtonText");
    public static final String CANCEL_BUTTON_TEXT =
            (String) UIManager.get("OptionPane.cancelButtonText");
    /**
     * Equals the value JOptionPane.showConfirmDialog returns for the yes button, so the result of
     * showFileOverwriteConfirmDialog can be compared with it.
     */
    public static final int YES_OPTION = 0;

    /////////////////////////////////////////////////////////////////

                //----------------------------------------
                // tag values.
                //----------------------------------------

    /**
     * A key name corresponding to the real tag.
     */
    public static final String TAG_KEY = "";

    /**
     * A special tag indicating that this file is for data.
     */
    public static final String DATA_TAG_VALUE = " ";

    /**
     * A tag for a data item of DATA_TAG_VALUE file.
     */
    public static final String DATA_KEY = "data";

    /**
     * A tag indicating that this file is of comment.
     */
    public static final String COMMENT_TAG_VALUE = ".";

                //----------------------------------------
                // character types in tag line.
                //----------------------------------------

    private static final int E_EOL     =  0;    /* end of line */
    /**
     * Each tag-line character maps to one of these events. Only the space character counts as
     * E_SPACE, so a tab falls under E_NORM, and the end of the string is fed in as E_EOL.
     */
    private static final int E_SPACE   =  1;    /* white space */
    private static final int E_WQUOTE  =  2;    /* " */
    private static final int E_ESC     =  3;    /* \ */
    private static final int E_PERIOD  =  4;    /* . */
    private static final int E_EQUAL   =  5;    /* = */
    private static final int E_NORM    =  6;    /* otherwise */

                //----------------------------------------
                // automaton states and state indices
                //----------------------------------------

    private static final int S_INITIAL                    =    0;

    /**
     * State codes are only compared for equality, so their spacing carries no meaning; parse loops
     * until the state becomes S_FINISHED.
     */
    private static final int S_TAG_START                  =  100;
    private static final int S_IN_TAG                     =  200;
    private static final int S_AFTER_TAG                  =  300;
    private static final int S_IN_KEY                     =  400;
    private static final int S_AFTER_KEY                  =  500;
    private static final int S_AFTER_EQUAL                =  600;
    private static final int S_IN_VALUE                   =  700;
    private static final int S_IN_VALUE_STRING            =  800;
    private static final int S_IN_VALUE_STRING_ESC        =  900;
    private static final int S_AFTER_VALUE                = 1000;
    private static final int S_IN_DATA                    = 1100;
    private static final int S_IN_COMMENT                 = 1200;

    private static final int S_FINISHED                   = 9900;

    /////////////////////////////////////////////////////////////////

    private TUtils() { }    // never instantiated

    /////////////////////////////////////////////////////////////////

    /**
     * <p><pre>
     * Computes the location of a component on the physical screen
     * so that it will appear to be located at the center of a
     * relevant component.
     * </pre>
     *
     * @param cTarget  A component being located.
     * @param cPivot   The pivot component at which center the given
     *                 component should be located.
     *                 Null can be passed to place it at the center
     *                 of the screen of physical device.
     */
    public static Point computeLocationOnScreenRelevantTo(Component cTarget,
            Component cPivot)
    {
        // Only the target's current size is used, so the target should already be laid out, for
        // example packed, before this call.
        Dimension dim = cTarget.getSize();
        return computeLocationOnScreenRelevantTo(dim, cPivot);
    }

    /**
     * <p><pre>
     * Computes the location of a component on the physical screen
     * so that it will appear to be located at the center of a
     * relevant component.
     * </pre>
     *
     * @param targetSize    Size of a component being located.
     * @param cPivot        The pivot component at which center the given
     *                      component should be located.
     *                      Null can be passed to place it at the center
     *                      of the screen of physical device.
     */
    public static Point computeLocationOnScreenRelevantTo(Dimension targetSize,
            Component cPivot)
    {
        // With no pivot, the whole screen serves as the pivot, placed at the origin.
        Dimension dScreen = Toolkit.getDefaultToolkit().getScreenSize();
        int sw = dScreen.width, sh = dScreen.height;

        int x, y, w, h;

        if (cPivot != null) {
            Point locPivot = cPivot.getLocationOnScreen();

            x = locPivot.x;
            y = locPivot.y;
            w = cPivot.getWidth();
            h = cPivot.getHeight();
        } else {
            x = y = 0;
            w = sw;
            h = sh;
        }

            //----------------------------------------
            // proposed result: center of the pivot,
            // where the top-left corner is
            // the proposed position of the
            // upper-left corner of the
            // "target" component.
            //----------------------------------------

        x += w / 2 - targetSize.width / 2;
        // Worked example with no pivot, a 1920 by 1080 screen and a 400 by 300 target: x = 960 -
        // 200 = 760 and y = 540 - 150 = 390.
        y += h / 2 - targetSize.height / 2;

            //----------------------------------------
            // validate result--make sure that it will
            // fall within the screen boundary.
            //----------------------------------------

        if (x + targetSize.width >= sw) x = sw - targetSize.width;
        // The right edge is clamped first and then the left, so a target wider than the screen
        // ends at x = 0 with its left part visible; the same holds vertically.
        if (x < 0) x = 0;
        if (y + targetSize.height >= sh) y = sh - targetSize.height;
        if (y < 0) y = 0;

            //----------------------------------------
            // return the final location
            //----------------------------------------

        return new Point(x, y);
    }

    /////////////////////////////////////////////////////////////////

    /**
     * <p><pre>
     * Returns a string of text between two points in a text area.
     * If the order of the two arguments is backward (i.e. the
     * first argument is greater than the second), the values are
     * automatically swapped around so that the result is created
     * for a region between backwardPos and forwardPos.
     * </pre>
     *
     * @param document    The object whose getText() method will
     *                    be used for extracting the text.
     * @param backwardPos  One arbitrary end of the region.
     * @param forwardPos   The other end of the selection to extract.
     * @return             The string between these positions.
     */
    public static String getSelectedText(Document document,
            int backwardPos, int forwardPos)
            throws BadLocationException
    {
        int backward, forward;

        // Ordering the ends first lets callers pass a selection made in either direction, and
        // getText then gets a start and a non-negative length.
        if (backwardPos <= forwardPos) {
            backward = backwardPos;
            forward = forwardPos;
        } else {
            backward = forwardPos;
            forward = backwardPos;
        }

        return document.getText(backward, forward - backward);
    }

    /////////////////////////////////////////////////////////////////

    /**
     * <p><pre>
     * Replaces a substring in a text area with a new string.
     * </pre>
     *
     * @param doc        Document to perform the edit.
     * @param start        Starting position of the selection.
     * @param end          End position of the selection.
     * @param delete         True to erase the string between start
     *                     and end.  False to leave the original string
     *                     intact.
     *
     *     Note: Swapping start and end will still cause the same
     *           result as passing them in the proper order.
     *
     * @param pre        String to insert at the beginning of the
     *                     selection.
     * @param post       String to insert at the end of the selection.
     */
    public static void editSelection(
                    Document doc, int start, int end,
                    boolean delete, String pre, String post)
                    throws BadLocationException
    {
        int extF, extB;                              // extent of selection

        // extF is the lower offset and extB the higher, whatever order start and end came in.
        if (start <= end) {
            extF = start;
            extB = end;
        } else {
            extF = end;
            extB = start;
        }

        if (post != null && post.length() > 0) {
            // The suffix goes in first, at the higher offset, because inserting there leaves every
            // lower offset unchanged, so extF and extB stay correct for the removal and prefix
            // steps. Example on "abcdef" with ends 1 and 3, no delete, pre "<" and post ">": this
            // step gives "abc>def" and the prefix step gives "a<bc>def"; with delete, "bc" is
            // removed in between, giving "a<>def".
            doc.insertString(extB, post, null);      // insert the post-fix
        }
        // An empty range, or delete set to false, removes nothing; since the removal sits between
        // the two insertions, it never touches the suffix, which now starts at extB.
        if (extF < extB && delete) {
            doc.remove(extF, extB - extF);           // erase associated text
        }
        if (pre != null && pre.length() > 0) {
            doc.insertString(extF, pre, null);       // insert the prefix
        }
    }

    /////////////////////////////////////////////////////////////////

    /**
     * Returns the whole text in a document.
     */
    public static String getAllTextOf(Document doc) {
        try {
            // A failure to read the full range becomes a null result rather than an exception.
            return doc.getText(0, doc.getLength());
        } catch (BadLocationException ble) {
            return null;
        }
    }

    /////////////////////////////////////////////////////////////////

    /**
     * Returns all of the text currently being held by the AWT
     * delegate clipboard object.  This method may return a null
     * reference if the clipboard holds no text.
     */
    public static String getStringContentFromClipboard() {
        Clipboard clipboard =
            Toolkit.getDefaultToolkit().getSystemClipboard();

        // trans is null when the clipboard is empty. Contents that are not text make
        // getTransferData throw; that exception is swallowed, so buf stays null.
        Transferable trans = clipboard.getContents(null);
        if (trans == null) return null;

        String buf = null;
        try {
            buf = (String) trans.getTransferData(
                                   DataFlavor.stringFlavor);
        } catch (Exception exc) { }

        return buf;
    }

    /////////////////////////////////////////////////////////////////

    /**
     * Sets a given text to the AWT delegate clipboard object.
     */
    public static void setStringContentToClipboard(String buf) {
        Transferable trans = new StringSelection(buf);
        Clipboard clipboard =
            Toolkit.getDefaultToolkit().getSystemClipboard();

        // StringSelection is itself a ClipboardOwner, so the same object serves as both contents
        // and owner.
        clipboard.setContents(trans, (ClipboardOwner) trans);
    }

    /////////////////////////////////////////////////////////////////

    /**
     * Writes a given text to the file, replacing its contents; the file is closed even when the
     * write fails.
     */
    public static void setStringContentToFile(String buf, File file) throws IOException {
        Writer writer = new TBufferedWriter(new FileWriter(file));
        try {
            writer.write(buf);
        } finally {
            writer.close();
        }
    }

    /////////////////////////////////////////////////////////////////

    /**
     * Computes the new position after a bufferful of text is inserted
     * at a specified location.  That is, if an offset is at a location
     * before the insert position, it remains intact; otherwise, it is
     * incremented by the size (in characters) of the insertion.
     *
     * @param pos        Caret position before insertion.
     * @param at         Position in the text area where text
     *                     should be inserted.
     * @param size       The number of charactters to insert.
     * @return           Caret position after the insertion
     *                     without altering pos but considering offset.
     */
    static int computePositionAfterInsert(int pos, int at, int size) {
        // An offset equal to the insertion point moves with the text: pos 5, at 5, size 3 gives 8,
        // while pos 4 stays 4.
        return (pos < at ? pos : pos + size);
    }

    /////////////////////////////////////////////////////////////////

    /**
     * Computes the new position (i.e. offset) after text is removed
     * from the specified offset.
     *
     * @param pos        Caret position before removal.
     * @param at         Position in the text area where text
     *                     should be removed.
     * @param size       The number of charactters to remove.
     * @return           Caret position after the deletion
     *                     without altering pos but considering offset.
     */
    static int computePositionAfterRemove(int pos, int at, int size) {
        // Three cases for at 4 and size 3: pos 4 or less is unchanged; pos 5 to 7 lies inside or
        // at the end of the removed span and collapses to 4; pos 10 shifts to 7.
        if (pos <= at) return pos;
        if (pos <= at + size) return at;    // within a deleted region
        return pos - size;
    }

    /////////////////////////////////////////////////////////////////
    // service method(s) for other classes.
    /////////////////////////////////////////////////////////////////

    /**
     * Creates a thumbnail keyword for this line.  The paragraph
     * is normally the entire contents of a text node in an
     * editor tree.
     */
    static StringBuffer createThumbnailOfText(
            String text, FontMetrics fm, int maxWidth)
    {
        // Starts from a fresh buffer, whereas the other overload appends to a buffer the caller
        // supplies.
        return createThumbnailOfText(text, new StringBuffer(), fm, maxWidth);
    }

    /////////////////////////////////////////////////////////////////

    /**
     * Creates a thumbnail keyword for this line.  The paragraph
     * is normally the entire contents of a text node in an
     * editor tree.
     */
    static StringBuffer createThumbnailOfText(String text,
            StringBuffer buf, FontMetrics fm, int maxWidth)
    {
        // isKey is true at the start and right after a whitespace was written, so leading
        // whitespace is dropped and each run of whitespace becomes one space. Example: "  a",
        // newline, tab, "b" gives "a b".
        boolean isKey = true;
        int w = 0;
        int size = text.length();

        for (int i = 0; i < size; i++) {
            char ch = text.charAt(i);
            if (Character.isWhitespace(ch)) {
                if (isKey) continue;

                ch = ' ';
                isKey = true;
            } else {
                isKey = false;
            }
            buf.append(ch);
            // Width is summed per appended character from the font metrics, so output stops at the
            // first character that brings the total to maxWidth or beyond; it can exceed maxWidth
            // by that character plus the ellipsis.
            w += fm.charWidth(ch);

            // A maxWidth of zero or less means no limit, so the whole collapsed text is returned.
            if (maxWidth > 0 && w >= maxWidth) {
                // The ellipsis is added only when input characters remain, even if all of them are
                // whitespace.
                if (i < size - 1) {
                    buf.append("...");
                }
                break;
            }
        }
        return buf;
    }

    /////////////////////////////////////////////////////////////////

    /**
     * <p><pre>
     * Parses a tag line of a node.  Acceptable tag line format
     * follows this one (where Space means white space and italics
     * field value to be determined by actual data).<p>
     *
     *     .tag Space key=value Space key="value" ...
     * </pre>
     *
     * @param tagLine   A tag line that defines a set of attribute/value
     *                  pairs in a tree node.
     * @return          A dictionary of attributes from the tag line.
     *                  The hashtable holds string objects.<p>
     * @exception TInternalizationException
     *                  Tag line is found to have an error.
     */
    static Hashtable parse(String tagLine)
        throws TInternalizationException
    {
        // Holds the tag under TAG_KEY, each key=value pair under its key, and for data lines the
        // body under DATA_KEY; a repeated key replaces the earlier value.
        Hashtable attributes = new Hashtable(10);

                //----------------------------------------
                // miscellaneous variables.
                //----------------------------------------

        StringBuffer buf = null;   // text being accumulated
        // buf collects the text of the current tag, key, value or data, and key holds the last key
        // read until its value is stored.
        int state = S_INITIAL;     // initial state
        String key = null;
        int pos = 0;

                //----------------------------------------
                // process all characters from the index position
                // of the line.
                //----------------------------------------

        do {
            char ch;
            try {
                // Reading past the end yields a newline, so every line ends with an E_EOL event; a
                // real newline inside the string also ends parsing, and everything after it is
                // ignored.
                ch = tagLine.charAt(pos);
            } catch (IndexOutOfBoundsException exc) {
                ch = '\n';    // end of everything
            }

            int event;                      // event being passed in

            switch (ch) {
            case '"':
                event = E_WQUOTE;
                break;

            case '\\':
                event = E_ESC;
                break;

            case ' ':
                event = E_SPACE;
                break;

            case '.':
                event = E_PERIOD;
                break;

            case '=':
                event = E_EQUAL;
                break;

            case '\n':
                event = E_EOL;
                break;

            default:
                event = E_NORM;
            }

            switch (state) {
            // The first character decides the kind of line: a period starts a tag, anything else
            // makes the whole line data, and an empty line gives data with an empty body.
            case S_INITIAL:
                switch (event) {
                case E_EOL:
                    attributes.put(TAG_KEY, DATA_TAG_VALUE);
                    attributes.put(DATA_KEY, "");
                    state = S_FINISHED;
                    break;

                case E_SPACE:
                    attributes.put(TAG_KEY, DATA_TAG_VALUE);
                    // For data lines the first character is kept, so a line that starts with
                    // spaces keeps them in its data.
                    buf = new StringBuffer();
                    buf.append(ch);
                    state = S_IN_DATA;
                    break;

                case E_WQUOTE:
                case E_ESC:
                case E_EQUAL:
                case E_NORM:    // other than white space or punctuation
                    attributes.put(TAG_KEY, DATA_TAG_VALUE);
                    buf = new StringBuffer();
                    buf.append(ch);
                    state = S_IN_DATA;
                    break;

                case E_PERIOD:    // .
                    // The period itself is not stored; buf collects only the tag name that follows
                    // it.
                    buf = new StringBuffer();
                    state = S_TAG_START;
                    break;
                }
                break;

            case S_TAG_START:
                switch (event) {
                case E_EOL:
                case E_WQUOTE:
                case E_ESC:
                case E_EQUAL:
                default:
                    throw new TInternalizationException
                            (Tred.resources.getMessage
                                          ("_TUtils.m101", new Object[] { tagLine }));

                // A period followed by a space makes a data line whose body starts after that
                // space, so ". abc" gives the data "abc".
                case E_SPACE:
                    attributes.put(TAG_KEY, DATA_TAG_VALUE);
                    buf = new StringBuffer();
                    state = S_IN_DATA;
                    break;

                case E_PERIOD:    // .
                    // Two leading periods mark a comment, and S_IN_COMMENT skips the rest of the
                    // line whatever it holds.
                    attributes.put(TAG_KEY, COMMENT_TAG_VALUE);
                    state = S_IN_COMMENT;
                    break;

                case E_NORM:    // other than white space or punctuation
                    buf.append(ch);
                    state = S_IN_TAG;
                    break;
                }
                break;

            // Example: the line .sec id=a1 title="say \"hi\"" yields the tag sec, id a1, and title
            // say "hi"; the tag is stored at the first space, and each pair when its value ends.
            case S_IN_TAG:
                switch (event) {
                case E_WQUOTE:
                case E_ESC:
                case E_PERIOD:
                default:
                    throw new TInternalizationException
                            (Tred.resources.getMessage
                                          ("_TUtils.m102", new Object[] { tagLine }));

                case E_EOL:
                    // A tag with no pairs ends here, and the result holds only the tag.
                    attributes.put(TAG_KEY, buf.toString());
                    state = S_FINISHED;
                    break;

                case E_SPACE:
                    attributes.put(TAG_KEY, buf.toString());
                    state = S_AFTER_TAG;
                    break;

                case E_EQUAL:
                    attributes.put(TAG_KEY, buf.toString());
                    state = S_AFTER_EQUAL;
                    break;

                case E_NORM:    // other than white space or punctuation
                    buf.append(ch);
                    break;
                }
                break;

            // Extra spaces between pairs match no case and leave the state unchanged, so they are
            // skipped.
            case S_AFTER_TAG:
                switch (event) {
                case E_WQUOTE:
                case E_ESC:
                case E_PERIOD:
                case E_EQUAL:
                    throw new TInternalizationException
                            (Tred.resources.getMessage
                                          ("_TUtils.m102", new Object[] { tagLine }));

                case E_EOL:
                    state = S_FINISHED;
                    break;

                case E_NORM:    // other than white space or punctuation
                    buf = new StringBuffer();
                    buf.append(ch);
                    state = S_IN_KEY;
                    break;
                }
                break;

            case S_IN_KEY:
                switch (event) {
                case E_EOL:
                case E_WQUOTE:
                case E_ESC:
                case E_PERIOD:
                    throw new TInternalizationException
                            (Tred.resources.getMessage
                                          ("_TUtils.m102", new Object[] { tagLine }));

                // Spaces are allowed around the equals sign, because S_AFTER_KEY and S_AFTER_EQUAL
                // both ignore further spaces.
                case E_SPACE:
                    key = buf.toString();
                    state = S_AFTER_KEY;
                    break;

                case E_EQUAL:
                    key = buf.toString();
                    state = S_AFTER_EQUAL;
                    break;

                case E_NORM:    // other than white space or punctuation
                    buf.append(ch);
                    break;
                }
                break;

            case S_AFTER_KEY:
                switch (event) {
                case E_EOL:
                case E_WQUOTE:
                case E_ESC:
                case E_PERIOD:
                case E_NORM:
                    throw new TInternalizationException
                            (Tred.resources.getMessage
                                          ("_TUtils.m103", new Object[] { tagLine }));

                case E_EQUAL:
                    state = S_AFTER_EQUAL;
                    break;
                }
                break;

            case S_AFTER_EQUAL:
                switch (event) {
                case E_EOL:
                case E_ESC:
                case E_PERIOD:
                case E_EQUAL:
                    throw new TInternalizationException
                            (Tred.resources.getMessage
                                          ("_TUtils.m104", new Object[] { tagLine }));

                case E_WQUOTE:
                    // The opening quote is not kept; buf starts empty, so the value holds only
                    // what lies between the quotes.
                    buf = new StringBuffer();
                    state = S_IN_VALUE_STRING;
                    break;

                case E_NORM:    // other than white space or punctuation
                    buf = new StringBuffer();
                    buf.append(ch);
                    state = S_IN_VALUE;
                    break;
                }
                break;

            // An unquoted value runs to the next space or the end of the line, and it may contain
            // periods but not a quote, backslash or equals sign.
            case S_IN_VALUE:
                switch (event) {
                case E_WQUOTE:
                case E_ESC:
                case E_EQUAL:
                    throw new TInternalizationException
                            (Tred.resources.getMessage
                                          ("_TUtils.m102", new Object[] { tagLine }));

                case E_EOL:
                    attributes.put(key, buf.toString());
                    state = S_FINISHED;
                    break;

                case E_SPACE:
                    attributes.put(key, buf.toString());
                    state = S_AFTER_TAG;
                    break;

                case E_PERIOD:
                case E_NORM:    // other than white space or punctuation
                    buf.append(ch);
                    break;
                }
                break;

            // Inside quotes, spaces, periods and equals signs are taken literally, and the quote
            // must be closed before the line ends.
            case S_IN_VALUE_STRING:
                switch (event) {
                case E_EOL:
                    throw new TInternalizationException
                            (Tred.resources.getMessage
                                          ("_TUtils.m105", new Object[] { tagLine }));

                case E_SPACE:
                case E_PERIOD:
                case E_EQUAL:
                case E_NORM:
                    buf.append(ch);
                    break;

                case E_WQUOTE:
                    attributes.put(key, buf.toString());
                    state = S_AFTER_VALUE;
                    break;

                case E_ESC:
                    state = S_IN_VALUE_STRING_ESC;
                    break;
                }
                break;

            // Only a quote or a backslash may follow a backslash, and either one is stored as
            // itself.
            case S_IN_VALUE_STRING_ESC:
                switch (event) {
                case E_EOL:
                case E_SPACE:
                case E_PERIOD:
                case E_EQUAL:
                case E_NORM:
                    throw new TInternalizationException
                            (Tred.resources.getMessage
                                          ("_TUtils.m106", new Object[] { tagLine }));

                case E_WQUOTE:
                case E_ESC:
                    buf.append(ch);
                    state = S_IN_VALUE_STRING;
                    break;
                }
                break;

            // After a closing quote only a space or the end of the line may follow, so "a"b is
            // rejected.
            case S_AFTER_VALUE:
                switch (event) {
                case E_EOL:
                    state = S_FINISHED;
                    break;

                case E_SPACE:
                    state = S_AFTER_TAG;
                    break;

                case E_WQUOTE:
                case E_ESC:
                case E_PERIOD:
                case E_EQUAL:
                case E_NORM:
                    throw new TInternalizationException
                            (Tred.resources.getMessage
                                          ("_TUtils.m107", new Object[] { tagLine }));
                }
                break;

            // Every character up to the end of the line is data, quotes and backslashes included.
            case S_IN_DATA:
                switch (event) {
                case E_EOL:
                    attributes.put(DATA_KEY, buf.toString());
                    state = S_FINISHED;
                    break;

                case E_SPACE:
                case E_WQUOTE:
                case E_ESC:
                case E_PERIOD:
                case E_EQUAL:
                case E_NORM:
                    buf.append(ch);
                    break;
                }
                break;

            case S_IN_COMMENT:
                switch (event) {
                case E_EOL:
                    state = S_FINISHED;
                    break;
                }
                break;

            }

            // pos also advances past the end of the string. Every state either finishes or throws
            // on the repeated E_EOL events there, so the loop always stops.
            pos++;
        } while (state != S_FINISHED);

        return attributes;
    }

    /////////////////////////////////////////////////////////////////

    /**
     * <p><pre>
     * Copies the content of a file to a destination file.
     * All disk I/O errors are signalled by IOExceptions.
     * </pre>
     *
     * @param fSrc  An existing file to copy.
     * @param fDst  A file where the output should be written.
     */
    static void copyFileContent(File fSrc, File fDst)
        throws IOException
    {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        IOException exc0 = null;
        // Copies in 4096-byte chunks; read returns the number of bytes actually filled, and write
        // copies exactly that many.
        int bufSize = 4096;

        try {
            bis = new BufferedInputStream(new FileInputStream(fSrc));
            // If the output file cannot be opened, bos stays null and only the input stream is
            // closed in finally.
            bos = new BufferedOutputStream(new FileOutputStream(fDst));

            byte[] buf = new byte[bufSize];

            for (;;) {
                int nr = bis.read(buf);
                if (nr < 0) break;      // done--return normally

                bos.write(buf, 0, nr);
            }
            // flush pushes buffered bytes to the file before closing, so a write failure surfaces
            // inside the try.
            bos.flush();                // commit
        } catch (IOException exc) {
            // The first I/O failure is kept and rethrown after both streams are closed. A failure
            // while closing is kept only if nothing failed earlier, so the earliest cause is the
            // one reported.
            exc0 = exc;                 // record the IO problem
        } finally {
            try { if (bis != null) bis.close(); }
            catch (IOException exc) {
                if (exc0 == null) exc0 = exc;
            }
            try { if (bos != null) bos.close(); }
            catch (IOException exc) {
                if (exc0 == null) exc0 = exc;
            }
            if (exc0 != null) throw exc0;    // raise delayed exception if any
        }
    }

    /////////////////////////////////////////////////////////////////

    public static int showFileOverwriteConfirmDialog(
            File f, Component cParent, String title)
    {
        // Returns the JOptionPane result: YES_OPTION for yes, NO_OPTION for no, or CLOSED_OPTION
        // if the dialog is dismissed.
        String es = Tred.resources.getMessage("_TUtils.m002",
                new Object[] { f.getName() });

        return JOptionPane.showConfirmDialog(
                        cParent, es, title,
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
    }

    /////////////////////////////////////////////////////////////////

    public static TAncestorComboBox createAncestorComboBox(TTreeNode node) {
        return new TUtils.TAncestorComboBox(node);
    }

    /**
     * Combo box listing every node on the path from the root down to a given node, one item per
     * ancestor, with the node itself selected by default.
     */
    public static class TAncestorComboBox extends JComboBox {

                //----------------------------------------

        private TTreeNode[] ancestors;

                //----------------------------------------

        TAncestorComboBox(TTreeNode node) {
            setNode(node);
        }

                //----------------------------------------

        private void setNode(TTreeNode node) {
            // getPath runs from the root to the node, so item i and ancestors[i] refer to the same
            // node and the last item is the node itself.
            TreeNode[] ans = node.getPath();

            ancestors = new TTreeNode[ans.length];

            for (int i = 0; i < ans.length; i++) {
                TTreeNode anc = (TTreeNode) ans[i];

                ancestors[i] = anc;

                String mess = Tred.resources.getMessage(
                                     "_TUtils.m001",
                                     new Object[] { anc.getNodePosition(), anc });
                addItem(mess);
            }
            resetSelection();
        }

                //----------------------------------------

        public void resetNode(TTreeNode node) {
            // Items are cleared before rebuilding so that the item list keeps the same length and
            // order as the new ancestors array.
            removeAllItems();
            setNode(node);
        }

                //----------------------------------------

        public TTreeNode getSelectedNode() {
            int index = getSelectedIndex();
            // An index of -1 means nothing is selected and yields null.
            return index >= 0 ? ancestors[index] : null;
        }

                //----------------------------------------

        public void resetSelection() {
            // Selects the last entry, which is the node the box was built for.
            setSelectedIndex(ancestors.length - 1);
        }
    }

    /////////////////////////////////////////////////////////////////

    public static TSingleCharSelectionDialog createSingleCharSelectionDialog(
            JFrame owner, String title, JComponent content,
            String acceptableChars, char ifOk, char ifCancel)
    {
        // Puts the caller's content in the center with OK and Cancel buttons below; the dialog is
        // sized and centered each time it is shown.
        Container panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(content, BorderLayout.CENTER);

        Container btPanel = new JPanel();

        JButton bOk = new JButton(OK_BUTTON_TEXT);
        JButton bCancel = new JButton(CANCEL_BUTTON_TEXT);

        btPanel.add(bOk);
        btPanel.add(bCancel);
        panel.add(btPanel, BorderLayout.SOUTH);

        // The same button objects go to the dialog, so actionPerformed can tell them apart by
        // identity.
        TUtils.TSingleCharSelectionDialog dialog =
              new TUtils.TSingleCharSelectionDialog(
              owner, title, bOk, bCancel,
              acceptableChars, ifOk, ifCancel);

        dialog.getContentPane().add(panel);

        return dialog;
    }

    /////////////////////////////////////////////////////////////////

    public static class TSingleCharSelectionDialog
            extends JDialog
            implements WindowListener, ActionListener, KeyListener
    {
                //----------------------------------------

        private JFrame owner;

        private JButton bOk;
        private JButton bCancel;

        private String acceptables;
        /**
         * submitted is the result for OK, and canceled the result for Cancel, Escape or closing;
         * typed holds the outcome that getTypedChar returns.
         */
        private char submitted;
        private char canceled;

        private char typed;

                //----------------------------------------

        TSingleCharSelectionDialog(JFrame f, String t,
                JButton bOk, JButton bCancel,
                String acceptableChars, char ifOk, char ifCancel)
        {
            // The dialog is modal, so a caller's setVisible(true) blocks until a handler below
            // hides it; the caller can then read the outcome through getTypedChar.
            super(f, t, true);

            owner = f;
            this.bOk = bOk;
            this.bCancel = bCancel;

            acceptables = acceptableChars;
            submitted = ifOk;
            canceled = ifCancel;
            // Starting from the cancel value means that any way of closing that sets nothing else,
            // such as the window's close box, counts as cancel.
            typed = ifCancel;    // the default

            addWindowListener(this);
            addKeyListener(this);

            this.bOk.addActionListener(this);
            this.bCancel.addActionListener(this);
        }

                //----------------------------------------
        // override Component method(s).
                //----------------------------------------

        public void setVisible(boolean show) {
            if (show) {
                // Packs and recenters on the owner at every showing, so changes made to the
                // content since the last showing get laid out.
                pack();
                setLocationRelativeTo(owner);
                // Each showing starts from cancel again, so an earlier OK is not reported.
                typed = canceled;
            }
            super.setVisible(show);
        }

                //----------------------------------------

        public char getTypedChar() {
            return typed;
        }

                //----------------------------------------
        // implement WindowListener
                //----------------------------------------

        public void windowActivated(WindowEvent we) { }
        public void windowDeactivated(WindowEvent we) { }
        public void windowOpened(WindowEvent we) { }

                //----------------------------------------

        public void windowClosing(WindowEvent e) { }

                //----------------------------------------

        public void windowClosed(WindowEvent e) { }
        public void windowIconified(WindowEvent e) { }
        public void windowDeiconified(WindowEvent e) { }

                //----------------------------------------
        // implement ActionListener
                //----------------------------------------

        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();

            // Cancel hides the dialog without touching typed, so typed keeps the cancel value set
            // when the dialog was shown.
            if (src == bOk) {
                setVisible(false);
                typed = submitted;
            }
            else if (src == bCancel) {
                setVisible(false);
            }
        }

                //----------------------------------------
        // implement KeyListener
                //----------------------------------------

        public void keyPressed(KeyEvent ke) { }

                //----------------------------------------

        public void keyReleased(KeyEvent ke) { }

                //----------------------------------------

        public void keyTyped(KeyEvent ke) {
            char ch = ke.getKeyChar();

            // Any character in acceptableChars closes the dialog and becomes the result; this
            // check runs first, so an Escape listed there is returned as a choice, not treated as
            // cancel.
            if (acceptables.indexOf(ch) >= 0) {
                setVisible(false);
                typed = ch;
            }
            else if (ch == (char) 27) {    // escape
                // Any character that passes neither test is ignored, and the dialog stays open.
                setVisible(false);
                // leave typed as canceled
            }
        }

                //----------------------------------------
    }
}

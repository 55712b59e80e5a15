/*
 * Writes a tree node, or a node together with its subtree, as plain text to the clipboard or to a
 * file. Each public entry point picks a Writer and calls formatTree or formatNode. Those first run
 * showDialog, which copies the user's choices into instance fields only on OK. They then call
 * formatTheNode for each node, which reads those fields directly and through formatChapter.
 * Cancelling throws TCancelException before helper.started() is called and before anything is
 * written.
 */
package jp.brivator.tred.plugins;

import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import jp.brivator.tred.TNodePosition;
import jp.brivator.tred.TStringSplitter;
import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.TUtils;
import jp.brivator.tred.Tred;

/**
 * A built-in implementation of the text formatting.
 *
 */
public class TSimpleFormatter implements TFormatter {

    /**
     * Lazily created shared instance; its settings fields hold whatever the most recently accepted
     * dialog stored.
     */
    private static TSimpleFormatter theFormatter = null;

    public static TSimpleFormatter getInstance() {
        if (theFormatter == null) {
            theFormatter = new TSimpleFormatter();
        }
        return theFormatter;
    }

    public void formatTreeToClipboard(TTreeNode theNode, Locale locale,
            TPluginHelper helper) throws IOException, TCancelException {
        // Formats into memory first, so the clipboard receives the complete text in one call.
        Writer writer = new StringWriter();
        formatTree(theNode, writer, locale, helper);
        writer.close();
        TUtils.setStringContentToClipboard(writer.toString());
    }
    public void formatNodeToClipboard(TTreeNode theNode, Locale locale,
            TPluginHelper helper) throws IOException, TCancelException {
        Writer writer = new StringWriter();
        formatNode(theNode, writer, locale, helper);
        writer.close();
        TUtils.setStringContentToClipboard(writer.toString());
    }
    public void formatTreeToFile(TTreeNode theNode, File file, Locale locale,
                TPluginHelper helper) throws IOException, TCancelException {
        StringWriter text = new StringWriter();
        formatTree(theNode, text, locale, helper);
        TUtils.setStringContentToFile(text.toString(), file);
    }
    public void formatNodeToFile(TTreeNode theNode, File file, Locale locale,
                TPluginHelper helper) throws IOException, TCancelException {
        StringWriter text = new StringWriter();
        formatNode(theNode, text, locale, helper);
        TUtils.setStringContentToFile(text.toString(), file);
    }

    private void formatTree(TTreeNode theNode, Writer writer, Locale locale,
            TPluginHelper helper) throws IOException, TCancelException {
        // Stored in a field because showDialog takes the dialog's parent frame from it.
        this.helper = helper;
        int result = showDialog(theNode, true);
        // Repaints the frame so the area under the just-closed dialog is redrawn before formatting
        // starts.
        helper.getFrame().repaint();
        if (result != JOptionPane.OK_OPTION) {
            throw new TCancelException();
        }
        helper.started();
        formatTheNode(theNode, writer, helper);
        // Follows getNextNode from theNode and stops at the first node that is no longer its
        // descendant, so only the subtree is written. lineFeed2 goes between consecutive nodes,
        // never before the first or after the last.
        TTreeNode next = (TTreeNode) theNode.getNextNode();
        while (next != null && theNode.isNodeDescendant(next)) {
            writer.write(lineFeed2);
            formatTheNode(next, writer, helper);
            next = (TTreeNode) next.getNextNode();
        }
    }

    private void formatNode(TTreeNode theNode, Writer writer, Locale locale,
            TPluginHelper helper) throws IOException, TCancelException {
        this.helper = helper;
        // Passing false hides the between-nodes line-feed panel, since one node never uses it;
        // lineFeed2 still gets set, from its default of zero.
        int result = showDialog(theNode, false);
        helper.getFrame().repaint();
        if (result != JOptionPane.OK_OPTION) {
            throw new TCancelException();
        }
        helper.started();
        formatTheNode(theNode, writer, helper);
    }

    /**
     * Builds the options panel and shows it as a modal OK/Cancel dialog. Only on OK are the
     * choices copied into the settings fields; on cancel or close the raw JOptionPane result is
     * returned and the fields keep their earlier values.
     */
    private int showDialog(TTreeNode theNode, boolean wholeTree) {
        JPanel dialogPanel = new JPanel();
        dialogPanel.setLayout(new BoxLayout(dialogPanel, BoxLayout.Y_AXIS));

        JPanel ancestorPanel = new JPanel();
        ancestorPanel.setBorder(new TitledBorder(Tred.resources.getMessage("_TSimpleFormatter.d001.m008")));
        // The ancestor picked here sets rootLevel, which controls how many leading position
        // elements formatChapter removes.
        TUtils.TAncestorComboBox ancestorBox = TUtils.createAncestorComboBox(theNode);
        ancestorPanel.add(ancestorBox);
        dialogPanel.add(ancestorPanel);

        JPanel chapterFormatPanel = new JPanel(new GridLayout(2, 1));
        chapterFormatPanel.setBorder(new TitledBorder(Tred.resources.getMessage("_TSimpleFormatter.d001.m001")));
        JComboBox chapterFormatBox = new JComboBox(chapterFormatSel);
        // Index 1 preselects the 1.2.3 style; combo indices map straight onto the cases in
        // formatChapter.
        chapterFormatBox.setSelectedIndex(1);
        chapterFormatBox.setBorder(
            new TitledBorder(Tred.resources.getMessage("_TSimpleFormatter.d001.m002")));
        chapterFormatPanel.add(chapterFormatBox);
        JTextField chapterPrefixField = new JTextField(20);
        chapterPrefixField.setBorder(
            new TitledBorder(Tred.resources.getMessage("_TSimpleFormatter.d001.m003")));
        chapterFormatPanel.add(chapterPrefixField);
        dialogPanel.add(chapterFormatPanel);

        JPanel lineFeedPanel1 = new JPanel();
        lineFeedPanel1.setBorder(new TitledBorder(Tred.resources.getMessage("_TSimpleFormatter.d001.m004")));
        ButtonGroup lineFeedButtons1 = new ButtonGroup();
        JRadioButton lineFeed1None = new JRadioButton("0");
        JRadioButton lineFeed1One = new JRadioButton("1", true);
        JRadioButton lineFeed1Two = new JRadioButton("2");
        JRadioButton lineFeed1Three = new JRadioButton("3");
        lineFeedButtons1.add(lineFeed1None);
        lineFeedButtons1.add(lineFeed1One);
        lineFeedButtons1.add(lineFeed1Two);
        lineFeedButtons1.add(lineFeed1Three);
        lineFeedPanel1.add(lineFeed1None);
        lineFeedPanel1.add(lineFeed1One);
        lineFeedPanel1.add(lineFeed1Two);
        lineFeedPanel1.add(lineFeed1Three);
        dialogPanel.add(lineFeedPanel1);

        JPanel lineFeedPanel2 = new JPanel();
        lineFeedPanel2.setBorder(new TitledBorder(Tred.resources.getMessage("_TSimpleFormatter.d001.m005")));
        ButtonGroup lineFeedButtons2 = new ButtonGroup();
        // For a whole tree the default gap between nodes is two line feeds; for a single node it
        // is none, and this panel is not added.
        JRadioButton lineFeed2None = new JRadioButton("0", !wholeTree);
        JRadioButton lineFeed2One = new JRadioButton("1");
        JRadioButton lineFeed2Two = new JRadioButton("2", wholeTree);
        JRadioButton lineFeed2Three = new JRadioButton("3");
        lineFeedButtons2.add(lineFeed2None);
        lineFeedButtons2.add(lineFeed2One);
        lineFeedButtons2.add(lineFeed2Two);
        lineFeedButtons2.add(lineFeed2Three);
        lineFeedPanel2.add(lineFeed2None);
        lineFeedPanel2.add(lineFeed2One);
        lineFeedPanel2.add(lineFeed2Two);
        lineFeedPanel2.add(lineFeed2Three);
        if (wholeTree) {
            dialogPanel.add(lineFeedPanel2);
        }

        JPanel leadingSpacePanel = new JPanel();
        leadingSpacePanel.setBorder(new TitledBorder(Tred.resources.getMessage("_TSimpleFormatter.d001.m006")));
        JComboBox leadingSpaceBox = new JComboBox(leadingSpaceSel);
        // Index 2 preselects leadingSpaces[2], two ASCII spaces; the combo entries must stay
        // parallel to leadingSpaces.
        leadingSpaceBox.setSelectedIndex(2);
        leadingSpacePanel.add(leadingSpaceBox);
        dialogPanel.add(leadingSpacePanel);

        JTextField commentStartField = new JTextField(20);
        commentStartField.setBorder(new TitledBorder(Tred.resources.getMessage("_TSimpleFormatter.d001.m007")));
        dialogPanel.add(commentStartField);

        int result = JOptionPane.showConfirmDialog(helper.getFrame(),
            dialogPanel, "Simple",
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (result != JOptionPane.OK_OPTION) {
            return result;
        }

        // rootLevel is the count of leading elements stripped from each node position; choosing an
        // ancestor at level 2 drops two.
        rootLevel = ancestorBox.getSelectedNode().getLevel();
        chapterFormat = chapterFormatBox.getSelectedIndex();
        chapterPrefix = chapterPrefixField.getText();
        // A ButtonGroup allows only one selection, so the last else stands for the 3 button.
        if (lineFeed1None.isSelected()) {
            lineFeed1 = "";
        } else if (lineFeed1One.isSelected()) {
            lineFeed1 = "\n";
        } else {
            if (lineFeed1Two.isSelected()) {
                lineFeed1 = "\n\n";
            } else {
                lineFeed1 = "\n\n\n";
            }
        }
        if (lineFeed2None.isSelected()) {
            lineFeed2 = "";
        } else if (lineFeed2One.isSelected()) {
            lineFeed2 = "\n";
        } else {
            if (lineFeed2Two.isSelected()) {
                lineFeed2 = "\n\n";
            } else {
                lineFeed2 = "\n\n\n";
            }
        }
        leadingSpace = leadingSpaces[leadingSpaceBox.getSelectedIndex()];
        commentStart = commentStartField.getText();

        return JOptionPane.OK_OPTION;
    }

    /**
     * Writes one node in this order: prefix, chapter number, a space if the number is non-empty,
     * title line, lineFeed1, then the body. With a non-empty commentStart, a title or body line
     * starting with it is left out. The prefix and number are still written, and an omitted body
     * line still emits its newline, leaving an empty line.
     */
    private void formatTheNode(TTreeNode theNode, Writer writer,
            TPluginHelper helper) throws IOException {
        writer.write(chapterPrefix);
        String chapter = formatChapter(theNode.getNodePosition());
        writer.write(chapter);
        if (chapter.length() > 0) {
            writer.write(' ');
        }
        String text = helper.getTitleText(theNode);
        if (commentStart.length() <= 0 || !text.startsWith(commentStart)) {
            writer.write(text);
            writer.write('\n');
        }
        writer.write(lineFeed1);
        text = helper.getBodyText(theNode);
        // Leading and trailing newlines of the body are stripped. Example: "\nA\n//x\n" becomes
        // "A\n//x". With commentStart "//" and a two-space indent, if the splitter yields A and
        // //x, the output is "  A\n\n".
        while (text.startsWith("\n")) {
            text = text.substring(1);
        }
        while (text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }
        TStringSplitter splitter = new TStringSplitter(text, '\n');
        while (splitter.hasMoreSubstrings()) {
            String line = splitter.split();
            // Empty lines get no leading space, only their newline.
            if (line.length() != 0) {
                if (commentStart.length() <= 0 || !line.startsWith(commentStart)) {
                    writer.write(leadingSpace);
                    writer.write(line);
                }
            }
            writer.write('\n');
        }
    }

    /**
     * Works on a clone so removing the first rootLevel elements does not change the node's own
     * position.
     */
    private String formatChapter(TNodePosition pos) {
        TNodePosition tempPos = (TNodePosition) pos.clone();
        for (int i = 0; i < rootLevel; i++) {
            tempPos.removeElementAt(0);
        }
        switch (chapterFormat) {
          case 0:
            return "";
          case 1:
            return tempPos.stringify("", 1, ".");
          case 2:
            // The trailing dot is added only when a number remains, so an empty position gives an
            // empty string instead of a lone dot.
            if (tempPos.isEmpty()) {
                return "";
            } else {
                return tempPos.stringify("", 1, ".") + '.';
            }
          case 3:
            return tempPos.stringify("", 1, "-");
        }
        // Any other index yields no number.
        return "";
    }

    /**
     * Entry 0 selects case 0 in formatChapter, which writes no number; entries 1 to 3 show the
     * patterns of cases 1 to 3.
     */
    private static final String[] chapterFormatSel = {
        Tred.resources.getMessage("_TSimpleFormatter.chapterFormatSel.m001"),
        "1.2.3",
        "1.2.3.",
        "1-2-3",
    };

    private static final String[] leadingSpaceSel = {
        Tred.resources.getMessage("_TSimpleFormatter.leadingSpaceSel.m001"),
        Tred.resources.getMessage("_TSimpleFormatter.leadingSpaceSel.m002"),
        Tred.resources.getMessage("_TSimpleFormatter.leadingSpaceSel.m003"),
        Tred.resources.getMessage("_TSimpleFormatter.leadingSpaceSel.m004"),
        Tred.resources.getMessage("_TSimpleFormatter.leadingSpaceSel.m005"),
        Tred.resources.getMessage("_TSimpleFormatter.leadingSpaceSel.m006"),
        Tred.resources.getMessage("_TSimpleFormatter.leadingSpaceSel.m007"),
        Tred.resources.getMessage("_TSimpleFormatter.leadingSpaceSel.m008"),
        Tred.resources.getMessage("_TSimpleFormatter.leadingSpaceSel.m009"),
    };
    /**
     * Parallel to leadingSpaceSel, nine entries each: none, then one, two, four and eight ASCII
     * spaces, then one, two and four U+3000 ideographic spaces, then a tab.
     */
    private static final String[] leadingSpaces = {
        "", " ", "  ", "    ", "        ", "\u3000", "\u3000\u3000", "\u3000\u3000\u3000\u3000", "\t"
    };

    /**
     * Settings written by showDialog on OK and read during formatting.
     */
    private TPluginHelper helper;
    private int rootLevel;
    private int chapterFormat;
    private String chapterPrefix;
    private String leadingSpace;
    private String lineFeed1, lineFeed2;
    private String commentStart;
}

/*
 * Exports a tree of TTreeNode as a set of plain HTML pages, written either to files in the
 * directory of a chosen file or into one string on the clipboard. Each public entry point calls
 * format, which derives a file name base and extension and then runs a Swing dialog that stores
 * every option in instance fields. generateHTMLs then walks the chosen root's subtree in
 * pre-order. Each node no deeper than the page-nesting limit gets a page, and generatePageBody
 * inlines deeper nodes into that page. A frameset page and a table-of-contents page can follow;
 * the table of contents is built from a buffer filled during the walk. Because getInstance hands
 * out one shared object whose fields are overwritten on every call, one export must finish before
 * the next starts.
 */
package jp.brivator.tred.plugins;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeNode;

import jp.brivator.tred.TBufferedWriter;
import jp.brivator.tred.TNodePosition;
import jp.brivator.tred.TStringSplitter;
import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.TUtils;
import jp.brivator.tred.Tred;

public class THTMLFormatter implements TFormatter {

    /**
     * Header choices indexed by the dialog's combo boxes: showDialog turns index 0 into null
     * (title omitted), indexes 1 to 6 into the tag name shown, and index 7 or more into an empty
     * string (bold paragraph).
     */
    private static final String[] HEADER_TAGS = new String[]
            { Tred.resources.getMessage( "_THTMLFormatter.headerTag.m001" ), "H1", "H2", "H3", "H4", "H5", "H6", Tred.resources.getMessage( "_THTMLFormatter.headerTag.m002" ) };

    /**
     * The selected index becomes titleFormat: 0 gives "root - node", 1 gives the root title only,
     * 2 gives "node - root" and 3 gives the node title only. generateNewPage and generateTocPage
     * both follow this order.
     */
    private static final String[] TITLE_FORMATS =
            new String[] { Tred.resources.getMessage( "_THTMLFormatter.titleFormat.m001" ),
                    Tred.resources.getMessage( "_THTMLFormatter.titleFormat.m002" ), Tred.resources.getMessage( "_THTMLFormatter.titleFormat.m003" ),
                    Tred.resources.getMessage( "_THTMLFormatter.titleFormat.m004" ) };
    /**
     * A dot is prefixed here so the value matches the extension that format takes from a given
     * file name, which keeps its dot.
     */
    private static final String HTML_FILE_EXTENSION = "." + Tred.resources.getSettingString( "HTMLFormatter.HTMLFile.extension" );
    /**
     * Used when there is no current file, when the current file name starts with a dot, or when
     * the dialog's base field is left blank.
     */
    private static final String DEFAULT_FILE_NAME_BASE = Tred.resources.getSettingString( "HTMLFormatter.HTMLFile.base.default" );
    private static final String FRAMESET_FILE_SUFFIX = Tred.resources.getSettingString( "HTMLFormatter.framesetFile.suffix" );
    private static final String TOC_FILE_SUFFIX = Tred.resources.getSettingString( "HTMLFormatter.tocFile.suffix" );
    private static final String TOC_PAGE_TITLE = Tred.resources.getSettingString( "HTMLFormatter.tocPage.title" );

    /**
     * showDialog clamps this to the tree height, because the page-nesting combo only offers values
     * 0 up to that height.
     */
    private static final int DEFAULT_PAGE_NESTING = Tred.resources.getSettingInt( "HTMLFormatter.pageNesting.default" );
    private static final int DEFAULT_HEADER_TAG_INDEX = Tred.resources.getSettingInt( "HTMLFormatter.headerTag.defaultIndex" );
    private static final String DEFAULT_BG_COLOR = Tred.resources.getSettingString( "HTMLFormatter.bgColor.default" );

    private static final String NEXT_LABEL = Tred.resources.getSettingString( "HTMLFormatter.link.next.label" );
    private static final String PREVIOUS_LABEL = Tred.resources.getSettingString( "HTMLFormatter.link.previous.label" );
    private static final String UP_LABEL = Tred.resources.getSettingString( "HTMLFormatter.link.up.label" );
    private static final String TOP_LABEL = Tred.resources.getSettingString( "HTMLFormatter.link.top.label" );

    /**
     * Created lazily on the first getInstance call and then reused for every export.
     */
    private static THTMLFormatter theFormatter = null;

    /**
     * True for the tree variants, where every page node inside top's subtree gets a page. False
     * for the node variants, where only top's own page is written.
     */
    private boolean formatBelow;
    /**
     * The node the export was started on; showDialog may replace it with an ancestor whose page
     * contains it.
     */
    private TTreeNode top;
    /**
     * The ancestor picked in the dialog. Page file names, ToC indentation and header levels are
     * all measured from it.
     */
    private TTreeNode root;
    private int rootLevel;
    private boolean framesetNeeded;
    private boolean tocNeeded;
    private String rootTitle;
    private String fileNameBase;
    private String fileExtension;

    /**
     * How many levels below root get pages of their own. Nodes deeper than rootLevel + pageNesting
     * are inlined into an ancestor's page.
     */
    private int pageNesting;
    /**
     * Indexed by level relative to root. null omits the title, an empty string writes a bold
     * paragraph, and any other value is used as a header tag name.
     */
    private String[] titleHeaders;
    private boolean[] titleCenterings;
    private int titleFormat;
    private boolean linksTop;
    private boolean linksBottom;
    private String bgColor;
    private boolean convertSpecialChars;
    private boolean makeParagraphs;

    /**
     * Kept as a field so colorSelected, called from ColorChooserLauncher, can write the chosen
     * colour into it.
     */
    private JTextField tfBGColor;

    private TPluginHelper helper;

    /**
     * null selects clipboard mode. Otherwise, pages are written as separate files in this file's
     * parent directory.
     */
    private File fileGiven;
    /**
     * In file mode this holds a new writer per page, opened by openFile and closed and cleared by
     * closeFile. In clipboard mode it is a single StringWriter that collects every page.
     */
    private Writer out;

    public static THTMLFormatter getInstance() {
        if ( theFormatter == null ) {
            theFormatter = new THTMLFormatter();
        }
        return theFormatter;
    }

    /**
     * The two clipboard variants pass no file, and the tree variants pass true for formatBelow.
     */
    public void formatTreeToClipboard( TTreeNode top, Locale locale, TPluginHelper helper ) throws Exception {
        format( top, true, null, locale, helper );
    }

    public void formatNodeToClipboard( TTreeNode top, Locale locale, TPluginHelper helper ) throws Exception {
        format( top, false, null, locale, helper );
    }

    public void formatTreeToFile( TTreeNode top, File file, Locale locale, TPluginHelper helper ) throws Exception {
        format( top, true, file, locale, helper );
    }

    public void formatNodeToFile( TTreeNode top, File file, Locale locale, TPluginHelper helper ) throws Exception {
        format( top, false, file, locale, helper );
    }

    private void format( TTreeNode top, boolean formatBelow, File fileGiven, Locale locale, TPluginHelper helper ) throws Exception {

        this.top = top;
        this.fileGiven = fileGiven;
        this.formatBelow = formatBelow;
        this.helper = helper;
        // Reset here because showDialog may return early, and the real value can only be computed
        // after the root is chosen.
        rootTitle = "";

        if ( fileGiven != null ) {
            String fileName = fileGiven.getName();
            int pos = fileName.lastIndexOf( '.' );
            // The name needs a dot that is neither its first nor its last character. "doc.html"
            // gives base "doc" and extension ".html", while ".html" or "doc." throws.
            if ( pos <= 0 || pos >= fileName.length() - 1 ) {
                throw new IllegalArgumentException( Tred.resources.getMessage( "_THTMLFormatter.m001" ) );
            }
            fileNameBase = fileName.substring( 0, pos );
            fileExtension = fileName.substring( pos );
            // Left null so openFile creates a fresh writer for each page file.
            out = null;
        } else {
            // In clipboard mode the base comes from the editor's current file: "notes.txt" gives
            // "notes", "notes" stays "notes", and ".cfg" falls back to the default base.
            File currentFile = helper.getFile();
            if ( currentFile == null ) {
                fileNameBase = DEFAULT_FILE_NAME_BASE;
            } else {
                String currentFileNameBase;
                String currentFileName = currentFile.getName();
                int pos = currentFileName.lastIndexOf( '.' );
                if ( pos < 0 ) {
                    currentFileNameBase = currentFileName;
                } else if ( pos == 0 ) {
                    currentFileNameBase = DEFAULT_FILE_NAME_BASE;
                } else {
                    currentFileNameBase = currentFileName.substring( 0, pos );
                }
                fileNameBase = currentFileNameBase;
            }
            fileExtension = HTML_FILE_EXTENSION;
            out = new StringWriter();
        }

        // showDialog fills root, pageNesting and the other options. A cancel throws before
        // helper.started, so nothing is generated.
        int result = showDialog();
        helper.getFrame().repaint();
        if ( result != JOptionPane.OK_OPTION ) {
            throw new TCancelException();
        }
        helper.started();

        // Computed only after the dialog, because root is chosen there.
        rootTitle = convertSpecials( helper.getTitleText( root ) );

        try {
            generateHTMLs();
        } finally {
            // Closes a page file that a failed write left open.
            closeFile();
        }

        // In file mode closeFile has already cleared out after the last page, so this closes the
        // clipboard StringWriter.
        if ( out != null ) {
            out.close();
        }
        if ( fileGiven == null ) {
            // The clipboard receives every page back to back, each preceded by the separator line
            // from openFile.
            TUtils.setStringContentToClipboard( out.toString() );
        }
    }

    /**
     * @return OK_OPTION, CANCEL_OPTION, or CLOSED_OPTION
     */
    private int showDialog() {

        // anctrs runs from the tree root down to top, so anctrs[k] is top's ancestor at level k.
        // The tree root's depth is the tree height, which bounds the page-nesting choices.
        TreeNode[] anctrs = top.getPath();
        int rootNodeLevel = ( ( TTreeNode ) anctrs[0] ).getDepth();
        // The deepest level reachable under top. For example, top at level 2 with depth 3 gives
        // tabs for levels 0 through 5.
        int maxTitleDepth = top.getLevel() + top.getDepth();

        JPanel pMain = new JPanel();
        pMain.setLayout( new BoxLayout( pMain, BoxLayout.Y_AXIS ) );

        JPanel pRoot = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
        pRoot.add( new JLabel( Tred.resources.getMessage( "_THTMLFormatter.d001.m014" ) ) );
        TUtils.TAncestorComboBox cbAnctrs = TUtils.createAncestorComboBox( top );
        pRoot.add( cbAnctrs );
        pMain.add( pRoot );

        JPanel pFileNameBase = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
        pFileNameBase.add( new JLabel( Tred.resources.getMessage( "_THTMLFormatter.d001.m001" ) ) );
        JTextField tfFileNameBase = new JTextField( 15 );
        tfFileNameBase.setText( fileNameBase );
        // Editable only in clipboard mode; in file mode the base is fixed by the given file name.
        tfFileNameBase.setEnabled( fileGiven == null );
        pFileNameBase.add( tfFileNameBase );
        pMain.add( pFileNameBase );

        JPanel pExtraFiles = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
        // The frameset and ToC boxes start checked only for the tree variants.
        JCheckBox cbFrameset = new JCheckBox( Tred.resources.getMessage( "_THTMLFormatter.d001.m016" ), formatBelow );
        pExtraFiles.add( cbFrameset );
        JCheckBox cbToC = new JCheckBox( Tred.resources.getMessage( "_THTMLFormatter.d001.m017" ), formatBelow );
        pExtraFiles.add( cbToC );
        pMain.add( pExtraFiles );

        JPanel pPageNesting = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
        pPageNesting.add( new JLabel( Tred.resources.getMessage( "_THTMLFormatter.d001.m002" ) ) );
        JComboBox cbPageNesting = new JComboBox();
        // Item i is the string of i, so the selected index read later equals the nesting value
        // itself.
        for ( int i = 0; i <= rootNodeLevel; i++ ) {
            cbPageNesting.addItem( String.valueOf( i ) );
        }
        // For example, a tree of height 2 with a default of 3 preselects 2.
        cbPageNesting.setSelectedIndex( rootNodeLevel < DEFAULT_PAGE_NESTING ? rootNodeLevel : DEFAULT_PAGE_NESTING );
        pPageNesting.add( cbPageNesting );
        pMain.add( pPageNesting );

        JPanel pTagTabs = new JPanel( new BorderLayout() );
        JTabbedPane tagTabs = new JTabbedPane();
        JComboBox[] cbTags = new JComboBox[maxTitleDepth + 1];
        JCheckBox[] cbCenterings = new JCheckBox[maxTitleDepth + 1];
        for ( int i = 0; i <= maxTitleDepth; i++ ) {
            JPanel pTab = new JPanel();
            pTab.setLayout( new BoxLayout( pTab, BoxLayout.Y_AXIS ) );
            cbTags[i] = new JComboBox( HEADER_TAGS );
            cbTags[i].setSelectedIndex( DEFAULT_HEADER_TAG_INDEX );
            cbCenterings[i] = new JCheckBox( Tred.resources.getMessage( "_THTMLFormatter.d001.m003" ), true );
            JPanel p = new JPanel();
            p.setBorder( new TitledBorder( Tred.resources.getMessage( "_THTMLFormatter.d001.m004" ) ) );
            p.add( cbTags[i] );
            p.add( cbCenterings[i] );
            pTab.add( p );
            pTab.add( new JLabel( " " ) );
            tagTabs.addTab( Tred.resources.getMessage( "_THTMLFormatter.d001.m005", new Object[] { String.valueOf( i ) } ), pTab );
        }
        pTagTabs.add( tagTabs, BorderLayout.CENTER );
        pMain.add( pTagTabs );

        JPanel pTitleFormat = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
        pTitleFormat.add( new JLabel( Tred.resources.getMessage( "_THTMLFormatter.d001.m006" ) ) );
        JComboBox cbTitleFormat = new JComboBox( TITLE_FORMATS );
        pTitleFormat.add( cbTitleFormat );
        pMain.add( pTitleFormat );

        JPanel pLinks = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
        pLinks.add( new JLabel( Tred.resources.getMessage( "_THTMLFormatter.d001.m007" ) ) );
        JCheckBox cbTopLinks = new JCheckBox( Tred.resources.getMessage( "_THTMLFormatter.d001.m008" ) );
        pLinks.add( cbTopLinks );
        JCheckBox cbBottomLinks = new JCheckBox( Tred.resources.getMessage( "_THTMLFormatter.d001.m009" ) );
        pLinks.add( cbBottomLinks );
        // maxTitleDepth is 0 only when top is a lone root with no children, so there can be just
        // one page and no links.
        if ( maxTitleDepth == 0 ) {
            cbTopLinks.setEnabled( false );
            cbBottomLinks.setEnabled( false );
        }
        pMain.add( pLinks );

        JPanel pBGColor = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
        pBGColor.add( new JLabel( Tred.resources.getMessage( "_THTMLFormatter.d001.m010" ) ) );
        tfBGColor = new JTextField( DEFAULT_BG_COLOR, 10 );
        pBGColor.add( tfBGColor );
        JButton btnBGColorButton = new JButton( Tred.resources.getMessage( "_THTMLFormatter.d001.m011" ) );
        // The launcher receives this formatter so the chosen colour comes back through
        // colorSelected.
        btnBGColorButton.addActionListener( new ColorChooserLauncher( pMain, Tred.resources.getMessage( "_THTMLFormatter.d002.title" ), this ) );
        pBGColor.add( btnBGColorButton );
        pMain.add( pBGColor );

        JPanel pEscape = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
        JCheckBox cbEscape = new JCheckBox( Tred.resources.getMessage( "_THTMLFormatter.d001.m012" ), true );
        pEscape.add( cbEscape );
        pMain.add( pEscape );

        JPanel pParagraph = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
        JCheckBox cbParagraph = new JCheckBox( Tred.resources.getMessage( "_THTMLFormatter.d001.m013" ), true );
        pParagraph.add( cbParagraph );
        pMain.add( pParagraph );

        int result = JOptionPane.showConfirmDialog( helper.getFrame(), pMain, "Simple HTML", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE );

        // On cancel or close no option field is read, so the fields keep their previous values.
        if ( result != JOptionPane.OK_OPTION ) {
            return result;
        }

        root = cbAnctrs.getSelectedNode();
        rootLevel = root.getLevel();
        int rootDepth = root.getDepth();

        fileNameBase = tfFileNameBase.getText().trim();
        if ( fileNameBase.length() == 0 ) {
            fileNameBase = DEFAULT_FILE_NAME_BASE;
        }

        framesetNeeded = cbFrameset.isSelected();
        tocNeeded = cbToC.isSelected();

        pageNesting = cbPageNesting.getSelectedIndex();

        // Sized by the chosen root's depth, because generatePageBody indexes them by curLevel -
        // rootLevel for every node in root's subtree.
        titleHeaders = new String[ rootDepth + 1 ];
        titleCenterings = new boolean[ rootDepth + 1 ];
        for ( int i = 0; i <= rootDepth; i++ ) {
            if ( i < cbTags.length ) { // * tabs exist only for the levels shown in the dialog
                int index = cbTags[i].getSelectedIndex();
                // Index 0 means no title and index 7 means a bold paragraph, following
                // HEADER_TAGS.
                if ( index == 0 ) {
                    titleHeaders[i] = null;
                } else if ( index >= 7 ) {
                    titleHeaders[i] = "";
                } else {
                    titleHeaders[i] = ( String ) cbTags[i].getSelectedItem();
                }
                titleCenterings[i] = cbCenterings[i].isSelected();
            } else {
                titleHeaders[i] = null;
                titleCenterings[i] = false;
            }
        }
        titleFormat = cbTitleFormat.getSelectedIndex();

        // With a nesting of 0 the root's page is the only page, so navigation links are switched
        // off whatever the check boxes say.
        linksTop = pageNesting > 0 && cbTopLinks.isSelected();
        linksBottom = pageNesting > 0 && cbBottomLinks.isSelected();

        // A blank value makes the page writers leave out the BGCOLOR attribute.
        bgColor = tfBGColor.getText().trim();
        convertSpecialChars = cbEscape.isSelected();
        makeParagraphs = cbParagraph.isSelected();

        // A top deeper than the nesting limit has no page of its own, because it is inlined into
        // an ancestor's page. YES switches to that ancestor, NO keeps top, and any other answer
        // aborts. Example: rootLevel 0, pageNesting 1, top at level 3 gives anctrs[1].
        if ( top.getLevel() > rootLevel + pageNesting ) {
            result = JOptionPane.showConfirmDialog( helper.getFrame(), Tred.resources.getMessage( "_THTMLFormatter.d003.m001" ), "Simple HTML", JOptionPane.YES_NO_CANCEL_OPTION );
            switch ( result ) {
                case JOptionPane.YES_OPTION:
                    top = ( TTreeNode ) anctrs[rootLevel + pageNesting];
                    break;
                case JOptionPane.NO_OPTION:
                    break;
                default:
                    return result;
            }
        }

        return JOptionPane.OK_OPTION;
    }

    void colorSelected( Color c ) {

        // Each component is padded by prefixing "0" and keeping the last two characters: 10
        // becomes "0a" and 255 becomes "0ff", then "ff". So (10, 255, 0) gives "#0aff00".
        String r = "0" + Integer.toHexString( c.getRed() );
        r = r.substring( r.length() - 2 );
        String g = "0" + Integer.toHexString( c.getGreen() );
        g = g.substring( g.length() - 2 );
        String b = "0" + Integer.toHexString( c.getBlue() );
        b = b.substring( b.length() - 2 );

        tfBGColor.setText( "#" + r + g + b );
    }

    private void generateHTMLs() throws IOException {

        // Receives one line for every page node, including nodes whose page file is skipped, so
        // the ToC always lists the full page set.
        StringBuffer sbToc = new StringBuffer();

        TTreeNode prevNode = null;
        TTreeNode curNode = root;
        TTreeNode nextNode = null;

        // Visits page nodes in pre-order. prevNode and nextNode feed the previous and next links.
        while ( curNode != null ) {
            nextNode = curNode;
            // getNextNode steps in pre-order, and the loop skips nodes deeper than the nesting
            // limit. With rootLevel 0 and pageNesting 1 it goes from root to each child in turn,
            // passing over grandchildren.
            do {
                nextNode = ( TTreeNode ) nextNode.getNextNode();
            } while ( nextNode != null && nextNode.getLevel() > rootLevel + pageNesting );
            // Stepping out of root's subtree ends the walk, so the last page gets no next link.
            if ( nextNode != null && !root.isNodeDescendant( nextNode ) ) {
                nextNode = null;
            }

            generateNewPage( curNode, prevNode, nextNode, sbToc, helper );
            prevNode = curNode;
            curNode = nextNode;
        }

        // Runs after the page loop, so sbToc is complete when the ToC page is written.
        if ( framesetNeeded ) {
            generateFramesetPage();
        }

        if ( tocNeeded ) {
            generateTocPage( sbToc );
        }
    }

    private void generateFramesetPage() throws IOException {

        openFile( fileNameBase + FRAMESET_FILE_SUFFIX + fileExtension );

        out.write( "<HTML>\n" );
        out.write( "<" + "!-- $Id$ -->\n" );
        out.write( "<HEAD>\n" );
        out.write( "  <TITLE>" );
        out.write( rootTitle );
        out.write( "</TITLE>\n" );
        out.write( "</HEAD>\n" );

        // The left frame is named "toc" and the right one "content", opening on root's page. ToC
        // links target "content", so clicking an entry loads its page on the right.
        out.write( "<FRAMESET COLS=25%,75%>\n" );
        out.write( "  <FRAME SRC=\"" );
        out.write( fileNameBase + TOC_FILE_SUFFIX + fileExtension );
        out.write( "\" NAME=\"toc\">\n" );
        out.write( "  <FRAME SRC=\"" );
        out.write( createPageFileName( root ) );
        out.write( "\" NAME=\"content\">\n" );
        out.write( "</FRAMESET>\n" );

        out.write( "</HTML>\n" );

        closeFile();
    }

    private void generateNewPage( TTreeNode curNode, TTreeNode prevNode, TTreeNode nextNode, StringBuffer sbToc, TPluginHelper helper ) throws IOException {

        String pageFileName = createPageFileName( curNode );
        String curTitle = convertSpecials( helper.getTitleText( curNode ) );
        String newPageTitle = null;
        // Root's page always carries rootTitle. For the other pages, with root "Guide" and node
        // "Setup", format 0 gives "Guide - Setup", format 2 gives "Setup - Guide" and format 3
        // gives "Setup".
        if ( curNode == root || titleFormat == 1 ) {
            newPageTitle = rootTitle;
        } else {
            switch ( titleFormat ) {
                case 0:
                    newPageTitle = rootTitle + " - " + curTitle;
                    break;
                case 2:
                    newPageTitle = curTitle + " - " + rootTitle;
                    break;
                case 3:
                    newPageTitle = curTitle;
                    break;
            }
        }

        // ToC
        for ( int i = 0; i < curNode.getLevel() - rootLevel; i++ ) {
            sbToc.append( "  " );
        }
        sbToc.append( "<A HREF=\"" );
        sbToc.append( pageFileName );
        sbToc.append( "\" TARGET=\"content\">" );
        sbToc.append( curTitle.length() == 0 ? "-" : curTitle );
        sbToc.append( "</A>\n" );

        // && binds tighter than ||. The ToC entry is already added, but the page itself is written
        // only when curNode lies in top's subtree (tree variants) or is top itself (node
        // variants).
        if ( formatBelow && !top.isNodeDescendant( curNode ) || !formatBelow && curNode != top ) {
            return;
        }

        // page
        openFile( pageFileName );

        out.write( "<HTML>\n" );
        out.write( "<" + "!-- $Id$ -->\n" );
        out.write( "<HEAD>\n" );
        out.write( "  <TITLE>" );
        out.write( newPageTitle );
        out.write( "</TITLE>\n" );
        out.write( "</HEAD>\n" );

        out.write( "<BODY" );
        if ( bgColor != null && bgColor.length() > 0 ) {
            out.write( " BGCOLOR=\"" );
            out.write( bgColor );
            out.write( "\"" );
        }
        out.write( ">\n" );

        // Links come before the body and a rule; the bottom links mirror this with the rule first.
        if ( linksTop ) {
            generateLinks( curNode, prevNode, nextNode );
            out.write( "<HR>\n" );
        }

        generatePageBody( curNode, helper );

        if ( linksBottom ) {
            out.write( "<HR>\n" );
            generateLinks( curNode, prevNode, nextNode );
        }

        out.write( "</BODY>\n" );

        out.write( "</HTML>\n" );

        closeFile();
    }

    private void generatePageBody( TTreeNode curNode, TPluginHelper helper ) throws IOException {

        int curLevel = curNode.getLevel();
        // Relative level used to index titleHeaders and titleCenterings, which showDialog sized
        // from root's depth.
        int nestingLevel = curLevel - rootLevel;
        String title = convertSpecials( helper.getTitleText( curNode ) );
        // Nodes with an empty title get no header at all, whatever tag was chosen for their level.
        if ( title.length() > 0 ) {
            if ( titleHeaders[nestingLevel] != null ) {
                if ( titleHeaders[nestingLevel].length() == 0 ) {
                    out.write( "<B><P" );
                    if ( titleCenterings[nestingLevel] ) {
                        out.write( " ALIGN=CENTER" );
                    }
                    out.write( ">" );
                    out.write( title );
                    out.write( "</P></B>\n" );
                } else {
                    out.write( "<" );
                    out.write( titleHeaders[nestingLevel] );
                    if ( titleCenterings[nestingLevel] ) {
                        out.write( " ALIGN=CENTER" );
                    }
                    out.write( ">" );
                    out.write( title );
                    out.write( "</" );
                    out.write( titleHeaders[nestingLevel] );
                    out.write( ">\n" );
                }
            }
        }

        // Body text is split on newlines. With makeParagraphs each line becomes its own P element;
        // otherwise lines are written bare, each followed by a newline.
        TStringSplitter sp = new TStringSplitter( helper.getBodyText( curNode ), '\n' );
        while ( sp.hasMoreSubstrings() ) {
            if ( makeParagraphs ) {
                out.write( "<P>" );
            }
            out.write( convertSpecials( sp.split() ) );
            if ( makeParagraphs ) {
                out.write( "</P>" );
            }
            out.write( '\n' );
        }

        // nodes above the page nesting limit get pages of their own
        if ( curLevel < rootLevel + pageNesting ) {
            return;
        }

        // Recursion writes descendants in pre-order under the current page, each with the header
        // chosen for its own level.
        for ( int i = 0; i < curNode.getChildCount(); i++ ) {
            generatePageBody( ( TTreeNode ) curNode.getChildAt( i ), helper );
        }
    }

    private void generateLinks( TTreeNode curNode, TTreeNode prevNode, TTreeNode nextNode ) throws IOException {

        // Next and previous follow the page walk order in generateHTMLs and are null at either
        // end.
        if ( nextNode != null ) {
            out.write( "<A HREF=\"" );
            out.write( createPageFileName( nextNode ) );
            out.write( "\">" );
            out.write( NEXT_LABEL );
            out.write( "</A> " );
        }

        if ( prevNode != null ) {
            out.write( "<A HREF=\"" );
            out.write( createPageFileName( prevNode ) );
            out.write( "\">" );
            out.write( PREVIOUS_LABEL );
            out.write( "</A> " );
        }

        // Root has no parent page. Any other page node sits within the nesting limit, so its
        // parent also lies above the limit inside root's subtree and has a page.
        if ( curNode != root ) {
            out.write( "<A HREF=\"" );
            out.write( createPageFileName( ( TTreeNode ) curNode.getParent() ) );
            out.write( "\">" );
            out.write( UP_LABEL );
            out.write( "</A> " );
        }

        if ( curNode != root ) {
            out.write( "<A HREF=\"" );
            out.write( createPageFileName( root ) );
            out.write( "\">" );
            out.write( TOP_LABEL );
            out.write( "</A> " );
        }

        out.write( '\n' );
    }

    private void generateTocPage( StringBuffer toc ) throws IOException {

        openFile( fileNameBase + TOC_FILE_SUFFIX + fileExtension );

        out.write( "<HTML>\n" );
        out.write( "<" + "!-- $Id$ -->\n" );
        out.write( "<HEAD>\n" );
        out.write( "  <TITLE>" );
        // Uses the same four title formats as generateNewPage, with TOC_PAGE_TITLE in place of the
        // node title.
        switch ( titleFormat ) {
            case 0:
                out.write( rootTitle + " - " + TOC_PAGE_TITLE );
                break;
            case 1:
                out.write( rootTitle );
                break;
            case 2:
                out.write( TOC_PAGE_TITLE + " - " + rootTitle );
                break;
            case 3:
                out.write( TOC_PAGE_TITLE );
                break;
        }
        out.write( "</TITLE>\n" );
        out.write( "</HEAD>\n" );

        out.write( "<BODY" );
        if ( bgColor != null && bgColor.length() > 0 ) {
            out.write( " BGCOLOR=\"" );
            out.write( bgColor );
            out.write( "\"" );
        }
        out.write( ">" );
        out.write( "<PRE>\n" );

        out.write( toc.toString() );

        out.write( "</PRE>" );
        out.write( "</BODY>\n" );

        out.write( "</HTML>\n" );

        closeFile();
    }

    /**
     * Escapes only these four characters, and only when the option is set. For example, "a<b & c"
     * becomes "a&lt;b &amp; c". It is applied to titles and to every body line.
     */
    private String convertSpecials( String org ) {

        String converted = org;
        if ( convertSpecialChars ) {
            StringBuffer b = new StringBuffer();
            for ( int i = 0; i < org.length(); i++ ) {
                char c = org.charAt( i );
                switch ( c ) {
                    case '<':
                        b.append( "&lt;" );
                        break;
                    case '>':
                        b.append( "&gt;" );
                        break;
                    case '"':
                        b.append( "&quot;" );
                        break;
                    case '&':
                        b.append( "&amp;" );
                        break;
                    default:
                        b.append( c );
                        break;
                }
            }
            converted = b.toString();
        }

        return converted;
    }

    private String createPageFileName( TTreeNode node ) {

        TNodePosition pos = node.getNodePosition();
        StringBuffer buf = new StringBuffer( fileNameBase );
        // Appends "_" plus one more than each position element from index rootLevel onward.
        // Elements [0, 2, 1] with rootLevel 1 give base_3_2 plus the extension. This naming is
        // shared by page files, links, ToC entries and the frameset.
        for ( int i = rootLevel; i < pos.size(); i++ ) {
            buf.append( '_' );
            buf.append( String.valueOf( pos.getElementInt( i ) + 1 ) );
        }
        buf.append( fileExtension );

        return buf.toString();
    }

    private void openFile( String fileName ) throws IOException {

        // In file mode a writer is created only when none is open, in the given file's directory.
        // In clipboard mode nothing is opened; a separator line naming the page is written into
        // the shared buffer instead.
        if ( fileGiven != null ) {
            if ( out == null ) {
                File file = new File( fileGiven.getParent(), fileName );
                out = new TBufferedWriter( new FileWriter( file ) );
            }
        } else {
            out.write( "- - 8< - - ( " );
            out.write( fileName );
            out.write( " ) - - 8< - -\n" );
        }
    }

    private void closeFile() throws IOException {

        // Clearing out lets the next openFile create a new file. In clipboard mode nothing
        // happens, so the StringWriter keeps collecting pages.
        if ( fileGiven != null ) {
            if ( out != null ) {
                out.close();
                out = null;
            }
        }
    }

    private class ColorChooserLauncher implements ActionListener {

        private Component parent;
        private String title;
        private THTMLFormatter callback;

        ColorChooserLauncher( Component parent, String title, THTMLFormatter callback ) {

            this.parent = parent;
            this.title = title;
            this.callback = callback;
        }

        public void actionPerformed( ActionEvent e ) {

            // The chooser starts at white and returns null on cancel, in which case the field is
            // left unchanged.
            Color result = JColorChooser.showDialog( parent, title, Color.white );
            if ( result == null ) {
                return;
            }

            callback.colorSelected( result );
        }
    }
}

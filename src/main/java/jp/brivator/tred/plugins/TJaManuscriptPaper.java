/*
 * Simulates laying text into a grid of squares, with a set number of squares per line and lines
 * per sheet, and reports how many sheets and lines the text fills. scanTree walks a subtree of
 * nodes in preorder, and scanText splits one string into paragraphs. Both first show the modal
 * Dialog1, copy its settings into fields, reset the counters with setupCounters, feed characters
 * through putParagraph, putString and putChar, and finish with makeResult. Position is kept in
 * half-squares: characters below U+0100 take one and all others take two. Wrapping keeps certain
 * punctuation from starting or ending a line. All counters live in the instance, so each scan
 * overwrites the state of the previous one.
 */
package jp.brivator.tred.plugins;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.TUtils;
import jp.brivator.tred.Tred;

/**
 * This class is an Scanner which calculates number of 原稿用紙
 * 
 */

public class TJaManuscriptPaper implements TScanner
{
	//
	private static final char FULL_SIZE_SPACE = '\u3000';

	/**
	 * A paragraph that opens with one of these characters gets no leading full-width space in
	 * putParagraph.
	 */
	private static final String CONV_START = "\u300C\u300E";
	/**
	 * Characters here may hang past the end of a full line in putChar instead of starting a new
	 * line.
	 */
	private static final String INHIBITED_TOP = "\u3001\u3002\uFF0C\uFF0E\u30FB\uFF1A\uFF1B\uFF01\uFF1F\u300D\u300F\uFF09\uFF5D\u3015\uFF3D\u3011!?%" +
								")],.:;\uFF64\uFF61";
	/**
	 * A run of these characters at the end of a line is carried to the next line by lineFull.
	 */
	private static final String INHIBITED_BOTTOM = "\u300C\u300E\uFF08\uFF5B\u3014\uFF3B\u3010([";

	////////////////////////////////////////
	// Singleton pattern
	private static TJaManuscriptPaper theScanner = null;

	/**
	 * get a reference to this class.
	 */
	public static TJaManuscriptPaper getInstance()
	{
		// Creates the shared instance on first call; later calls return the same object, and each
		// scan resets its counters.
		if (theScanner == null) {
			theScanner = new TJaManuscriptPaper();
		}
		return theScanner;
	}


	///////////////////////////////////////////
	// data members
	private boolean debug = false;

	private int squaresPerLine;	// 1行のマス目数
	/**
	 * Line width in the half-square unit that pos uses; for example, a 20-square line is 40.
	 */
	private int halfSquaresPerLine;	// 1行の原稿用紙マス目数 * 2
	private int linesPerPaper;	// 1用紙の行数

	private String  commentStart;		// この文字列で始まる行は数えない
	private boolean insertSpaceBeforeParagraph;	// 各段落の最初に全角スペースを1つ挿入する？

	/**
	 * The three per-level arrays are indexed by node level relative to the scan's base node; only
	 * scanTree sets them and only scanNodeInTree reads them.
	 */
	private boolean[] newPapers;		// 階層の深さ -> 改用紙する？
	private int[] spacesBeforeTitles;	// 階層の深さ -> 「項」の前に空ける行数
	private int[] spacesBeforeBodies;	// 階層の深さ -> 「本文」の前に空ける行数

	private int paper;			// 現在の用紙番号（=1始まりの -1）
	private int line;			// 現在の行番号（=1始まりの -1）
	/**
	 * Can exceed halfSquaresPerLine when punctuation hangs past the end of the line.
	 */
	private int pos;			// 行に埋まっているマス目数 * 2
	private int charCount;		// 行に入っている文字数
	/**
	 * Characters already on the current line, kept so lineFull can carry trailing INHIBITED_BOTTOM
	 * characters forward; sized halfSquaresPerLine, which is the most characters a line holds when
	 * all are narrow.
	 */
	private char charsInLine[];

	/**
	 * constructor.
	 */
	public TJaManuscriptPaper()
	{
	}

	/**
	 * constructor. for debug
	 */
	public TJaManuscriptPaper( String dummy )
	{
		this();
		// Turns on the per-character trace in putChar.
		debug = true;
		// dump
		System.out.println("conversation start:" + CONV_START);
		System.out.println("inhibited at top:" + INHIBITED_TOP);
		System.out.println("inhibited at bottom:" + INHIBITED_BOTTOM);
	}

	/**
	 * Treeに含まれる項目全体を走査し、その結果を返す。
	 * 
	 * @param baseNode スキャンの基準となるノード
	 * @param locale 国際化対応のためのロケール指定
	 * @param helper tredのヘルパーとなるクラス
	 * @return スキャン結果をパネルで返す。
	 */
	public JPanel scanTree( TTreeNode baseNode, Locale locale, TPluginHelper helper )
		throws TCancelException
	{
		// ダイアログを開く
		Dialog1 dialog1 = new Dialog1(helper.getFrame(), baseNode.getDepth());
		// Cancelling or closing the dialog aborts the scan with TCancelException before any
		// counter changes.
		if (dialog1.show() != JOptionPane.OK_OPTION) {
			throw new TCancelException();
		}
		// get options from dialog
		this.squaresPerLine = dialog1.getSquaresPerLine();
		// Doubled because pos counts half-squares.
		this.halfSquaresPerLine = squaresPerLine * 2;
		this.linesPerPaper = dialog1.getLinesPerPaper();
		this.commentStart  = dialog1.getCommentStart();
		this.insertSpaceBeforeParagraph = dialog1.getInsertSpaceBeforeParagraph();
		this.newPapers = dialog1.getNewPapers();
		this.spacesBeforeTitles = dialog1.getSpacesBeforeTitles();
		this.spacesBeforeBodies = dialog1.getSpacesBeforeBodies();
		// setup counters
		setupCounters();

		// main loop
		TTreeNode node = baseNode;
		// getNextNode walks in preorder, so the first node outside baseNode's subtree means every
		// descendant has been scanned; the null check ends the walk at the last node of the whole
		// tree.
		while (node != null && baseNode.isNodeDescendant(node)) {
			// process current paragraph
			scanNodeInTree(node, baseNode, helper);
			// get next
			node = (TTreeNode)(node.getNextNode());
		}

		return makeResult();
	}

	private void scanNodeInTree( TTreeNode node, TTreeNode baseNode, TPluginHelper helper )
	{
		// Level relative to baseNode, 0 for the base itself; this indexes the per-level arrays
		// that Dialog1 sizes from baseNode.getDepth().
		int depth = node.getLevel() - baseNode.getLevel();

		// new paper
		if (newPapers[depth]) {
			// Level 0's box is forced on in the dialog, but newPaper does nothing at the top of a
			// fresh sheet, so the base node does not waste a sheet.
			newPaper();
		}

		// insert space/line, if necessary.
		String titleText = helper.getTitleText(node);
		// A title that is empty or starts with the comment prefix takes no space, not even its
		// blank lines; an empty prefix skips the test, since startsWith("") would match every
		// title.
		if (titleText.length() > 0 && (commentStart.length() == 0 || 
									   !titleText.startsWith(commentStart))) {
			for (int i = 0; i < spacesBeforeTitles[depth]; i++) {
				// Forced, so each requested blank line counts even when the current line is
				// already empty.
				newLine(true);
			}
			// put title
			putString(titleText);
			// 項の後は新しい行から始める
			newLine(false);
		}
		// put body
		String bodyText = helper.getBodyText(node);
		// StringTokenizer drops empty tokens, so blank lines in the body add no lines; each
		// remaining line is one paragraph.
		StringTokenizer st = new StringTokenizer(bodyText, "\n");	// paragraph
		// Becomes true once the blank lines before the body are placed; they go before the first
		// non-comment paragraph only, and not at all when every line is a comment.
		boolean firstBody = false;
		while (st.hasMoreTokens()) {
			String t = st.nextToken();
			if (commentStart.length() != 0 && t.startsWith(commentStart)) {
				continue;
			}
			if (!firstBody) {
				// insert space after Title, if necessary.
				for (int i = 0; i < spacesBeforeBodies[depth]; i++) {
					newLine(true);
				}
				firstBody = true;
			}
			putParagraph(t);
		}
	}

	/**
	 * Nodeを走査し、その結果を返す。
	 * 
	 * @param node スキャンするノード(TreeNode)
	 * @param locale 国際化対応のためのロケール指定
	 * @param helper tredのヘルパーとなるクラス
	 * @return スキャン結果をパネルで返す。
	 */
	public JPanel scanNode( TTreeNode node, Locale locale, TPluginHelper helper )
		throws TCancelException
	{
		// Only the node's body is counted, not its title.
		return scanText(helper.getBodyText(node), locale, helper);
	}

	/**
	 * 文字列を走査し、その結果を返す。
	 * 
	 * @param text スキャンする文字列
	 * @param locale 国際化対応のためのロケール指定
	 * @param helper tredのヘルパーとなるクラス
	 * @return スキャン結果をパネルで返す。
	 */
	public JPanel scanText( String text, Locale locale, TPluginHelper helper )
		throws TCancelException
	{
		// ダイアログを開く
		Dialog1 dialog1 = new Dialog1(helper.getFrame(), -1);
		// The dialog was built with depth -1, so it shows no per-level tabs; this path reads no
		// per-level settings.
		if (dialog1.show() != JOptionPane.OK_OPTION) {
			throw new TCancelException();
		}
		// オプションを取得
		this.squaresPerLine = dialog1.getSquaresPerLine();
		this.halfSquaresPerLine = squaresPerLine * 2;
		this.linesPerPaper = dialog1.getLinesPerPaper();
		this.commentStart  = dialog1.getCommentStart();
		this.insertSpaceBeforeParagraph = dialog1.getInsertSpaceBeforeParagraph();
		// setup counters
		setupCounters();

		// 段落ループ
		StringTokenizer st = new StringTokenizer(text, "\n");	// paragraph
		// Same paragraph rules as a node body, but no blank lines or sheet breaks are added.
		while (st.hasMoreTokens()) {
			// process current paragraph
			String t = st.nextToken();
			if (commentStart.length() != 0 && t.startsWith(commentStart)) {
				continue;
			}
			putParagraph(t);
		}

		return makeResult();
	}

	private void setupCounters()
	{
		// initialize
		paper = 0;
		line  = 0;
		pos   = 0;
		charCount = 0;
		// Reallocated on each scan because the line width can change between scans.
		charsInLine = new char[halfSquaresPerLine];	// 行末禁則処理用に行内の文字を保持
	}

	private void putParagraph( String text )
	{
		// insert space, if necessary.
		if (insertSpaceBeforeParagraph && !isConvStart(text.charAt(0))) {
			// Reached only when the first character is not in CONV_START; callers pass
			// StringTokenizer tokens, which are never empty, so the charAt(0) test always has a
			// character.
			this.putChar(FULL_SIZE_SPACE);
		}
		// put paragraph text
		putString(text);
		// Wrapping is lazy: a full line stays at pos == halfSquaresPerLine until the next
		// character arrives, so this non-forced newLine moves past it without leaving an extra
		// blank line.
		newLine(false);
	}

	private void putString( String s )
	{
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			putChar(ch);
		}
	}

	private void putChar( char ch )
	{
		// 行が埋まっていたら改行する
		if (pos >= halfSquaresPerLine && !isInhibitedAtTop(ch)) {
			// A character in INHIBITED_TOP does not wrap and stays on the full line, pushing pos
			// past the width; with 20 squares, pos 40 plus a two-wide closing mark gives 42 on the
			// same line.
			lineFull();
		}

		int width = getHalfSquareCount(ch);
		// 全角文字を奇数マスに置こうとしたら次のマスへずらす
		if (width == 2 && pos % 2 == 1) {
			// A two-wide character always starts on an even half-square; after one narrow
			// character, pos 1 becomes 2, leaving half a square empty.
			pos++;	// 全角は奇数マスに置かない
			// The alignment can itself fill the line (pos 39 of 40 becomes 40), so the wrap test
			// is repeated.
			if (pos >= halfSquaresPerLine && !isInhibitedAtTop(ch)) {
				lineFull();
			}
		}
		// 現在の行に文字を追加
		if (charCount < charsInLine.length) {
			// When the buffer is full, the character still advances pos but is not stored.
			charsInLine[charCount++] = ch;
		}
		// 1字進む
		pos += width;

		if (debug) {
			System.out.print("char:"); System.out.print(ch);
			System.out.print(" => paper:"); System.out.print(paper);
			System.out.print(" line:"); System.out.print(line);
			System.out.print(" pos:"); System.out.println(pos);
		}
	}

	private static boolean isConvStart(char ch)
	{
		return CONV_START.indexOf(ch) >= 0;
	}

	private static boolean isInhibitedAtTop(char ch)
	{
		return INHIBITED_TOP.indexOf(ch) >= 0;
	}

	private static boolean isInhibitedAtBottom(char ch)
	{
		return INHIBITED_BOTTOM.indexOf(ch) >= 0;
	}

	private int getHalfSquareCount( char ch )
	{
		// TODO: 半角カナなど
		return ch >= 0x100 ? 2 : 1;
	}

	// 現在の行が一杯。次の行に行く
	private void lineFull()
	{
		// 行を進める
		line++;
		if (line >= linesPerPaper) {
			paper++;
			line = 0;
		}

		// 禁則。末尾に「(」など行末禁則文字があったら、次の行へおいだす
		int pos1 = charCount;
		// Scans back from the end over consecutive INHIBITED_BOTTOM characters; pos1 ends at the
		// first of that run, or stays at charCount if the last character is not one.
		for (int i = charCount - 1; i >= 0; i--) {
			if (isInhibitedAtBottom(charsInLine[i])) {
				pos1 = i;
			} else {
				break;
			}
		}
		// Saved because charCount is cleared below, before the carried characters are copied.
		int count = charCount;	// 現在の1行

		// 1行クリア
		pos = 0;
		charCount = 0;
		// pos1 equal to count means there is nothing to carry; pos1 of 0 means every character on
		// the line is in INHIBITED_BOTTOM, and they all stay on the old line.
		if (pos1 <= 0 || pos1 >= count) {
			return;	// 追い出す必要なし or 行末禁則文字しかない
		}

		// 文字を追い出す
		for (int i = pos1; i < count; i++) {
			char ch1 = charsInLine[i];
			int width = getHalfSquareCount(ch1);
			// 全角は奇数マスに置かない
			if (width == 2 && pos % 2 == 1) {
				pos++;
			}
			// 再び設定
			charsInLine[charCount++] = ch1;
			pos += width;
		}
	}

	// 用紙の途中だったら次の紙へ行く
	private void newPaper()
	{
		// Breaks only when something is already on the sheet, so repeated requests, or one at the
		// very start, never add an empty sheet.
		if (line > 0 || pos > 0) {
			paper++;
			line = 0;
			pos  = 0;	// 行、文字数を初期化
			charCount = 0;
		}
	}

	// 1行空ける。ただし、すでに次の行の初めだったら何もしない
	private void newLine( boolean force )
	{
		// force adds a blank line even at the start of a line; without it, only a line that has
		// content is ended.
		if (force || pos > 0) {
			line++;
			pos = 0;	// 文字数を初期化
			charCount = 0;
			// Same sheet rollover as lineFull, with no carry of trailing characters because the
			// line was ended on purpose.
			if (line >= linesPerPaper) {
				paper++;
				line = 0;
			}
		}
	}

	// 結果を取り出す
	private JPanel makeResult()
	{
		JPanel panel = new JPanel();
		panel.add(new JLabel(Tred.resources.getMessage("_TJaManuscriptPaper.m001",
				new Object[]{new Integer(paper), new Integer(line + (pos == 0 ? 0 : 1))})));

		return panel;
	}

	////////////////////////////////////////////
	//

	private class Dialog1 implements ActionListener, DocumentListener
	{
		//
		private JDialog dialog;
		private Frame parent;
		/**
		 * Highest relative level that gets a settings tab; -1 means no tabs and null per-level
		 * arrays.
		 */
		private int depth;
		/**
		 * Set only by the OK button; show reads it after the modal dialog returns.
		 */
		private boolean submitted;

		// values
		private int squaresPerLine;
		private int linesPerPaper;
		private String commentStart;
		private boolean insertSpaceBeforeParagraph;
		private boolean[] newPapers;
		private int[] spacesBeforeTitles;
		private int[] spacesBeforeBodies;

		// components
		private JTextField tfSquaresPerLine;
		private JTextField tfLinesPerPaper;
		private JButton    bOk;
		private JButton    bCancel;
		// valid flags
		private boolean squaresPerLineValid;
		/**
		 * Maintained by textModified; OK is enabled only while both flags are true.
		 */
		private boolean linesPerPaperValid;

		// constructor
		Dialog1( Frame parent, int depth )
		{
			// Modal, so setVisible(true) in show blocks until actionPerformed hides the dialog or
			// the window is closed.
			dialog = new JDialog(parent, Tred.resources.getMessage("_TJaManuscriptPaper.d001.title"), true/*modal*/);
			this.parent = parent;
			this.depth = depth;
			// set up default values
			submitted = false;
			squaresPerLine = 20;	// some default value
			linesPerPaper = 20;
			commentStart = "";
			insertSpaceBeforeParagraph = false;
			if (depth >= 0) {
				// One entry for each relative level 0..depth, matching the index used in
				// scanNodeInTree.
				newPapers   = new boolean[depth + 1];	// For each level
				spacesBeforeTitles = new int[depth + 1];
				spacesBeforeBodies = new int[depth + 1];
			} else {
				newPapers   = null;
				spacesBeforeTitles = null;
				spacesBeforeBodies = null;
			}
			// initial valid flags
			squaresPerLineValid   = true;
			linesPerPaperValid    = true;
		}

		// show dialog (modal)
		int show()
		{
			int ret = JOptionPane.CANCEL_OPTION;

			// 内容部分を作る

			Container cpane = dialog.getRootPane().getContentPane();
			cpane.setLayout(new BorderLayout());

			// 全体 (BorderLayoutのCenter)
			Container allpane = new JPanel();	// vertical
			allpane.setLayout(new BoxLayout(allpane, BoxLayout.Y_AXIS));
			
			// 1行のマス目数
			Container pane1 = new JPanel();
			pane1.setLayout(new FlowLayout(FlowLayout.LEFT));
			pane1.add(new JLabel(Tred.resources.getMessage("_TJaManuscriptPaper.d001.m001")));
			tfSquaresPerLine = new JTextField(String.valueOf(squaresPerLine), 4);
			tfSquaresPerLine.setHorizontalAlignment(JTextField.RIGHT);
			// Each edit revalidates the field and updates the OK button.
			tfSquaresPerLine.getDocument().addDocumentListener(this);
			pane1.add(tfSquaresPerLine);
			allpane.add(pane1);
			// 1枚の行数
			Container pane2 = new JPanel();
			pane2.setLayout(new FlowLayout(FlowLayout.LEFT));
			pane2.add(new JLabel(Tred.resources.getMessage("_TJaManuscriptPaper.d001.m002")));
			tfLinesPerPaper = new JTextField(String.valueOf(linesPerPaper), 4);
			tfLinesPerPaper.setHorizontalAlignment(JTextField.RIGHT);
			tfLinesPerPaper.getDocument().addDocumentListener(this);
			pane2.add(tfLinesPerPaper);
			allpane.add(pane2);
			// 注記文字
			Container pane3 = new JPanel();
			pane3.setLayout(new FlowLayout(FlowLayout.LEFT));
			pane3.add(new JLabel(Tred.resources.getMessage("_TJaManuscriptPaper.d001.m003")));
			// Has no listener; any text, including empty, is accepted.
			JTextField tfCommentStart = new JTextField(commentStart, 10);
			pane3.add(tfCommentStart);
			allpane.add(pane3);
			// 段落のはじめに全角スペース1つ挿入する
			Container pane4 = new JPanel();
			JCheckBox cbInsertSpaceBeforeParagraph = new JCheckBox(
				Tred.resources.getMessage("_TJaManuscriptPaper.d001.m004"),
				insertSpaceBeforeParagraph);
			pane4.add(cbInsertSpaceBeforeParagraph);
			allpane.add(pane4);

			// With depth -1 these arrays have length 0, and the tab block below is skipped.
			JCheckBox[] cbNewPapers = new JCheckBox[depth + 1];	// depth == -1 for Text
			JRadioButton[][] rbSpacesBeforeTitles = new JRadioButton[depth + 1][4];
			JRadioButton[][] rbSpacesBeforeBodies = new JRadioButton[depth + 1][4];
			ButtonGroup[] bgSpacesBeforeTitles = new ButtonGroup[depth + 1];
			ButtonGroup[] bgSpacesBeforeBodies = new ButtonGroup[depth + 1];
			if (depth >= 0) {
				// 階層ごとのタブ
				JTabbedPane tabbedPane = new JTabbedPane();
				for (int i = 0; i <= depth; i++) {
					JPanel paneI = new JPanel();
					paneI.setLayout(new BoxLayout(paneI, BoxLayout.Y_AXIS));
					Container paneOne = new JPanel();
					paneOne.setLayout(new FlowLayout(FlowLayout.LEFT));
					cbNewPapers[i] = new JCheckBox(Tred.resources.getMessage("_TJaManuscriptPaper.d001.m006"));
					if (i == 0) {
						// Level 0 always starts a new sheet, and the user cannot change it.
						cbNewPapers[i].setSelected(true);
						cbNewPapers[i].setEnabled(false);
					}
					paneOne.add(cbNewPapers[i]);
					paneI.add(paneOne);
					// spaces before title
					JPanel paneTwo = new JPanel();
					paneTwo.setBorder(new TitledBorder(Tred.resources.getMessage("_TJaManuscriptPaper.d001.m007")));
					bgSpacesBeforeTitles[i] = new ButtonGroup();
					for (int j = 0; j < 4; j++) {
						rbSpacesBeforeTitles[i][j] = new JRadioButton();
						rbSpacesBeforeTitles[i][j].setText(String.valueOf(j));
						bgSpacesBeforeTitles[i].add(rbSpacesBeforeTitles[i][j]);
						paneTwo.add(rbSpacesBeforeTitles[i][j]);
					}
					// Each level's radio group starts at 2 blank lines, so a selection always
					// exists when it is read back.
					rbSpacesBeforeTitles[i][2].setSelected(true);
					paneI.add(paneTwo);
					// spaces before body
					JPanel paneThree = new JPanel();
					paneThree.setBorder(new TitledBorder(Tred.resources.getMessage("_TJaManuscriptPaper.d001.m008")));
					bgSpacesBeforeBodies[i] = new ButtonGroup();
					for (int j = 0; j < 4; j++) {
						rbSpacesBeforeBodies[i][j] = new JRadioButton();
						rbSpacesBeforeBodies[i][j].setText(String.valueOf(j));
						bgSpacesBeforeBodies[i].add(rbSpacesBeforeBodies[i][j]);
						paneThree.add(rbSpacesBeforeBodies[i][j]);
					}
					rbSpacesBeforeBodies[i][2].setSelected(true);
					paneI.add(paneThree);
					//
					tabbedPane.addTab(
						Tred.resources.getMessage("_TJaManuscriptPaper.d001.m005",
							new Object[]{String.valueOf(i)}), paneI);
				}
				allpane.add(tabbedPane);
			}

			cpane.add(allpane, BorderLayout.CENTER);

			// ボタンを作る
			Container oblpane = new JPanel();
			oblpane.setLayout(new FlowLayout(FlowLayout.CENTER));
			bOk = new JButton(TUtils.OK_BUTTON_TEXT);
			bOk.addActionListener(this);
			oblpane.add(bOk);
			bCancel = new JButton(TUtils.CANCEL_BUTTON_TEXT);
			bCancel.addActionListener(this);
			oblpane.add(bCancel);
			cpane.add(oblpane, BorderLayout.SOUTH);

			dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			dialog.pack();
			dialog.setLocationRelativeTo(parent);
			// Blocks here until the dialog is hidden.
			dialog.setVisible(true);	// show modal !

			if (submitted) {
				// The scan methods test for OK_OPTION; CLOSED_OPTION below signals cancel or
				// close.
				ret = JOptionPane.OK_OPTION;
				// get values
				try {
					// OK can be pressed only while both fields parse as integers above 1, so the
					// catch is not expected to fire; any value not yet assigned would keep its
					// earlier value.
					squaresPerLine = Integer.parseInt(tfSquaresPerLine.getText());
					linesPerPaper  = Integer.parseInt(tfLinesPerPaper.getText());
				} catch (NumberFormatException nfe) { }	// values are valid
				commentStart   = tfCommentStart.getText();
				insertSpaceBeforeParagraph = cbInsertSpaceBeforeParagraph.isSelected();
				if (depth >= 0) {
					for (int i = 0; i <= depth; i++) {
						newPapers[i] = cbNewPapers[i].isSelected();
						for (int j = 0; j < 4; j++) {
							// Copies the index of the selected button, 0 to 3, as the blank-line
							// count.
							if (rbSpacesBeforeTitles[i][j].isSelected()) {
								spacesBeforeTitles[i] = j;
								break;
							}
						}
						for (int j = 0; j < 4; j++) {
							if (rbSpacesBeforeBodies[i][j].isSelected()) {
								spacesBeforeBodies[i] = j;
								break;
							}
						}
					}
				}
			} else {
				ret = JOptionPane.CLOSED_OPTION;
			}

			return ret;
		}	// end of method

		// ActionEventを受け取る
		public void actionPerformed( ActionEvent e )
		{
			Object obj = e.getSource();
			if (obj == bOk) {
				// Disposing ends the blocking setVisible in show, which then reads submitted;
				// closing the window leaves it false.
				dialog.dispose();	// close modal dialog
				submitted = true;
			} else if (obj == bCancel) {
				dialog.dispose();	// close modal dialog
			}
		}	// end of method

		/////////////////////////////////////////
		// for DocumentListener

		// DocumentEvent (attributes changed) を受け取る
		public void changedUpdate( DocumentEvent e )
		{
			textModified(e);
		}

		// DocumentEvent (text inserted) を受け取る
		public void insertUpdate( DocumentEvent e )
		{
			textModified(e);
		}

		// DocumentEvent (text removed) を受け取る
		public void removeUpdate( DocumentEvent e )
		{
			textModified(e);
		}

		// Modified
		private void textModified( DocumentEvent e )
		{
			Document doc = e.getDocument();
			// validate input
			try {
				if (doc == tfSquaresPerLine.getDocument()) {
					String text = TUtils.getAllTextOf(doc);
					try {
						// Valid only if the text parses to an integer greater than 1; empty or
						// non-numeric text fails the parse.
						squaresPerLineValid = Integer.parseInt(text) > 1;
					} catch (Exception ex) {
						squaresPerLineValid = false;
						// Rethrown only to reach the outer catch; the flag is already set, and
						// enableOkButton still runs.
						throw ex;
					}
				} else if (doc == tfLinesPerPaper.getDocument()) {
					String text = TUtils.getAllTextOf(doc);
					try {
						linesPerPaperValid = Integer.parseInt(text) > 1;
					} catch (Exception ex) {
						linesPerPaperValid = false;
						throw ex;
					}
				}
			} catch (Exception ex) {
			}
			// enable ok-button?/disable ok-button?
			enableOkButton();
		}	// end of method

		//
		private void enableOkButton()
		{
			bOk.setEnabled(squaresPerLineValid && linesPerPaperValid);
		}	// end of method

		/////////////////////////////////////////
		// getter

		// get squaresPerLine
		int getSquaresPerLine()
		{
			return squaresPerLine;
		}

		// get linesPerPaper
		int getLinesPerPaper()
		{
			return linesPerPaper;
		}

		// get commentStart
		String getCommentStart()
		{
			return commentStart;
		}

		// get insertSpaceBeforeParagraph
		boolean getInsertSpaceBeforeParagraph()
		{
			return insertSpaceBeforeParagraph;
		}

		// get newPapers
		boolean[] getNewPapers()
		{
			return newPapers;
		}

		// get spacesBeforeTitles
		int[] getSpacesBeforeTitles()
		{
			return spacesBeforeTitles;
		}

		// get spacesBeforeBodies
		int[] getSpacesBeforeBodies()
		{
			return spacesBeforeBodies;
		}

	}
}

/*
 * Writes a plain-text table of contents made of node titles, with optional chapter numbers and
 * indentation, to the clipboard or to a file. Output covers either one node, or a node followed by
 * all its descendants in tree order. Every public method routes a Writer into formatTree or
 * formatNode. Both of these first run showDialog, which stores the user's choices in instance
 * fields, and throw TCancelException unless OK was chosen. formatTheNode then writes one line per
 * node, using those fields and formatChapter. One shared instance serves all calls, so the chosen
 * settings stay on it until the next confirmed dialog.
 */
package jp.brivator.tred.plugins;

import java.awt.Container;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import jp.brivator.tred.TNodePosition;
import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.TUtils;
import jp.brivator.tred.Tred;

public class TTocFormatter implements TFormatter {
	/**
	 * Created on the first call to getInstance and reused afterwards.
	 */
	private static TTocFormatter theFormatter;  ///< 唯一の TTocFormatter

	/**
	 * Each index matches a case in formatChapter: 0 shows no number, 1 joins with dots, 2 adds a
	 * trailing dot, 3 joins with hyphens.
	 */
	private static final String[] chapterFormatSel = {
		Tred.resources.getMessage("_TTocFormatter.chapterFormatSel.m001"),
		"1.2.3",
		"1.2.3.",
		"1-2-3",
	};

	private static final String[] indentationSel = {
		Tred.resources.getMessage("_TTocFormatter.indentationSel.m001"),
		Tred.resources.getMessage("_TTocFormatter.indentationSel.m002"),
		Tred.resources.getMessage("_TTocFormatter.indentationSel.m003"),
		Tred.resources.getMessage("_TTocFormatter.indentationSel.m004"),
		Tred.resources.getMessage("_TTocFormatter.indentationSel.m005"),
		Tred.resources.getMessage("_TTocFormatter.indentationSel.m006"),
	};

	/**
	 * Each entry lines up by index with the label in indentationSel and is written once per level
	 * of depth.
	 */
	private static final String[] indentations = {
		"", " ", "  ", "    ", "        ", "\t",
	};

	// ダイアログの状態を保存しておくフィールド
	private int rootLevel;
	/**
	 * These settings are assigned only when the dialog returns OK, and formatTheNode and
	 * formatChapter read them.
	 */
	private int chapterFormat;
	private String chapterPrefix;
	private String indentation;
	private String lineFeed;

	// ヘルパーオブジェクト
	private TPluginHelper helper;

	public static TTocFormatter getInstance() {
		if (theFormatter == null) {
			theFormatter = new TTocFormatter();
		}
		return theFormatter;
	}

	public void formatTreeToClipboard(TTreeNode root, Locale loc, TPluginHelper helper)
		throws IOException, TCancelException {
		// The text is gathered in memory and placed on the clipboard only after formatting
		// finishes, so a cancel leaves the clipboard unchanged.
		StringWriter strWriter = new StringWriter();
		formatTree(root, strWriter, loc, helper);
		strWriter.close();
		TUtils.setStringContentToClipboard(strWriter.toString());
	}

	public void formatNodeToClipboard(TTreeNode root, Locale loc, TPluginHelper helper)
		throws IOException, TCancelException {
		StringWriter strWriter = new StringWriter();
		formatNode(root, strWriter, loc, helper);
		strWriter.close();
		TUtils.setStringContentToClipboard(strWriter.toString());
	}

	public void formatTreeToFile(
			TTreeNode root, File file, Locale loc, TPluginHelper helper)
		throws IOException, TCancelException {
		// Formats into memory first, so a cancelled dialog leaves the file as it was.
		StringWriter text = new StringWriter();
		formatTree(root, text, loc, helper);
		TUtils.setStringContentToFile(text.toString(), file);
	}

	public void formatNodeToFile(
			TTreeNode root, File file, Locale loc, TPluginHelper helper)
		throws IOException, TCancelException {
		StringWriter text = new StringWriter();
		formatNode(root, text, loc, helper);
		TUtils.setStringContentToFile(text.toString(), file);
	}

	private void formatTree(TTreeNode root, Writer writer, Locale loc, TPluginHelper helper)
		throws IOException, TCancelException {
		TTreeNode node = root;

		// The helper is kept in a field so that showDialog can reach the parent frame.
		this.helper = helper;
		int ret = showDialog(root, true);
		helper.getFrame().repaint();  // 上位リージョンをきれいにします。
		if (ret != JOptionPane.OK_OPTION) {
			throw new TCancelException();
		}

		// started is signalled only after the dialog is confirmed.
		helper.started();

		// 指定されたノードを最初に書き出します。
		formatTheNode(root, root.getLevel() - rootLevel, writer, helper);
		// 以下後続ノードを処理して行きます。
		for (node = (TTreeNode) root.getNextNode();
			 node != null && root.isNodeDescendant(node);
			 node = (TTreeNode) node.getNextNode()) {
			// getNextNode walks in pre-order, and the loop stops at the first node outside the
			// root's subtree. lineFeed goes only between entries, and every entry already ends
			// with a newline, so lineFeed "\n" leaves one blank line between entries.
			writer.write(lineFeed);
			// Depth is measured from the ancestor picked in the dialog, not from the tree root.
			formatTheNode(node, node.getLevel() - rootLevel, writer, helper);
		}
	}

	private void formatNode(TTreeNode root, Writer writer, Locale loc, TPluginHelper helper)
		throws IOException, TCancelException {
		this.helper = helper;
		int ret = showDialog(root, false);
		helper.getFrame().repaint();  // 上位リージョンをきれいにします。
		if (ret != JOptionPane.OK_OPTION) {
			throw new TCancelException();
		}

		helper.started();

		// 指定されたノードを書き出します。
		formatTheNode(root, root.getLevel() - rootLevel, writer, helper);
	}

	/**
	 * With baseNodeSelect false, the line feed panel is never shown, and lineFeed is set from the
	 * default first button, which gives "".
	 */
	private int showDialog(TTreeNode root, boolean baseNodeSelect) {
		// パネルの配置を作成します。
		Container panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		// ルートとなるノードの選択領域のレイアウトを作ります。
		JPanel ancestorPanel = new JPanel();
		ancestorPanel.setBorder(new TitledBorder(
					Tred.resources.getMessage("_TTocFormatter.d001.m006")));
		TUtils.TAncestorComboBox ancestorCombo
			= TUtils.createAncestorComboBox(root);
		ancestorPanel.add(ancestorCombo);
		panel.add(ancestorPanel);

		// チャプター書式選択領域のレイアウトを作ります。
		JPanel chapterPanel = new JPanel(new GridLayout(2, 1));
		chapterPanel.setBorder(new TitledBorder(
					Tred.resources.getMessage("_TTocFormatter.d001.m001")));
		JComboBox combo = new JComboBox<>(chapterFormatSel);
		// Index 1 is preselected, which is the "1.2.3" style.
		combo.setSelectedIndex(1);
		combo.setBorder(new TitledBorder(
					Tred.resources.getMessage("_TTocFormatter.d001.m002")));
		chapterPanel.add(combo);
		JTextField text = new JTextField(20);
		text.setBorder(new TitledBorder(
					Tred.resources.getMessage("_TTocFormatter.d001.m003")));
		chapterPanel.add(text);
		panel.add(chapterPanel);

		// 改行行数選択領域のレイアウトを作ります。
		// この領域はツリー出力のときのみ出現します。
		JPanel lineFeedPanel = new JPanel();
		lineFeedPanel.setBorder(new TitledBorder(
					Tred.resources.getMessage("_TTocFormatter.d001.m004")));
		ButtonGroup group = new ButtonGroup();
		AbstractButton button0 = new JRadioButton("0", true);
		AbstractButton button1 = new JRadioButton("1");
		AbstractButton button2 = new JRadioButton("2");
		AbstractButton button3 = new JRadioButton("3");
		group.add(button0);
		group.add(button1);
		group.add(button2);
		group.add(button3);
		lineFeedPanel.add(button0);
		lineFeedPanel.add(button1);
		lineFeedPanel.add(button2);
		lineFeedPanel.add(button3);
		if (baseNodeSelect) {
			panel.add(lineFeedPanel);
		}

		// インデント指定領域のレイアウトを作ります。
		JPanel indentationPanel = new JPanel();
		indentationPanel.setBorder(new TitledBorder(
					Tred.resources.getMessage("_TTocFormatter.d001.m005")));
		JComboBox indentationCombo = new JComboBox<>(indentationSel);
		// Index 2 is preselected, which selects the two-space entry of indentations.
		indentationCombo.setSelectedIndex(2);
		indentationPanel.add(indentationCombo);
		panel.add(indentationPanel);

		int ret = JOptionPane.showConfirmDialog(helper.getFrame(), panel,
						"Simple table of contents", JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.PLAIN_MESSAGE);

		if (ret == JOptionPane.OK_OPTION) {
			// Picking an ancestor at level 1 for a node at level 3 indents that node by 2 steps
			// and drops 1 leading entry from its chapter number.
			rootLevel = ancestorCombo.getSelectedNode().getLevel();
			chapterFormat = combo.getSelectedIndex();
			chapterPrefix = text.getText();
			// 選択された改行行数を lineFeed にセットします。
			if (button0.isSelected()) {
				lineFeed = "";
			} else if (button1.isSelected()) {
				lineFeed = "\n";
			} else if (button2.isSelected()) {
				lineFeed = "\n\n";
			} else {
				// The last button, "3", is the only case left.
				lineFeed = "\n\n\n";
			}
			indentation = indentations[indentationCombo.getSelectedIndex()];
		}

		return ret;
	}

	/**
	 * A line is built from the indentation repeated level times, the prefix, the chapter, a space
	 * only if the chapter is non-empty, the title and a newline: level 2, indentation "  ", prefix
	 * "Ch", chapter "1.2" and title "Intro" give "    Ch1.2 Intro\n".
	 */
	private void formatTheNode(TTreeNode node, int level, Writer writer, TPluginHelper helper)
		throws IOException {
		// インデントします。
		for (int i = 0; i < level; i++) {
			writer.write(indentation);
		}
		// チャプターのプレフィックスを出力します。
		writer.write(chapterPrefix);
		// チャプター番号を出力します。
		String s = formatChapter(node.getNodePosition());
		writer.write(s);
		if (s.length() > 0) {
			writer.write(' ');
		}
		// ノードタイトル文字列を出力します。
		writer.write(helper.getTitleText(node));
		writer.write('\n');
	}

	/*!
	 * @brief ルートからの相対 chapter 文字列を作成します。
	 *
	 * 相対 chapter 文字列は "1.1.2" などの形式で記述されます。
	 * ルートからのノードの位置を表すとともに Table Of Contents の
	 * 目次番号として使うことができます。
	 * 相対 chapter 文字列末尾のドット(.) の有無は chapterFormat の
	 * 値によって変わります。
	 *
	 * @return
	 *  ルートからの相対 chapter 文字列です。
	 */
	private String formatChapter(TNodePosition position) {
		String dot = ".";
		String dash = "-";
		// The position is cloned so that removing entries does not change the node's own position.
		TNodePosition relativeNodePosition = (TNodePosition) position.clone();

		for (int i = 0; i < rootLevel; i++) {
			// Removes rootLevel leading entries, so numbering starts from the chosen ancestor.
			relativeNodePosition.removeElementAt(0);
		}

		switch (chapterFormat) {
		// An unknown format falls through to case 0 and prints no number.
		default:  // fall through.
		case 0:
			// 章番号を表示しない
			return "";  //>>> premature return <<<

		case 1:
			// ドットなし
			return relativeNodePosition.stringify("", 1, dot);

		case 2:
			// ドットあり
			if (relativeNodePosition.isEmpty()) {
					// 最後のドットだけ表示されるのを防止
					return "";
			} else {
				// The chosen ancestor itself has an empty relative position; without the empty
				// check it would print a lone ".".
				return relativeNodePosition.stringify("", 1, dot) + ".";
			}

		case 3:
			// ドットをハイフンにする
			return relativeNodePosition.stringify("", 1, dash);
		}
	}
}

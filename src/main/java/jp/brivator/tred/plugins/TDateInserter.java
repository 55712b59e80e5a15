/*
 * Inserts the current date, formatted with a SimpleDateFormat pattern the user picks, into a
 * node's title or body document, replacing the selected range. The first call goes through
 * editText, which shows a dialog with a live preview. It returns the formatter, and callers pass
 * that formatter to editTextNext to insert more dates without a dialog. One shared instance keeps
 * the Swing fields, the pattern list and each locale's last pattern index between calls. The combo
 * boxes and the pattern field send their events back to this object, and each event rebuilds the
 * formatter and the preview through patternChanged.
 */
package jp.brivator.tred.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.TUtils;
import jp.brivator.tred.Tred;

/**
 * 日付を挿入する {@link TMacro1} と{@link TMacro2}。
 * 表示形式・ロケールを指定できるようになっている。
 */
public class TDateInserter
	implements TMacro1, TMacro2, ActionListener, DocumentListener {
	
	/**	シングルトンオブジェクト。 */
	private static TDateInserter theInserter = null;
	
	/**
	 * シングルトンオブジェクトを返す。
	 */
	public static TDateInserter getInstance() {
		// Created on first use; later calls return the same object, so patterns added in the
		// dialog and each locale's last choice persist.
		if (theInserter == null) {
			theInserter = new TDateInserter();
		}
		return theInserter;
	}
	
	/** 日付書式の候補。 */	
	private Vector patterns = new Vector();

	/** 書式指定文字の一覧。 */	
	private Vector formats = new Vector();

	/** {@link #formats} の説明。 */	
	private Vector labels = new Vector();
	
	/**	日付書式指定用テキストフィールド。 */
	private JTextField format;
	
	/** 表示用テキストフィールド */
	private JTextField display;

	/** 日付シリアライザ */
	private SimpleDateFormat sdf;

	/** ロケールごとに最後に選択した日付書式のインデックス。 */
	private int[] ls;

	/** 日付書式指定コンボボックス。 */
	private JComboBox comboFormat;
	
	/** 書式指定文字選択コンボボックス。 */
	private JComboBox comboStyle;
	
	/** 言語選択コンボボックス。 */
	private JComboBox comboLocale;

	/** ロケールインデックス。 */
	private int locale;
	
	/**	Java環境に設定された言語設定。 */
	private Locale[] locales;
	
	/**	言語設定の名前。 */
	private String[] localeNames;
	
	public TDateInserter() {
		StringTokenizer st = new StringTokenizer(
			Tred.resources.getSettingString("dateInserter.patterns"), "\t");
		while (st.hasMoreTokens()) {
			patterns.add(st.nextToken());
		}

		// Each line is "letters<TAB>description". A line without a tab gets an empty description
		// and the m001 message; a line with one gets m002 filled with both parts.
		st = new StringTokenizer(
			Tred.resources.getSettingString("dateInserter.formats"), "\n");
		while (st.hasMoreTokens()) {
			String entry = st.nextToken();
			String label, after;
			int index = entry.indexOf(9);
			if (index < 0) {
				label = entry;
				after = "";
			} else {
				label = entry.substring(0, index);
				after = entry.substring(index + 1);
			}
			formats.add(label);
			after = Tred.resources.getMessage(
				(after.length() <= 0) ? "_TDateInserter.m001" : "_TDateInserter.m002",
				new Object[] { label, after });
			this.labels.add(after);
		}

		this.comboFormat = null;
		this.comboStyle = null;
		this.comboLocale = null;
		this.format = new JTextField(20);
		this.display = new JTextField(40);
		this.display.setEditable(false);
		
		this.sdf = null;
		// Registered once here, so the setText in selectFormat triggers patternChanged, and that
		// is what sets sdf before the dialog is shown.
		this.format.getDocument().addDocumentListener(this);
		
		this.locale = 0;
		this.locales = Locale.getAvailableLocales();
		// Every locale starts at pattern index 0.
		this.ls = new int[this.locales.length];
		this.localeNames = new String[locales.length];
		for (int i = 0; i < locales.length; i++) {
			ls[i] = 0;
			this.localeNames[i] = this.locales[i].getDisplayName();
		}
	}

	/**
	 * 「ノードの表題に日付を挿入」の本体。
	 * @param node 選択されているノード。
	 * @param selectedStart 選択範囲の先頭位置。
	 * @param selectedEnd 選択範囲の末尾位置。
	 * @param locale ロケール。
	 * @param helper 実行している処理を表す {@link TPluginHelper}。
	 * @return 日付シリアライザ。
	 */
	public Object editTitle(TTreeNode node, int selectedStart, int selectedEnd, Locale locale, TPluginHelper helper) throws TCancelException {
		return editText(helper.getTitleDocument(node), selectedStart, selectedEnd, locale, helper);
	}

	/**
	 * 「ノードの表題に日付を挿入」を複数回実行するための処理。
	 * @param node 選択されているノード。
	 * @param selectedStart 選択範囲の先頭位置。
	 * @param selectedEnd 選択範囲の末尾位置。
	 * @param locale ロケール。
	 * @param formatter 日付シリアライザ。
	 * @param helper 実行している処理を表す {@link TPluginHelper}。
	 */
	public Object editTitleNext(TTreeNode node, int selectedStart, int selectedEnd, Locale locale, Object formatter, TPluginHelper helper) {
		return editTextNext(helper.getTitleDocument(node), selectedStart, selectedEnd, locale, formatter, helper);
	}
	
	/**
	 * 「ノードの本文に日付を挿入」の本体。
	 * @param node 選択されているノード。
	 * @param selectedStart 選択範囲の先頭位置。
	 * @param selectedEnd 選択範囲の末尾位置。
	 * @param locale ロケール。
	 * @param helper 実行している処理を表す {@link TPluginHelper}。
	 * @return 日付シリアライザ。
	 */
	public Object editBody(TTreeNode node, int selectedStart, int selectedEnd, Locale locale, TPluginHelper helper) throws TCancelException {
		return editText(helper.getBodyDocument(node), selectedStart, selectedEnd, locale, helper);
	}

	/**
	 * 「ノードの本文に日付を挿入」を複数回実行するための処理。
	 * @param node 選択されているノード。
	 * @param selectedStart 選択範囲の先頭位置。
	 * @param selectedEnd 選択範囲の末尾位置。
	 * @param locale ロケール。
	 * @param formatter 日付シリアライザ。
	 * @param helper 実行している処理を表す {@link TPluginHelper}。
	 */
	public Object editBodyNext(TTreeNode node, int selectedStart, int selectedEnd, Locale locale, Object formatter, TPluginHelper helper) {
		return editTextNext(helper.getBodyDocument(node), selectedStart, selectedEnd, locale, formatter, helper);
	}
	
	public Object editText(Document doc, int selectedStart, int selectedEnd, Locale locale, TPluginHelper helper) throws TCancelException {
		// ダイアログを開いて書式指定する。
		SimpleDateFormat formatter = selectFormat(locale, helper);
		// A cancelled dialog surfaces as TCancelException, so the caller stops before any text is
		// inserted.
		if (formatter == null) {
			throw new TCancelException();
		}
		
		try {
			// The date is formatted at call time, and the formatter is returned so later
			// insertions reuse the same pattern.
			TUtils.editSelection(doc, selectedStart, selectedEnd, true, formatter.format(new Date()), null);
		} catch (BadLocationException ex) {
			// 現状では発生しないはず。
		}
		return formatter;
	}

	public Object editTextNext(Document doc, int selectedStart, int selectedEnd, Locale locale, Object formatter, TPluginHelper helper) {
		// formatter must be the object returned by editText; any other type fails this cast with
		// ClassCastException.
		SimpleDateFormat format = (SimpleDateFormat) formatter;
		try {
			TUtils.editSelection(doc, selectedStart, selectedEnd, true, format.format(new Date()), null);
		} catch (BadLocationException ex) {
			// 現状では発生しないはず。
		}
		return formatter;
	}

	/**
	 * 日付書式を選択するためのダイアログを表示する。
	 * @param locale ロケール。
	 * @param helper 実行している処理を表す {@link TPluginHelper}。
	 */
	private SimpleDateFormat selectFormat(Locale locale, TPluginHelper helper) {
		// A locale not among the available ones falls back to index 0.
		this.locale = 0;
		for (int i = 0; i < this.locales.length; i++) {
			if (locale.equals(this.locales[i])) {
				this.locale = i;
				break;
			}
		}
		
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));

		// 表示ラベル。
		this.display.setBorder(new TitledBorder(Tred.resources.getMessage("_TDateInserter.m003")));
		topPanel.add(this.display);
		
		// 日付書式テキストフィールド。
		this.format.setBorder(new TitledBorder(Tred.resources.getMessage("_TDateInserter.m004")));
		// Requires patterns to be non-empty. This setText fires document events, and those build
		// sdf and the preview for the chosen locale.
		this.format.setText((String)this.patterns.elementAt(this.ls[this.locale]));
		topPanel.add(this.format);
		
		JPanel panel = new JPanel();
		
		// 日付書式コンボボックス。
		this.comboFormat = new JComboBox(this.patterns);
		this.comboFormat.setBorder(new TitledBorder(Tred.resources.getMessage("_TDateInserter.m005")));
		// The listener is attached after setSelectedIndex, so setting the initial selection does
		// not overwrite the pattern field.
		this.comboFormat.setSelectedIndex(this.ls[this.locale]);
		this.comboFormat.addActionListener(this);
		panel.add(this.comboFormat);
		
		// 書式指定文字コンボボックス。
		this.comboStyle = new JComboBox(this.labels);
		this.comboStyle.setBorder(new TitledBorder(Tred.resources.getMessage("_TDateInserter.m006")));
		this.comboStyle.addActionListener(this);
		panel.add(this.comboStyle);

		// 言語コンボボックス。		
		this.comboLocale = new JComboBox(this.localeNames);
		this.comboLocale.setBorder(new TitledBorder(Tred.resources.getMessage("_TDateInserter.m007")));
		// This also happens before addActionListener, so the initial locale selection does not
		// rebuild the formatter a second time.
		this.comboLocale.setSelectedIndex(this.locale);
		this.comboLocale.addActionListener(this);
		panel.add(this.comboLocale);

		topPanel.add(panel);
		
		// ダイアログを表示する。
		int result = JOptionPane.showConfirmDialog(
			helper.getFrame(),
			topPanel,
			Tred.resources.getMessage("_TDateInserter.d001.title"),
			JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.PLAIN_MESSAGE);

		// An invalid pattern leaves no formatter, and counts as a cancel.
		if (result != JOptionPane.OK_OPTION || this.sdf == null) {
			return null;
		}
	
		// 選択された日付書式を温存する。
		String selectedFormat = this.format.getText();
		int selectedFormatIndex = -1;
		for (int i = 0; i < this.patterns.size(); i++) {
			if (((String)this.patterns.elementAt(i)).equals(selectedFormat)) {
				// 選択リスト内の選択された書式を発見。
				selectedFormatIndex = i;
				break;
			}
		}
		if (selectedFormatIndex >= 0) {
			// 同じのが残っていた。
			this.ls[this.locale] = selectedFormatIndex;
		} else {
			// 新しいのを追加。
			this.patterns.addElement(selectedFormat);
			this.ls[this.locale] = this.patterns.size() - 1;
		}
		
		// 日付書式を返す。
		return this.sdf;
	}

	/**
	 * コンボボックスの処理。
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == this.comboFormat) {
			this.format.setText((String) this.comboFormat.getSelectedItem());
		} else if (source == this.comboStyle) {
			// Puts the chosen letters at the caret or over the selection in the pattern field;
			// that edit then updates the preview through the document listener.
			this.format.replaceSelection((String) this.formats.elementAt(this.comboStyle.getSelectedIndex()));
		} else if (source == this.comboLocale) {
			// A locale change rebuilds the formatter but keeps the pattern text; the pattern is
			// later remembered under this newly chosen locale.
			this.locale = ((JComboBox)source).getSelectedIndex();
			patternChanged();
		}
	}

	/**
	 * テキストフィールドの処理。
	 */
	public void changedUpdate(DocumentEvent e) {
		patternChanged();
	}
	public void insertUpdate(DocumentEvent e) {
		patternChanged();
	}
	public void removeUpdate(DocumentEvent e) {
		patternChanged();
	}

	/**
	 * 書式が変更されたら表示更新。
	 */
	private void patternChanged() {
		// An invalid pattern makes the SimpleDateFormat constructor throw
		// IllegalArgumentException; sdf is then cleared and the preview shows the reason.
		try {
			this.sdf = new SimpleDateFormat(this.format.getText(), this.locales[this.locale]);
			this.display.setText(this.sdf.format(new Date()));
		} catch (IllegalArgumentException ex) {
			this.sdf = null;
			this.display.setText(ex.getMessage());
		}
		this.display.revalidate();
	}
}

/*
 * Strips leading and/or trailing whitespace from every line of a node's title, its body, or a
 * range of a document. getInstance returns one shared trimmer for each combination of the L and T
 * flags. editTitle and editBody fetch the document through the helper and pass it to editText, and
 * each Next variant repeats the first call, ignoring the earlier result. editText scans the
 * selected text with a three-state machine and writes the result back only if it differs. It
 * returns null in every case.
 */
package jp.brivator.tred.plugins;

import java.util.Locale;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.TUtils;

public class TTrimmer implements TMacro1, TMacro2 {
	/**
	 * These hold one cached trimmer each, for the modes L only, T only, and both.
	 */
	private static TTrimmer theTrimmerL = null;
	private static TTrimmer theTrimmerT = null;
	private static TTrimmer theTrimmerLT = null;

	private boolean removeLeadingBlanks;
	private boolean removeTrailingBlanks;

	/*!
	 * @brief 動作の指定ごとに唯一の TTrimmer を返します。
	 *
	 * @return
	 *  TTrimmer が返されます。
	 */
	public static TTrimmer getInstance(String mode) {
		// 'L' adds 1 and 'T' adds 2, so "LT" or "TL" gives 3; other characters in mode are
		// ignored.
		int ident = 0;
		if (mode.indexOf('L') >= 0) {
			ident += 1;
		}
		if (mode.indexOf('T') >= 0) {
			ident += 2;
		}

		switch (ident) {
		case 1:
			if (theTrimmerL == null) theTrimmerL = new TTrimmer(mode);
			return theTrimmerL;  //>>> premature return <<<
		case 2:
			if (theTrimmerT == null) theTrimmerT = new TTrimmer(mode);
			return theTrimmerT;  //>>> premature return <<<
		case 3:
			if (theTrimmerLT == null) theTrimmerLT = new TTrimmer(mode);
			return theTrimmerLT;  //>>> premature return <<<
		// A mode containing neither letter has no work to do and is rejected.
		default:
			// L も T も指定されていない場合
			throw new IllegalArgumentException();  //>>> premature return <<<
		}
	}

	/*!
	 * @brief TTrimmer を生成します。
	 *
	 * @param[in] mode
	 *  動作を設定します。以下の文字を含む文字列で設定します。
	 * - 'L' : 行頭の空白文字を削除します。
	 * - 'T' : 行末の空白文字を削除します。
	 */
	public TTrimmer(String mode) {
		removeLeadingBlanks = (mode.indexOf('L') >= 0);
		removeTrailingBlanks = (mode.indexOf('T') >= 0);
	}

	public Object editTitle(TTreeNode node,
		int start, int end, Locale loc, TPluginHelper helper) {
		// The two ends of the selection are passed on as the range to edit.
		return editText(helper.getTitleDocument(node),
						start, end, loc, helper);
	}

	public Object editTitleNext(TTreeNode node,
		int start, int end, Locale loc, Object result, TPluginHelper helper) {
		return editTitle(node, start, end, loc, helper);
	}

	public Object editBody(TTreeNode node,
		int start, int end, Locale loc, TPluginHelper helper) {
		return editText(helper.getBodyDocument(node),
						start, end, loc, helper);
	}

	public Object editBodyNext(TTreeNode node,
		int start, int end, Locale loc, Object result, TPluginHelper helper) {
		return editBody(node, start, end, loc, helper);
	}

	public Object editText(Document doc, int start, int end,
						   Locale loc, TPluginHelper helper) {
		String text = "";
		// 選択範囲のテキストを読み込みます。
		try {
			// If the range cannot be read, text stays empty and the method returns without
			// changes.
			text = TUtils.getSelectedText(doc, start, end);
		} catch (BadLocationException ignore) {}
		if (text.length() == 0) {  // テキストがないケース
			return null;
		}
		StringBuffer buf = new StringBuffer();

		// 行頭の空白文字（タブ文字を含む）をカットするかチェックし、
		// trailing が設定されていたら trailing もチェックします。
		final int stateTop = 0;
		// stateTop means the scan is at a line start with no word seen yet, stateWord means it is
		// just after a non-blank, and stateBlanks means it is inside a run of blanks.
		final int stateWord = 1;
		final int stateBlanks = 2;
		int state = stateTop;
		int i = 0;
		int blanksStartPos = 0;
		while (i < text.length()) {
			char ch = text.charAt(i);
			// A newline is tested before isWhitespace because it also counts as whitespace; a
			// blank run pending when the newline arrives is dropped, which removes the trailing
			// blanks.
			if (ch == '\n') {
				// 改行文字である
				buf.append('\n');
				state = stateTop;
			} else if (Character.isWhitespace(ch)) {
				// 空白文字である
				switch (state) {
				case stateTop:
					// With L set, blanks at the line start are skipped while the state stays at
					// the top.
					if (removeLeadingBlanks) {
						// スルーします。
					} else if (removeTrailingBlanks) {
						// TrailingBlank を検出
						blanksStartPos = i;
						// With only T set, leading blanks are held as a pending run, so a line of
						// blanks only vanishes, while a following word restores them.
						state = stateBlanks;
					} else {
						buf.append(ch);
					}
					break;

				case stateWord:
					// The start of a blank run after a word is recorded so the run can be restored
					// if a word follows.
					if (removeTrailingBlanks) {
						// TrailingBlank を検出
						blanksStartPos = i;
					} else {
						buf.append(ch);
					}
					state = stateBlanks;
					break;

				case stateBlanks:
					if (removeTrailingBlanks) {
						// スルーします。
					} else {
						buf.append(ch);
					}
					break;
				}
			} else {
				// 単語文字である
				switch (state) {
				case stateTop:  // fall through
				case stateWord:
					buf.append(ch);
					state = stateWord;
					break;

				case stateBlanks:
					// A word after the run proves the run was not trailing: with T, "a  b  \n"
					// becomes "a  b\n".
					if (removeTrailingBlanks) {
						// 行末でなかった空白を吐き出します。
						buf.append(text.substring(blanksStartPos, i));
					}

					buf.append(ch);
					state = stateWord;
				}
			}

			++i;
		}

		String s = buf.toString();
		// 何も変化しなければ何もしません。
		if (s.equals(text)) {
			return null;
		}

		try {
			// The result replaces the whole selected range of the document.
			TUtils.editSelection(doc, start, end, true, s, null);
		} catch (BadLocationException ignore) {
		}

		return null;
	}

	public Object editTextNext(Document doc, int start, int end, Locale loc,
								Object result, TPluginHelper helper) {
		return editText(doc, start, end, loc, helper);
	}
}

/*
 * A file chooser filter that accepts directories and files whose names end in one of its
 * extensions, ignoring case. Its description lists each extension in a "(*.ext, ...)" suffix. The
 * no-argument constructor reads one extension and its description from the application settings.
 */
package jp.brivator.tred.plugins;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import jp.brivator.tred.Tred;

/**
 * {@link Tred} のデフォルトのファイルフィルタ。
 * @see jp.brivator.tred.Tred
 */
public class TDefaultFileFilter extends FileFilter {
	
	/**	シングルトンオブジェクト。 */
	protected static TDefaultFileFilter theFilter = null;

	/**
	 * 設定に基づく新しいフィルタを返す。
	 */
	public static TDefaultFileFilter getInstance() {		
		// Returns a new filter on each call, so the settings are read again every time.
		return new TDefaultFileFilter();
	}
	
	// 記述。
	protected String description;
	
	// 拡張子。
	protected String[] extensions;
	
	/**
	 * コンストラクタ。
	 * ファイルの拡張子と説明を設定から取得する。
	 */
	public TDefaultFileFilter() {
		this(
			Tred.resources.getMessage("tred.file.extention.description"),
			Tred.resources.getSettingString("tred.file.extention"));
	}

	/**
	 * コンストラクタ。
	 * 表示するファイルの拡張子と説明を引数にとる。
	 * @param description ファイルの説明。
	 * @param extention ファイル拡張子。
	 */
	public TDefaultFileFilter(String description, String extention) {
		this(description, new String[] { extention });
	}

	/**
	 * コンストラクタ。
	 * 表示するファイルの拡張子と説明を引数にとる。
	 * @param description ファイルの説明。
	 * @param extentions ファイル拡張子。
	 */
	public TDefaultFileFilter(String description, String[] extentions) {
		StringBuffer buf = new StringBuffer(description);
		String p = " (";
		this.extensions = new String[extentions.length];
		for (int i = 0; i < extentions.length; i++) {
			// Extensions are stored lower-cased with a leading dot. For example, description
			// "Docs" with {"ABC","txt"} gives the extensions ".abc" and ".txt" and the description
			// "Docs (*.abc, *.txt)".
			extensions[i] = "." + extentions[i].toLowerCase();
			buf.append(p);
			buf.append("*");
			buf.append(extensions[i]);
			p = ", ";
		}
		buf.append(")");
		this.description = buf.toString();
	}

	/**
	 * ファイルの説明を返す。
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * ファイルを受理するか否かの判定。
	 */
	public boolean accept(File f) {
		// Directories are always accepted so the user can still navigate.
		if (f.isDirectory()) {
			return true;
		}
		// The name is lower-cased so "X.ABC" matches ".abc"; because of the stored dot, a file
		// named just "abc" does not match.
		String filename = f.getName().toLowerCase();
		for (int i = 0; i < extensions.length; i++) {
			if (filename.endsWith(this.extensions[i])) {
				return true;
			}
		}
		return false;
	}	
}

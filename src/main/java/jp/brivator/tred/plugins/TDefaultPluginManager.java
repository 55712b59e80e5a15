/*
 * Reads plugin settings when it is built and creates an array of TPluginLoader objects for each
 * plugin kind; getLoaders hands these out by a numeric code. For each kind, a list setting names
 * the loaders. For each name, "<prefix><name>.description" and "<prefix><name>.load" give a
 * description and a "class[/method][+param]" spec, which createLoader splits before building a
 * TDefaultPluginLoader. A kind with an empty list leaves its array null, so getLoaders returns
 * null both for that kind and for unknown codes.
 */
package jp.brivator.tred.plugins;

import java.util.StringTokenizer;
import java.util.Vector;

import jp.brivator.tred.TConsts;
import jp.brivator.tred.TDefaultPluginLoader;
import jp.brivator.tred.TPluginLoader;
import jp.brivator.tred.TPluginManager;
import jp.brivator.tred.Tred;

/**
 * {@link TPluginManager} のデフォルト実装。
 * 設定に基づいて標準的なプラグインのローダーを作成する。
 */
public class TDefaultPluginManager implements TPluginManager, TConsts {

	/** デフォルトのサプライヤメソッド名。 */
	public static final String DEFAULT_SUPPLIER_METHOD = "getInstance";
	
	/** シングルトンオブジェクト。 */
	protected static TDefaultPluginManager theManager;
	
	/**	エディタータイプ、EDITOR1+ACTION_ファクトリの配列。 */
	protected TPluginLoader[] ed1ActionFactoryFinderLoaders;

	/**	エディタータイプ、EDITOR2+ACTION_ファクトリの配列。 */
	protected TPluginLoader[] ed2ActionFactoryFinderLoaders;

	/**	エディタータイプ、EDITOR_WORKSHEET+ACTION_ファクトリの配列。 */
	protected TPluginLoader[] edwActionFactoryFinderLoaders;

	/**
	 * {@link javax.swing.filechooser.FileFilter FileFilter}を返す
	 * {@link TPluginLoader}の配列。
	 */
	protected TPluginLoader[] fileFilterLoaders;
	
	/**
	 * {@link TFormatter}を返す
	 * {@link TPluginLoader}の配列。
	 */
	protected TPluginLoader[] formatterLoaders;

	/**
	 * {@link TScanner}を返す
	 * {@link TPluginLoader}の配列。
	 */
	protected TPluginLoader[] scannerLoaders;
	
	/**
	 * {@link TMacro1}を返す
	 * {@link TPluginLoader}の配列。
	 */
	protected TPluginLoader[] macro1Loaders;
	
	/**
	 * {@link TMacro2}を返す
	 * {@link TPluginLoader}の配列。
	 */
	protected TPluginLoader[] macro2Loaders;

	/**
	 * @return シングルトンオブジェクト。
	 */
	public static TDefaultPluginManager getInstance() {
		// Created on first call and shared afterwards, so the settings are read only once per
		// process.
		if (theManager == null) {
			theManager = new TDefaultPluginManager();
		}
		return theManager;
	}
	
	/**
	 * 通常コンストラクタ。
	 */
	public TDefaultPluginManager() {
		// プラグインの種類ごとのインタフェースクラスを取得する。
		Class ax = null;
		Class fx = null;
		Class fmx = null;
		Class sx = null;
		Class m1 = null;
		Class m2 = null;		
		// If any lookup fails, Tred.tred.abort is called; classes looked up before the failure
		// keep their values and the rest stay null.
		try {
			ax = Class.forName("jp.brivator.tred.TActionFactoryFinder");
			fx = Class.forName("javax.swing.filechooser.FileFilter");
			fmx = Class.forName("jp.brivator.tred.plugins.TFormatter");
			sx = Class.forName("jp.brivator.tred.plugins.TScanner");
			m1 = Class.forName("jp.brivator.tred.plugins.TMacro1");
			m2 = Class.forName("jp.brivator.tred.plugins.TMacro2");			
		} catch (ClassNotFoundException ex) {
			// プラグインのクラスが見つからない？。 
			Tred.tred.abort("Assertion Error: plug-in class not found.", false, ASSERTION_ERROR_EXIT);
		}
		
		// まずアクションファクトリのローダーを作成する。
		Vector array;

		// The Vector is copied into a typed array only when it holds at least one loader.
		array = createLoaders("plugin.ed1ActionFactoryFinders", "plugin.ed1ActionFactoryFinder.", ax);
		if (array.size() > 0) {
			this.ed1ActionFactoryFinderLoaders = new TPluginLoader[array.size()];
			for (int i = 0; i < array.size(); i++) {
				this.ed1ActionFactoryFinderLoaders[i] = (TPluginLoader) array.elementAt(i);
			}
		}

		array = createLoaders("plugin.ed2ActionFactoryFinders", "plugin.ed2ActionFactoryFinder.", ax);
		if (array.size() > 0) {
			this.ed2ActionFactoryFinderLoaders = new TPluginLoader[array.size()];
			for (int i = 0; i < array.size(); i++) {
				this.ed2ActionFactoryFinderLoaders[i] = (TPluginLoader) array.elementAt(i);
			}
		}

		array = createLoaders("plugin.edwActionFactoryFinders", "plugin.edwActionFactoryFinder.", ax);
		if (array.size() > 0) {
			this.edwActionFactoryFinderLoaders = new TPluginLoader[array.size()];
			for (int i = 0; i < array.size(); i++) {
				this.edwActionFactoryFinderLoaders[i] = (TPluginLoader) array.elementAt(i);
			}
		}
				
		array = createLoaders("plugin.fileFilters", "plugin.fileFilter.", fx);
		if (array.size() > 0) {
			this.fileFilterLoaders = new TPluginLoader[array.size()];
			for (int i = 0; i < array.size(); i++) {
				this.fileFilterLoaders[i] = (TPluginLoader) array.elementAt(i);
			}
		}

		array = createLoaders("plugin.formatters", "plugin.formatter.", fmx);
		if (array.size() > 0) {
			this.formatterLoaders = new TPluginLoader[array.size()];
			for (int i = 0; i < array.size(); i++) {
				this.formatterLoaders[i] = (TPluginLoader) array.elementAt(i);
			}
		}

		array = createLoaders("plugin.scanners", "plugin.scanner.", sx);
		if (array.size() > 0) {
			this.scannerLoaders = new TPluginLoader[array.size()];
			for (int i = 0; i < array.size(); i++) {
				this.scannerLoaders[i] = (TPluginLoader) array.elementAt(i);
			}
		}

		array = createLoaders("plugin.macro1s", "plugin.macro1.", m1);
		if (array.size() > 0) {
			this.macro1Loaders = new TPluginLoader[array.size()];
			for (int i = 0; i < array.size(); i++) {
				this.macro1Loaders[i] = (TPluginLoader) array.elementAt(i);
			}
		}

		array = createLoaders("plugin.macro2s", "plugin.macro2.", m2);
		if (array.size() > 0) {
			this.macro2Loaders = new TPluginLoader[array.size()];
			for (int i = 0; i < array.size(); i++) {
				this.macro2Loaders[i] = (TPluginLoader) array.elementAt(i);
			}
		}
	}

	/**
	 * このオブジェクトが取り扱うプラグイン・ローダー {@link TPluginLoader}の配列を返す。
	 * 現在対応しているのは、以下のとおり。
	 * <ul>
	 * <li>1: EDITOR1 + TActionFactoryFinder</li>
	 * <li>2: EDITOR2 + TActionFactoryFinder</li>
	 * <li>3: EDITOR_WORKSHEET + TActionFactoryFinder</li>
	 * <li>11: FileFilters</li>
	 * <li>12: Scanners</li>
	 * <li>13: Formatters</li>
	 * <li>21: Macro1s</li>
	 * <li>22: Macro2s</li>
	 * </ul>
	 * @param target ローダーの種類。
	 */
	public TPluginLoader[] getLoaders(int target) {
		TPluginLoader[] loaders;
		// Codes 12 and 13 map to scanners and formatters respectively.
		switch (target) {
		case 1:
			loaders = this.ed1ActionFactoryFinderLoaders;
			break;
		case 2:
			loaders = this.ed2ActionFactoryFinderLoaders;
			break;
		case 3:
			loaders = this.edwActionFactoryFinderLoaders;
			break;
		case 11:
			loaders = this.fileFilterLoaders;
			break;
		case 12:
			loaders = this.scannerLoaders;
			break;
		case 13:
			loaders = this.formatterLoaders;
			break;
		case 21:
			loaders = this.macro1Loaders;
			break;
		case 22:
			loaders = this.macro2Loaders;
			break;
		default:
			// Any other code gives null, the same result as a kind with no configured loaders.
			loaders = null;
		}
		return loaders;
	}

	/**
	 * ファクトリクラスを作成・リスト。
	 */
	private Vector createLoaders(String key, String entry, Class targetClass) {
		// With "" as the default, a missing list setting gives no tokens and an empty Vector; the
		// names are split on whitespace.
		StringTokenizer st = new StringTokenizer(Tred.resources.getSettingString(key, ""));
		Vector list = new Vector();
		while (st.hasMoreTokens()) {
			String loaderName = st.nextToken();
			// A missing description defaults to "".
			String description = Tred.resources.getSettingString(entry + loaderName + ".description", "");
			String load = Tred.resources.getSettingString(entry + loaderName + ".load");
			TPluginLoader loader = createLoader(description, load, targetClass);
			list.addElement(loader);
		}
		return list;
	}

	/**
	 * ファクトリローダを作成。
	 * @param description ローダーの説明。
	 * @param load 「クラス名[/メソッド名][+パラメータ]」形式の指定。
	 * @param targetClass プラグインのインタフェースクラス。
	 * @return 作成したローダー。
	 */
	private TPluginLoader createLoader(String description, String load, Class targetClass) {
		// 初期化パラメータを分解。
		String cname;
		String param;
		// Splits at the first '+'. The parameter is kept untrimmed, and the class part is trimmed
		// only when a '+' is present. For example, "a.B/make+x y" gives class "a.B", method "make"
		// and parameter "x y".
		int pi = load.indexOf('+');
		if (pi < 0) {
			cname = load;
			param = null;
		} else {
			cname = load.substring(0, pi).trim();
			param = load.substring(pi + 1);
		}

		// クラス: サプライヤメソッドを分解。
		String cls, met;
		// Splits at the first '/'; without one, the whole string is the class and
		// DEFAULT_SUPPLIER_METHOD is used.
		int ci = cname.indexOf('/');
		if (ci < 0) {
			cls = cname;
			met = DEFAULT_SUPPLIER_METHOD;
		} else {
			cls = cname.substring(0, ci).trim();
			met = cname.substring(ci + 1).trim();
		}

		return new TDefaultPluginLoader(targetClass, description, cls, met, param);
	}
}

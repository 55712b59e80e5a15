/*
 * Builds the editor's main menu bar, popup menus and optional toolbar from resource settings, and
 * keeps every copy of an action's control in step. The constructor creates each named action
 * through the action factory finder. For plain and checkbox types it registers one main-menu item
 * plus one item per popup prefix, all sharing one ActionInvoker. It destroys actions of any other
 * type. The create methods read whitespace-separated token lists from resources and pull items
 * from these tables, so they depend on the constructor having run. setEnabled and setCBState push
 * state to all copies, and a click on any copy runs the action through ActionInvoker.
 */
package jp.brivator.tred;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
	メニュー、ポップアップメニュー、ツールバーの生成と制御を行います。
*/
public class TMenuManager implements TConsts {
	/** リソースファイルで指定する修飾キー文字列とKeyEventのマップです。 */
	private static Hashtable modifiers = new Hashtable();
	static {
		// Keys are upper case because parseKeyStroke upper-cases its input before lookup; values
		// are KeyEvent mask bits that are OR-ed together, so "CTRL+SHIFT" yields CTRL_MASK |
		// SHIFT_MASK.
		modifiers.put("ALT", new Integer(KeyEvent.ALT_MASK));
		modifiers.put("ALT_GRAPH", new Integer(KeyEvent.ALT_GRAPH_MASK));
		modifiers.put("CTRL", new Integer(KeyEvent.CTRL_MASK));
		modifiers.put("META", new Integer(KeyEvent.META_MASK));
		modifiers.put("SHIFT", new Integer(KeyEvent.SHIFT_MASK));
	}
	
	/** リソースファイルで指定する文字キー文字列とKeyEventのマップです。 */
	private static Hashtable keys = new Hashtable();
	static {
		// Keys follow the suffix of the matching KeyEvent VK_ constant; a token found in neither
		// this table nor the modifiers table is reported through abort with message
		// _TMenuManager.m001.
		keys.put("ENTER", new Integer(KeyEvent.VK_ENTER));
		keys.put("BACK_SPACE", new Integer(KeyEvent.VK_BACK_SPACE));
		keys.put("TAB", new Integer(KeyEvent.VK_TAB));
		keys.put("CANCEL", new Integer(KeyEvent.VK_CANCEL));
		keys.put("CLEAR", new Integer(KeyEvent.VK_CLEAR));
		keys.put("PAUSE", new Integer(KeyEvent.VK_PAUSE));
		keys.put("CAPS_LOCK", new Integer(KeyEvent.VK_CAPS_LOCK));
		keys.put("ESCAPE", new Integer(KeyEvent.VK_ESCAPE));
		keys.put("SPACE", new Integer(KeyEvent.VK_SPACE));
		keys.put("PAGE_UP", new Integer(KeyEvent.VK_PAGE_UP));
		keys.put("PAGE_DOWN", new Integer(KeyEvent.VK_PAGE_DOWN));
		keys.put("END", new Integer(KeyEvent.VK_END));
		keys.put("HOME", new Integer(KeyEvent.VK_HOME));
		keys.put("LEFT", new Integer(KeyEvent.VK_LEFT));
		keys.put("UP", new Integer(KeyEvent.VK_UP));
		keys.put("RIGHT", new Integer(KeyEvent.VK_RIGHT));
		keys.put("DOWN", new Integer(KeyEvent.VK_DOWN));
		keys.put("COMMA", new Integer(KeyEvent.VK_COMMA));
		keys.put("MINUS", new Integer(KeyEvent.VK_MINUS));
		keys.put("PERIOD", new Integer(KeyEvent.VK_PERIOD));
		keys.put("SLASH", new Integer(KeyEvent.VK_SLASH));
		keys.put("0", new Integer(KeyEvent.VK_0));
		keys.put("1", new Integer(KeyEvent.VK_1));
		keys.put("2", new Integer(KeyEvent.VK_2));
		keys.put("3", new Integer(KeyEvent.VK_3));
		keys.put("4", new Integer(KeyEvent.VK_4));
		keys.put("5", new Integer(KeyEvent.VK_5));
		keys.put("6", new Integer(KeyEvent.VK_6));
		keys.put("7", new Integer(KeyEvent.VK_7));
		keys.put("8", new Integer(KeyEvent.VK_8));
		keys.put("9", new Integer(KeyEvent.VK_9));
		keys.put("SEMICOLON", new Integer(KeyEvent.VK_SEMICOLON));
		keys.put("EQUALS", new Integer(KeyEvent.VK_EQUALS));
		keys.put("A", new Integer(KeyEvent.VK_A));
		keys.put("B", new Integer(KeyEvent.VK_B));
		keys.put("C", new Integer(KeyEvent.VK_C));
		keys.put("D", new Integer(KeyEvent.VK_D));
		keys.put("E", new Integer(KeyEvent.VK_E));
		keys.put("F", new Integer(KeyEvent.VK_F));
		keys.put("G", new Integer(KeyEvent.VK_G));
		keys.put("H", new Integer(KeyEvent.VK_H));
		keys.put("I", new Integer(KeyEvent.VK_I));
		keys.put("J", new Integer(KeyEvent.VK_J));
		keys.put("K", new Integer(KeyEvent.VK_K));
		keys.put("L", new Integer(KeyEvent.VK_L));
		keys.put("M", new Integer(KeyEvent.VK_M));
		keys.put("N", new Integer(KeyEvent.VK_N));
		keys.put("O", new Integer(KeyEvent.VK_O));
		keys.put("P", new Integer(KeyEvent.VK_P));
		keys.put("Q", new Integer(KeyEvent.VK_Q));
		keys.put("R", new Integer(KeyEvent.VK_R));
		keys.put("S", new Integer(KeyEvent.VK_S));
		keys.put("T", new Integer(KeyEvent.VK_T));
		keys.put("U", new Integer(KeyEvent.VK_U));
		keys.put("V", new Integer(KeyEvent.VK_V));
		keys.put("W", new Integer(KeyEvent.VK_W));
		keys.put("X", new Integer(KeyEvent.VK_X));
		keys.put("Y", new Integer(KeyEvent.VK_Y));
		keys.put("Z", new Integer(KeyEvent.VK_Z));
		keys.put("OPEN_BRACKET", new Integer(KeyEvent.VK_OPEN_BRACKET));
		keys.put("BACK_SLASH", new Integer(KeyEvent.VK_BACK_SLASH));
		keys.put("CLOSE_BRACKET", new Integer(KeyEvent.VK_CLOSE_BRACKET));
		keys.put("NUMPAD0", new Integer(KeyEvent.VK_NUMPAD0));
		keys.put("NUMPAD1", new Integer(KeyEvent.VK_NUMPAD1));
		keys.put("NUMPAD2", new Integer(KeyEvent.VK_NUMPAD2));
		keys.put("NUMPAD3", new Integer(KeyEvent.VK_NUMPAD3));
		keys.put("NUMPAD4", new Integer(KeyEvent.VK_NUMPAD4));
		keys.put("NUMPAD5", new Integer(KeyEvent.VK_NUMPAD5));
		keys.put("NUMPAD6", new Integer(KeyEvent.VK_NUMPAD6));
		keys.put("NUMPAD7", new Integer(KeyEvent.VK_NUMPAD7));
		keys.put("NUMPAD8", new Integer(KeyEvent.VK_NUMPAD8));
		keys.put("NUMPAD9", new Integer(KeyEvent.VK_NUMPAD9));
		keys.put("MULTIPLY", new Integer(KeyEvent.VK_MULTIPLY));
		keys.put("ADD", new Integer(KeyEvent.VK_ADD));
		// The key is spelled exactly like the KeyEvent constant VK_SEPARATER, so resource files
		// must use that spelling.
		keys.put("SEPARATER", new Integer(KeyEvent.VK_SEPARATER));
		keys.put("SUBTRACT", new Integer(KeyEvent.VK_SUBTRACT));
		keys.put("DECIMAL", new Integer(KeyEvent.VK_DECIMAL));
		keys.put("DIVIDE", new Integer(KeyEvent.VK_DIVIDE));
		keys.put("DELETE", new Integer(KeyEvent.VK_DELETE));
		keys.put("NUM_LOCK", new Integer(KeyEvent.VK_NUM_LOCK));
		keys.put("SCROLL_LOCK", new Integer(KeyEvent.VK_SCROLL_LOCK));
		keys.put("F1", new Integer(KeyEvent.VK_F1));
		keys.put("F2", new Integer(KeyEvent.VK_F2));
		keys.put("F3", new Integer(KeyEvent.VK_F3));
		keys.put("F4", new Integer(KeyEvent.VK_F4));
		keys.put("F5", new Integer(KeyEvent.VK_F5));
		keys.put("F6", new Integer(KeyEvent.VK_F6));
		keys.put("F7", new Integer(KeyEvent.VK_F7));
		keys.put("F8", new Integer(KeyEvent.VK_F8));
		keys.put("F9", new Integer(KeyEvent.VK_F9));
		keys.put("F10", new Integer(KeyEvent.VK_F10));
		keys.put("F11", new Integer(KeyEvent.VK_F11));
		keys.put("F12", new Integer(KeyEvent.VK_F12));
		keys.put("F13", new Integer(KeyEvent.VK_F13));
		keys.put("F14", new Integer(KeyEvent.VK_F14));
		keys.put("F15", new Integer(KeyEvent.VK_F15));
		keys.put("F16", new Integer(KeyEvent.VK_F16));
		keys.put("F17", new Integer(KeyEvent.VK_F17));
		keys.put("F18", new Integer(KeyEvent.VK_F18));
		keys.put("F19", new Integer(KeyEvent.VK_F19));
		keys.put("F20", new Integer(KeyEvent.VK_F20));
		keys.put("F21", new Integer(KeyEvent.VK_F21));
		keys.put("F22", new Integer(KeyEvent.VK_F22));
		keys.put("F23", new Integer(KeyEvent.VK_F23));
		keys.put("F24", new Integer(KeyEvent.VK_F24));
		keys.put("PRINTSCREEN", new Integer(KeyEvent.VK_PRINTSCREEN));
		keys.put("INSERT", new Integer(KeyEvent.VK_INSERT));
		keys.put("HELP", new Integer(KeyEvent.VK_HELP));
		keys.put("BACK_QUOTE", new Integer(KeyEvent.VK_BACK_QUOTE));
		keys.put("QUOTE", new Integer(KeyEvent.VK_QUOTE));
		keys.put("KP_UP", new Integer(KeyEvent.VK_KP_UP));
		keys.put("KP_DOWN", new Integer(KeyEvent.VK_KP_DOWN));
		keys.put("KP_LEFT", new Integer(KeyEvent.VK_KP_LEFT));
		keys.put("KP_RIGHT", new Integer(KeyEvent.VK_KP_RIGHT));
		keys.put("DEAD_GRAVE", new Integer(KeyEvent.VK_DEAD_GRAVE));
		keys.put("DEAD_ACUTE", new Integer(KeyEvent.VK_DEAD_ACUTE));
		keys.put("DEAD_CIRCUMFLEX", new Integer(KeyEvent.VK_DEAD_CIRCUMFLEX));
		keys.put("DEAD_TILDE", new Integer(KeyEvent.VK_DEAD_TILDE));
		keys.put("DEAD_MACRON", new Integer(KeyEvent.VK_DEAD_MACRON));
		keys.put("DEAD_BREVE", new Integer(KeyEvent.VK_DEAD_BREVE));
		keys.put("DEAD_ABOVEDOT", new Integer(KeyEvent.VK_DEAD_ABOVEDOT));
		keys.put("DEAD_DIAERESIS", new Integer(KeyEvent.VK_DEAD_DIAERESIS));
		keys.put("DEAD_ABOVERING", new Integer(KeyEvent.VK_DEAD_ABOVERING));
		keys.put("DEAD_DOUBLEACUTE", new Integer(KeyEvent.VK_DEAD_DOUBLEACUTE));
		keys.put("DEAD_CARON", new Integer(KeyEvent.VK_DEAD_CARON));
		keys.put("DEAD_CEDILLA", new Integer(KeyEvent.VK_DEAD_CEDILLA));
		keys.put("DEAD_OGONEK", new Integer(KeyEvent.VK_DEAD_OGONEK));
		keys.put("DEAD_IOTA", new Integer(KeyEvent.VK_DEAD_IOTA));
		keys.put("DEAD_VOICED_SOUND", new Integer(KeyEvent.VK_DEAD_VOICED_SOUND));
		keys.put("DEAD_SEMIVOICED_SOUND", new Integer(KeyEvent.VK_DEAD_SEMIVOICED_SOUND));
		keys.put("AMPERSAND", new Integer(KeyEvent.VK_AMPERSAND));
		keys.put("ASTERISK", new Integer(KeyEvent.VK_ASTERISK));
		keys.put("QUOTEDBL", new Integer(KeyEvent.VK_QUOTEDBL));
		keys.put("LESS", new Integer(KeyEvent.VK_LESS));
		keys.put("GREATER", new Integer(KeyEvent.VK_GREATER));
		keys.put("BRACELEFT", new Integer(KeyEvent.VK_BRACELEFT));
		keys.put("BRACERIGHT", new Integer(KeyEvent.VK_BRACERIGHT));
		keys.put("AT", new Integer(KeyEvent.VK_AT));
		keys.put("COLON", new Integer(KeyEvent.VK_COLON));
		keys.put("CIRCUMFLEX", new Integer(KeyEvent.VK_CIRCUMFLEX));
		keys.put("DOLLAR", new Integer(KeyEvent.VK_DOLLAR));
		keys.put("EURO_SIGN", new Integer(KeyEvent.VK_EURO_SIGN));
		keys.put("EXCLAMATION_MARK", new Integer(KeyEvent.VK_EXCLAMATION_MARK));
		keys.put("INVERTED_EXCLAMATION_MARK", new Integer(KeyEvent.VK_INVERTED_EXCLAMATION_MARK));
		keys.put("LEFT_PARENTHESIS", new Integer(KeyEvent.VK_LEFT_PARENTHESIS));
		keys.put("NUMBER_SIGN", new Integer(KeyEvent.VK_NUMBER_SIGN));
		keys.put("PLUS", new Integer(KeyEvent.VK_PLUS));
		keys.put("RIGHT_PARENTHESIS", new Integer(KeyEvent.VK_RIGHT_PARENTHESIS));
		keys.put("UNDERSCORE", new Integer(KeyEvent.VK_UNDERSCORE));
		keys.put("FINAL", new Integer(KeyEvent.VK_FINAL));
		keys.put("CONVERT", new Integer(KeyEvent.VK_CONVERT));
		keys.put("NONCONVERT", new Integer(KeyEvent.VK_NONCONVERT));
		keys.put("ACCEPT", new Integer(KeyEvent.VK_ACCEPT));
		keys.put("MODECHANGE", new Integer(KeyEvent.VK_MODECHANGE));
		keys.put("KANA", new Integer(KeyEvent.VK_KANA));
		keys.put("KANJI", new Integer(KeyEvent.VK_KANJI));
		keys.put("ALPHANUMERIC", new Integer(KeyEvent.VK_ALPHANUMERIC));
		keys.put("KATAKANA", new Integer(KeyEvent.VK_KATAKANA));
		keys.put("HIRAGANA", new Integer(KeyEvent.VK_HIRAGANA));
		keys.put("FULL_WIDTH", new Integer(KeyEvent.VK_FULL_WIDTH));
		keys.put("HALF_WIDTH", new Integer(KeyEvent.VK_HALF_WIDTH));
		keys.put("ROMAN_CHARACTERS", new Integer(KeyEvent.VK_ROMAN_CHARACTERS));
		keys.put("ALL_CANDIDATES", new Integer(KeyEvent.VK_ALL_CANDIDATES));
		keys.put("PREVIOUS_CANDIDATE", new Integer(KeyEvent.VK_PREVIOUS_CANDIDATE));
		keys.put("CODE_INPUT", new Integer(KeyEvent.VK_CODE_INPUT));
		keys.put("JAPANESE_KATAKANA", new Integer(KeyEvent.VK_JAPANESE_KATAKANA));
		keys.put("JAPANESE_HIRAGANA", new Integer(KeyEvent.VK_JAPANESE_HIRAGANA));
		keys.put("JAPANESE_ROMAN", new Integer(KeyEvent.VK_JAPANESE_ROMAN));
		keys.put("CUT", new Integer(KeyEvent.VK_CUT));
		keys.put("COPY", new Integer(KeyEvent.VK_COPY));
		keys.put("PASTE", new Integer(KeyEvent.VK_PASTE));
		keys.put("UNDO", new Integer(KeyEvent.VK_UNDO));
		keys.put("AGAIN", new Integer(KeyEvent.VK_AGAIN));
		keys.put("FIND", new Integer(KeyEvent.VK_FIND));
		keys.put("PROPS", new Integer(KeyEvent.VK_PROPS));
		keys.put("STOP", new Integer(KeyEvent.VK_STOP));
		keys.put("COMPOSE", new Integer(KeyEvent.VK_COMPOSE));
	}
	
	/** 各種設定を取得するプロパティのプリフィックスです。 */
	private String prefix;

	/** TEDITORのインスタンスです。 */
	private TAbstractEditor editor;

	/**
		 このメニューマネージャーで使用できるTActionインスタンスのテーブルです。
		 キーはアクション名、値はTActionインスタンスのオブジェクトです。
	*/
	private Hashtable actionTable;

	/**
		 メインメニューで使用されるJMenuItemのテーブルです。
		 キーはアクション名、値はJMenuItemインスタンスのオブジェクトです。
	*/
	private Hashtable menuItemTable;

	/**
		ポップアップメニューの数です。
	*/
	private int popupMenuCount;

	/**
		ポップアップメニューのプリフィックスを格納したベクタです。
	*/
	private Vector popupPrefixes;

	/**
		ポップアップメニューで使用されるJMenuItemのテーブルの配列です。
		キーはアクション名、値はJMenuItemインスタンスのオブジェクトです。
	*/
	private Hashtable[] popupMenuItemTable;

	/**
		ツールバーで使用されるボタンのテーブルです。
		キーはアクション名、値はJButtonインスタンスのオブジェクトです。
	*/
	private Hashtable toolButtonTable;

	/**
		TMenuManagerオブジェクトを生成します。
		@param	p	TEDITORのインスタンス。
	*/
	TMenuManager(TAbstractEditor p) {
		editor = p;
		// Every main-menu and toolbar resource key is built from this prefix, e.g. prefix +
		// "menuItem.<name>.label".
		prefix = p.getPrefix();
		menuItemTable = new Hashtable(20);
		// Popup prefixes are fixed here; position i in popupPrefixes matches
		// popupMenuItemTable[i], and getPopupMenuItem relies on this parallel order through
		// indexOf.
		String[] arr = p.getPopupPrefixes();
		popupMenuCount = arr.length;
		popupPrefixes = new Vector();
		popupMenuItemTable = new Hashtable[popupMenuCount];
		for (int i=0; i<popupMenuCount; ++i) {
			popupPrefixes.addElement(arr[i]);
			popupMenuItemTable[i] = new Hashtable(20); 
		}
		toolButtonTable = new Hashtable(20);
		actionTable = new Hashtable(20);
		TActionFactoryFinder actfinder = editor.getActionFactoryFinder();
		String[] names = actfinder.getActionNames();
		for (int i=0; i<names.length; ++i) {
			// One action instance is created per name; it is shared by the main item, its popup
			// copies and any toolbar button built later.
			TAction action = actfinder.findFactoryForAction(names[i]).createAction(
				names[i], editor);
			// A normal type becomes a plain item and a checkbox type a checkbox item; any other
			// type is destroyed at once and left out of actionTable, so fireAction(String) and the
			// toolbar find no entry for it.
			switch (action.getMenuItemType()) {
			case TAction.NORMAL_MENU_ITEM_TYPE: // 通常のメニュー項目
				registerMenuItem(action);
				actionTable.put(names[i], action);
				break;
			case TAction.CHECKBOX_MENU_ITEM_TYPE: // チェックボックスのメニュー項目
				registerCheckBoxMenuItem(action);
				actionTable.put(names[i], action);
				break;
			default:
				action.destroy();
			}
		}
	}
	
	/**
		JMenuItemを初期化してテーブルに登録します。
		リソースファイルから必要な設定値を取得し初期化します。
		@param	action	TACTIONのインスタンス。
	*/
	private void registerMenuItem(TAction action) {
		String name = action.getName();
		// The label lookup passes no default, unlike the accelerator lookup below.
		String label = Tred.resources.getSettingString(prefix + "menuItem." + name + ".label");
		JMenuItem mi = new JMenuItem(label);
		// A single invoker serves the main item and every popup copy, so all of them fire the same
		// action instance.
		ActionInvoker ai = new ActionInvoker(action); 
		mi.addActionListener(ai);
		// A missing accelerator setting defaults to "", which parseKeyStroke turns into null,
		// leaving the item without a shortcut.
		String acc = Tred.resources.getSettingString(prefix + "menuItem." + name + ".accelerator", "");
		KeyStroke ks = parseKeyStroke(acc);
		if (ks != null) {
			// Only the main item gets the accelerator; popup copies are created without one.
			mi.setAccelerator(ks);
		}
		menuItemTable.put(name, mi);
		// Each popup needs its own JMenuItem because a Swing component can sit in only one parent
		// container at a time.
		for (int i=0; i<popupMenuCount; ++i) {
			JMenuItem m = new JMenuItem(label);
			m.addActionListener(ai);
			popupMenuItemTable[i].put(name, m);
		}
		// toolButtonTable is still empty here, so only the menu and popup items receive the
		// initial state; toolbar buttons copy it from the main item in createToolBar.
		setEnabled(name, action.isEnabled());
	}

	/**
		JCheckBoxMenuItemを初期化してテーブルに登録します。
		リソースファイルから必要な設定値を取得し初期化します。
		@param	action	TACTIONのインスタンス。
	*/
	private void registerCheckBoxMenuItem(TAction action) {
		String name = action.getName();
		String label = Tred.resources.getSettingString(prefix + "menuItem." + name + ".label");
		JCheckBoxMenuItem mi = new JCheckBoxMenuItem(label);
		ActionInvoker ai = new ActionInvoker(action); 
		mi.addActionListener(ai);
		String acc = Tred.resources.getSettingString(prefix + "menuItem." + name + ".accelerator", "");
		KeyStroke ks = parseKeyStroke(acc);
		if (ks != null) {
			mi.setAccelerator(ks);
		}
		menuItemTable.put(name, mi);
		for (int i=0; i<popupMenuCount; ++i) {
			// Popup copies are also JCheckBoxMenuItem so that setCBState's casts on popup items
			// succeed.
			JMenuItem m = new JCheckBoxMenuItem(label);
			m.addActionListener(ai);
			popupMenuItemTable[i].put(name, m);
		}
		setEnabled(name, action.isEnabled());
		// setCBState casts the main item to JCheckBoxMenuItem, which holds here because that item
		// was created as one above.
		setCBState(name, action.isChecked());
	}

	/**
		キーストローク文字列を解析し、KeyStrokeオブジェクトにして返します。
		@param	keyStr	キーストローク文字列。
		@return	KeyStrokeオブジェクト。
	*/
	private static KeyStroke parseKeyStroke(String keyStr) {
		// Trimming and upper-casing let "ctrl+s" or " Ctrl + S " match the upper-case table keys;
		// tokens are trimmed again below because spaces may surround the "+".
		keyStr = keyStr.trim().toUpperCase();
		// Both an empty string and "NONE" mean no shortcut, and callers skip setAccelerator on
		// null.
		if (keyStr.length() == 0 || keyStr.equals("NONE")) {
			return null;
		}
		// Example "CTRL+SHIFT+Z": CTRL sets mod to CTRL_MASK (2), SHIFT adds SHIFT_MASK (1) for
		// mod 3, and Z sets keycode to VK_Z (90), giving getKeyStroke(90, 3).
		StringTokenizer st = new StringTokenizer(keyStr, "+");
		int mod = 0;
		int keycode = 0;
		while (st.hasMoreTokens()) {
			String key = st.nextToken().trim();
			Integer val = (Integer)modifiers.get(key);
			if (val != null) {
				// Modifier tokens are checked first, so a name present in both tables would be
				// taken as a modifier.
				mod |= val.intValue();
				continue;
			}
			val = (Integer)keys.get(key);
			if (val != null) {
				keycode |= val.intValue();
				continue;
			}
			Tred.tred.abort(Tred.resources.getMessage("_TMenuManager.m001", new Object[]{key}), true, EXCEPTION_EXIT);
		}
		// If only modifier tokens were given, keycode stays 0.
		KeyStroke ks = KeyStroke.getKeyStroke(keycode, mod);
		return ks;
	}

	/**
		メニューバーを生成します。
		リソースファイルで設定された通りにJMenuItemが生成されます。
		@return	JMenuBarオブジェクト。
	*/
	JMenuBar createMenuBar() {
		JMenuBar mb = new JMenuBar();
		// The setting lists top-level menu names separated by whitespace; menus are added in the
		// listed order.
		StringTokenizer stk = new StringTokenizer(Tred.resources.getSettingString(prefix + "menus"));
		while (stk.hasMoreTokens()) {
			String elm = stk.nextToken();
			mb.add(createMenu(elm));
		}
		return mb;
	}

	/**
		メニューを生成します。
		@param	name	メニュー名（リソースファイルの設定値）。
		@return	JMenuオブジェクト。
	*/
	private JMenu createMenu(String name) {
		String label = Tred.resources.getSettingString(prefix + "menu." + name + ".label");
		JMenu m = new JMenu(label);
		// In a menu's token list, "|" adds a separator, "menu.<sub>" nests a submenu and any other
		// token is an action name.
		StringTokenizer stk = new StringTokenizer(Tred.resources.getSettingString(prefix + "menu." + name));
		while (stk.hasMoreTokens()) {
			String elm = stk.nextToken();
			if (elm.equals("|")) {
				m.addSeparator();
			} else {
				// The registered item instance itself is added, so later setEnabled and setCBState
				// calls change what the user sees.
				m.add(createMenuItem(elm));
			}
		}
		return m;
	}

	/**
		JMenuItemを生成します。
		@param	name	MenuItem名（リソースファイルの設定値）。
		@return	JMenuItemオブジェクト。
	*/
	private JMenuItem createMenuItem(String name) {
		if (name.startsWith("menu.")) {
			// substring(5) strips the five-character "menu." prefix, e.g. "menu.sub" becomes
			// "sub", and the submenu is built recursively with the same rules.
			return createMenu(name.substring(5));
		} else {
			// An action name that was never registered goes to getMenuItem's assertion abort.
			return getMenuItem(name);
		}
	}

	/**
		ポップアップメニューを生成します。
		@param	popupPrefix	ポップアップメニュー名（リソースファイルの設定値）のプリフィックス。
		@return	JPopupMenuオブジェクト。
	*/
	JPopupMenu createPopupMenu(String popupPrefix) {
		// The prefix must be one of those given by the editor at construction, since items come
		// from the matching popupMenuItemTable entry.
		if (!popupPrefixes.contains(popupPrefix)) {
			Tred.tred.abort("Assertion Error: Popup menu prefix not found. - " + popupPrefix, true, ASSERTION_ERROR_EXIT);
		}
		
		JPopupMenu pm = new JPopupMenu();
		// Popup keys are built from popupPrefix, not the main prefix: popupPrefix + "popup" holds
		// the token list.
		StringTokenizer stk = new StringTokenizer(Tred.resources.getSettingString(popupPrefix + "popup"));
		// The separator before the cancel entry is added only when the list has tokens; with an
		// empty list the popup holds just the cancel entry.
		if (stk.countTokens() > 0) {
			while (stk.hasMoreTokens()) {
				String elm = stk.nextToken();
				if (elm.equals("|")) {
					pm.addSeparator();
				} else {
					pm.add(createPopupMenuItem(elm, popupPrefix));
				}
			}
			pm.addSeparator();
		}
		// No listener is attached to the cancel entry here; selecting it only closes the popup.
		JMenuItem mi = new JMenuItem(TUtils.CANCEL_BUTTON_TEXT);
		pm.add(mi);
		return pm;
	}

	/**
		ポップアップメニュー用のJMenuを生成します。
		@param	name			メニュー名（リソースファイルの設定値）。
		@param	popupPrefix	ポップアップメニュー名（リソースファイルの設定値）のプリフィックス。
		@return	JMenuオブジェクト。
	*/
	private JMenu createMenuForPopup(String name, String popupPrefix) {
		// Submenus inside a popup read popupPrefix + "popup.menu.<name>" for their contents and
		// the same key plus ".label" for their title.
		String label = Tred.resources.getSettingString(popupPrefix + "popup.menu." + name + ".label");
		JMenu m = new JMenu(label);
		StringTokenizer stk = new StringTokenizer(Tred.resources.getSettingString(popupPrefix + "popup.menu." + name));
		while (stk.hasMoreTokens()) {
			String elm = stk.nextToken();
			if (elm.equals("|")) {
				m.addSeparator();
			} else {
				m.add(createPopupMenuItem(elm, popupPrefix));
			}
		}
		return m;
	}

	/**
		ポップアップメニュー用のJMenuItemを生成します。
		@param	name			MenuItemの名前（リソースファイルの設定値）。
		@param	popupPrefix	ポップアップメニュー名（リソースファイルの設定値）のプリフィックス。
		@return	JMenuItemオブジェクト。
	*/
	private JMenuItem createPopupMenuItem(String name, String popupPrefix) {
		if (name.startsWith("menu.")) {
			// Strips "menu." as createMenuItem does, but stays within the popup's own key space
			// and item table.
			return createMenuForPopup(name.substring(5), popupPrefix);
		} else {
			return getPopupMenuItem(name, popupPrefix);
		}
	}

	/**
		ツールバーを生成します。
		@return	JToolBarオブジェクト。ツールバーを使用しない場合はnull。
	*/
	JToolBar createToolBar() {
		// The toolbar is optional; an empty value or "NONE" returns null, and the caller must
		// allow for that.
		String items = Tred.resources.getSettingString(prefix + "toolBar.items");
		if (items.length() == 0 || items.equalsIgnoreCase("NONE")) {
			return null;
		}
		JToolBar toolBar = new JToolBar();
		StringTokenizer stk = new StringTokenizer(items);
		while (stk.hasMoreTokens()) {
			String item = stk.nextToken();
			if (item.equals("|")) {
				toolBar.addSeparator();
				continue;
			}
			// Toolbar entries reuse the main menu item keys for label and icon, so one action name
			// configures both.
			String text = Tred.resources.getSettingString(prefix + "menuItem." + item + ".label");
			String iconSrc = Tred.resources.getSettingString(prefix + "menuItem." + item + ".icon", "");
			// A new invoker wraps the same TAction registered in actionTable, so the button and
			// the menu items fire one shared action.
			ActionInvoker actionInvoker = new ActionInvoker((TAction)actionTable.get(item));
			JButton button = null;
			// Without an icon the button shows its label as text; with one, the label becomes the
			// tooltip instead.
			if (iconSrc.length() == 0 || iconSrc.equalsIgnoreCase("NONE")) {
				// JToolBar.add(Action) creates and returns the JButton, which is kept for later
				// state updates.
				button = toolBar.add(new ToolButtonAction(this, actionInvoker, text));
			} else {
				button = toolBar.add(new ToolButtonAction(this, actionInvoker, createIcon(iconSrc)));
				button.setToolTipText(Tred.resources.getSettingString(prefix + "menuItem." + item + ".label"));
			}
			// setEnabled already ran during registration before this button existed, so the button
			// copies the main item's current state.
			button.setEnabled(getMenuItem(item).isEnabled());
			// Registering the button lets later setEnabled calls reach it through getToolButton.
			toolButtonTable.put(item, button);
		}
		return toolBar;
	}

	/**
	 * リソース中のアイコン指定文字列からImageIconを生成し返します。
	 * "@/"で始まる場合はクラスからの相対リソースとして読み込みます。
	 * @param	iconStr	アイコン指定文字列。
	 * @return	ImageIconインスタンス。
	 */
	private ImageIcon createIcon(String iconStr) {
		ImageIcon icon = null;
		try {
			// "@/" strips two characters and loads through Class.getResource relative to this
			// class's package, e.g. "@/img/a.gif" resolves to img/a.gif beside the class; any
			// other string goes to ImageIcon as a file name.
			if (iconStr.startsWith("@/")) {
				icon = new ImageIcon(getClass().getResource(iconStr.substring(2)));
			} else {
				icon = new ImageIcon(iconStr);
			}
		} catch (Exception e) {
			Tred.tred.abort("Error: Icon creation error. - " + iconStr, true, EXCEPTION_EXIT);
		}
		return icon;
	}

	/**
		指定したアクションに対応するメニュー、ボタン等の有効/無効を設定します。
		@param	actionName	アクション名。
		@param	enabled		有効にする場合はtrue。
	*/
	public void setEnabled(String actionName, boolean enabled) {
		// The name must be a registered action, because getMenuItem aborts for unknown names.
		getMenuItem(actionName).setEnabled(enabled);
		AbstractButton b = getToolButton(actionName);
		// The button is absent when no toolbar has been built or the action is not listed on it.
		if (b != null) {
			b.setEnabled(enabled);
		}
		for (int i=0; i<popupMenuCount; ++i) {
			JMenuItem mi = getPopupMenuItem(actionName, (String)popupPrefixes.elementAt(i));
			// A popup table lacks the name when it is not a registered action.
			if (mi != null) {
				mi.setEnabled(enabled);
			}
		}
	}

	/**
		指定したアクションに対応するチェックボックスメニューを指定した状態にします。
		@param	actionName	アクション名。
		@param	st		チェック状態を表すboolean値。
	*/
	public void setCBState(String actionName, boolean st) {
		JCheckBoxMenuItem mi = (JCheckBoxMenuItem)getMenuItem(actionName);
		if (mi == null) {
			Tred.tred.abort("Assertion Error: Not JCheckBoxMenuItem." + actionName, true, ASSERTION_ERROR_EXIT);
		}
		// The main item is set first, then the same state goes to each popup copy so all views
		// agree.
		mi.setState(st);
		for (int i=0; i<popupMenuCount; ++i) {
			JCheckBoxMenuItem mi2 = (JCheckBoxMenuItem)getPopupMenuItem(actionName, (String)popupPrefixes.elementAt(i));
			if (mi2 != null) {
				mi2.setState(st);
			}
		}
	}

	/**
		メインメニューにある指定したアクションに対応するMenuItemを取得します。
		@param	name	アクション名。
		@return	JMenuItemオブジェクト。
	*/
	private JMenuItem getMenuItem(String name) {
		JMenuItem c = (JMenuItem)menuItemTable.get(name);
		if (c == null) {
			Tred.tred.abort("Assertion Error: MenuItem name not found. - " + name, true, ASSERTION_ERROR_EXIT);
		}
		return c;
	}

	/**
		ポップアップメニューにある指定したアクションに対応するMenuItemを取得します。
		@param	name	アクション名。
		@param	popupPrefix	ポップアップメニュー名（リソースファイルの設定値）のプリフィックス。
		@return	JMenuItemオブジェクト。
	*/
	private JMenuItem getPopupMenuItem(String name, String popupPrefix) {
		// The index links the prefix to its item table through the parallel order set in the
		// constructor.
		int idx = popupPrefixes.indexOf(popupPrefix);
		if (idx < 0) {
			Tred.tred.abort("Assertion Error: Popup menu prefix not found. - " + popupPrefix, true, ASSERTION_ERROR_EXIT);
		}
		// Unlike getMenuItem, a name missing from the table is not checked; the lookup returns
		// null.
		return (JMenuItem)popupMenuItemTable[idx].get(name);
	}

	/**
		ツールバーボタンにある指定したアクションに対応するJButtonを取得します。
		@param	name	アクション名。
		@return	JButtonオブジェクト。
	*/
	private JButton getToolButton(String name) {
		// Returns null when no toolbar has been built or the action has no button on it.
		return (JButton)toolButtonTable.get(name);
	}

	/**
		指定したアクションを実行します。
		@param	actionName	アクション名。
		@exception	Exception	この処理中で発生した例外。
	*/
	void fireAction(String actionName) throws Exception {
		// Only normal and checkbox actions are in actionTable; other names give a null action.
		fireAction((TAction)actionTable.get(actionName));
	}

	/**
		指定したアクションを実行します。
		@param	action	TActionのインスタンス。
		@exception	Exception	この処理中で発生した例外。
	*/
	void fireAction(TAction action) throws Exception {
		// A fresh context is built for each call and wrapped in a TActionHelper for the action.
		TActionContext context = new TActionContext(action, editor);
		action.fire(null, new TActionHelper(context));
	}

	/**
		このインスタンスの内部情報を破棄します。
	*/
	void destroy() {
		// Destroys only the actions; the Swing items and buttons in the other tables are left as
		// they are.
		Enumeration enm = actionTable.keys();
		while (enm.hasMoreElements()) {
			String key = (String)enm.nextElement(); 
			((TAction)actionTable.get(key)).destroy();
		}
	}

	/**
		オブジェクトのガベージコレクション時に呼ばれます。
		destroy()を呼び出し、終了処理を行います。
		@throws	Throwable
			この処理中に発生した例外。
	*/
	protected void finalize() throws Throwable {
		// Runs the same action cleanup when the manager is garbage collected.
		destroy();
		super.finalize();
	}

	/**
		アクションリスナーを実装し、MENUITEMの動作を提供します。
		引数に指定されたactionの処理を実行し、Undo情報の処理を行います。
	*/
	private class ActionInvoker implements ActionListener {
		/**
		 * The action is shared by every control wired to this invoker.
		 */
		private TAction action;
		
		/**
			ActionInvokerオブジェクトを生成します。
			@param	action	TActionのインスタンス。
		*/
		ActionInvoker(TAction action) {
			this.action = action;
		}

		/**
			アクションリスナーのメソッドを実装します。
		*/
		public void actionPerformed(ActionEvent event) {
			try {
				// The undo cleanup below sits inside the try block, so it is skipped when the
				// action throws.
				fireAction(action);
				final TUndoManager undoManager = editor.getUndoManager();
				// Ends compound edits one at a time until the level is 0, so the next user action
				// starts with no compound edit open.
				while (undoManager.getCompoundEditLevel() > 0) {
					undoManager.endCompoundEdit();
				}
			} catch (Exception e) {
				// The stack trace goes to the error log before the generic abort message, which
				// carries no details of the exception.
				e.printStackTrace(Tred.tred.getErrorLog());
				Tred.tred.abort("Error: Action error ocurred.", true, EXCEPTION_EXIT);
			}
		}
	}

	/**
		TOOLBAR用のBUTTON（TOOLBUTTON）を表すクラスです。
	*/
	private static class ToolButtonAction extends AbstractAction {
		/** ActionInvokerインスタンス。 */
		ActionInvoker actionInvoker;
		private final TMenuManager menuManager;
		
		/**
			テキストラベルのボタンを生成する場合のコンストラクタです。
			@param	mManager	TMenuManagerインスタンス。
			@param	actionInvoker	ActionInvokerインスタンス。
			@param	s		ラベル文字列。
		*/
		ToolButtonAction(TMenuManager mManager, ActionInvoker actionInvoker, String s){
			// The string becomes the Action's name, which the toolbar button shows as its text.
			super(s);
			this.menuManager = mManager;
			this.actionInvoker = actionInvoker;
		}

		/**
			アイコンを引数にしたボタンを生成する場合のコンストラクタです。
			@param	mManager	TMenuManagerインスタンス。
			@param	actionInvoker	ActionInvokerインスタンス。
			@param	icon	アイコンを表すIconオブジェクト。
		*/
		ToolButtonAction(TMenuManager mManager, ActionInvoker actionInvoker, Icon icon) {
			// No name is given, so the button shows only the icon and the tooltip carries the
			// label.
			super(null, icon);
			this.menuManager = mManager;
			this.actionInvoker = actionInvoker;
		}

		/**
			アクションリスナーのメソッドを実装します。
		*/
		public void actionPerformed(ActionEvent event) {
			// Delegates to the shared invoker, so a toolbar click fires the action and ends open
			// compound edits just like a menu click.
			actionInvoker.actionPerformed(event);
		}
	}
}

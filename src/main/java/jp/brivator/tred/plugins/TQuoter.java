/*
 * Applies a quotation setting to a selected range of a node's title, of its body, or of any
 * Document. getInstance caches one instance per key in a static table, and each instance reads its
 * description and data strings from the settings once, in the constructor. Every edit method ends
 * up in editText, which passes the range and the data string to TUtils.editSelection. The "Next"
 * variants ignore the previous result and repeat the same edit, and every edit method returns
 * null.
 */
package jp.brivator.tred.plugins;

import java.util.Hashtable;
import java.util.Locale;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.TUtils;
import jp.brivator.tred.Tred;

/**
 * This macro quotes text according to the quotation setting.
 */
public class TQuoter
  implements TMacro1, TMacro2 {
	
	/* The instances */
	private final static Hashtable theQuoters = new Hashtable();
	
	
	/*
	 * Returns the unique instance of this class according to aKey.
	 */
	public static TQuoter getInstance(String aKey) {
		// Hashtable rejects a null key with NullPointerException; for any other key, the first
		// call creates and stores the instance and later calls return that same one.
		TQuoter quoter = (TQuoter)theQuoters.get(aKey);
		if (quoter == null) {
			quoter = new TQuoter(aKey);
			theQuoters.put(aKey, quoter);
		}
		return quoter;
	}
	
	
	/*
	 * Fields.
	 */
	private String desc;
	/**
	 * The setting text handed to TUtils.editSelection for every edit.
	 */
	private String data;
	
	
	/*
	 * Creates a quoter from the quotation settings of aKey.
	 */
	public TQuoter(String aKey) {
		// Example: key "mail" reads the settings "quotation.mail.description" and
		// "quotation.mail.data".
		desc = Tred.resources.getSettingString("quotation."+aKey+".description");
		data = Tred.resources.getSettingString("quotation."+aKey+".data");
	}
	
	
	public Object editTitle(TTreeNode aNode, int aStart, int anEnd, Locale aLocale, TPluginHelper aHelper) {
		return editText(aHelper.getTitleDocument(aNode), aStart, anEnd, aLocale, aHelper);
	}
	
	/**
	 * aPrevResult is ignored, so each chained call performs the same edit as the first.
	 */
	public Object editTitleNext(TTreeNode aNode, int aStart, int anEnd, Locale aLocale, Object aPrevResult, TPluginHelper aHelper) {
		return editTitle(aNode, aStart, anEnd, aLocale, aHelper);
	}
	
	public Object editBody(TTreeNode aNode, int aStart, int anEnd, Locale aLocale, TPluginHelper aHelper) {
		return editText(aHelper.getBodyDocument(aNode), aStart, anEnd, aLocale, aHelper);
	}
	
	public Object editBodyNext(TTreeNode aNode, int aStart, int anEnd, Locale aLocale, Object aPrevResult, TPluginHelper aHelper) {
		return editBody(aNode, aStart, anEnd, aLocale, aHelper);
	}
	
	public Object editText(Document aDoc, int aStart, int anEnd, Locale aLocale, TPluginHelper aHelper) {
		try {
			// A BadLocationException from an out-of-range start or end is swallowed, and the
			// method still returns null.
			TUtils.editSelection(aDoc, aStart, anEnd, true, data, null);
		} catch (BadLocationException bxc) { }
		return null;
	}
	
	public Object editTextNext(Document aDoc, int aStart, int anEnd, Locale aLocale, Object aPrevResult, TPluginHelper aHelper) {
		return editText(aDoc, aStart, anEnd, aLocale, aHelper);
	}
	
}

/*
 * Changes the case of selected text to upper or lower case, using the given locale, in a node's
 * title, body or any Swing Document. The mode is fixed at construction from the first character of
 * the name. getInstance keeps one cached instance for each of 'U' and 'L'. Every edit method,
 * including the Next variants, routes into editText, which reads the selection, converts it and
 * writes it back only if the text changed. Every method returns null, and the Next variants ignore
 * their arg parameter.
 */
package jp.brivator.tred.plugins;

import java.util.Locale;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.TUtils;

public class TCaseChanger implements TMacro1, TMacro2 {
    /**
     * Lazily created shared instances, one for each mode, returned by getInstance.
     */
    private static TCaseChanger theChangerU, theChangerL;
    private char action;

    public static TCaseChanger getInstance(String name) {
        // Only the first character is checked, so "Upper" and "U" give the same instance; an empty
        // name makes charAt throw.
        switch(name.charAt(0)) {
          case 'U':
            if (theChangerU == null) {
                theChangerU = new TCaseChanger(name);
            }
            return theChangerU;
          case 'L':
            if (theChangerL == null) {
                theChangerL = new TCaseChanger(name);
            }
            return theChangerL;
          default:
            throw new IllegalArgumentException();
        }
    }

    public TCaseChanger(String name) {
        // Any first character other than 'U' selects lower case, so "x" would produce a
        // lowercasing changer.
        action = (name.charAt(0) == 'U') ? 'U' : 'L';
    }

    public Object editTitle(TTreeNode node, int sel0, int sel1,
                            Locale locale, TPluginHelper helper) 
    {
        return editText(helper.getTitleDocument(node), sel0, sel1, 
                        locale, helper);
    }

    public Object editTitleNext(TTreeNode node, int sel0, int sel1,
                                Locale locale, Object arg,
                                TPluginHelper helper) 
    {
        return editTitle(node, sel0, sel1, locale, helper);
    }

    public Object editBody(TTreeNode node, int sel0, int sel1,
                           Locale locale, TPluginHelper helper) 
    {
        return editText(helper.getBodyDocument(node), sel0, sel1, 
                        locale, helper);
    }

    public Object editBodyNext(TTreeNode node, int sel0, int sel1,
                               Locale locale, Object arg,
                               TPluginHelper helper) 
    {
        return editBody(node, sel0, sel1, locale, helper);
    }

    public Object editText(Document doc, int sel0, int sel1,
                           Locale locale, TPluginHelper helper) 
    {
        // Starts empty so that a failed selection read leads to the early return below.
        String text = "";
        try {
            text = TUtils.getSelectedText(doc, sel0, sel1);
        } catch (BadLocationException ble) {
        }
        // An empty selection, or one that could not be read, changes nothing.
        if (text.length() == 0) {
            return null;
        }
        String newText;
        if (action == 'U') {
            // Conversion depends on the locale and can change the length; for example, "ß"
            // upper-cases to "SS", so the replacement may be longer than the selection.
            newText = text.toUpperCase(locale);
        } else {
            newText = text.toLowerCase(locale);
        }
        // An unchanged result skips the edit entirely, so a document whose text already has the
        // target case is left untouched.
        if (newText.equals(text)) {
            return null;
        }
        try {
            // The selected range from sel0 to sel1 is replaced with the converted text.
            TUtils.editSelection(doc, sel0, sel1, true, newText, null);
        } catch (BadLocationException e) {
        }
        return null;
    }

    public Object editTextNext(Document doc, int sel0, int sel1,
                               Locale locale, Object arg,
                               TPluginHelper helper) 
    {
        return editText(doc, sel0, sel1, locale, helper);
    }
}

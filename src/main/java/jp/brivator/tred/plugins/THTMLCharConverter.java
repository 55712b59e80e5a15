/*
 * Macro plugin that replaces selected title, body or document text with an HTML-escaped copy.
 * getInstance and the constructor accept only the action "escape", ignoring case, and throw
 * IllegalArgumentException for anything else; getInstance creates one instance on first use and
 * returns it on every later call. Every edit method, including the Next variants, which ignore
 * data, ends in editText. editText reads the selected range, converts it with the Encoder and
 * writes it back only when the text changed, and always returns null.
 */
package jp.brivator.tred.plugins;

import java.util.Locale;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.TUtils;

/*
 *  THTMLCharConverter
 */
public class THTMLCharConverter implements TMacro1, TMacro2 {
    /*
     *  Instance Management
     */
    private static THTMLCharConverter theConverter;

    public static THTMLCharConverter getInstance(String action) {
	if (action.equalsIgnoreCase("escape")) {
	    if (theConverter == null) {
		theConverter = new THTMLCharConverter(action);
	    }
	    return theConverter;
	} else {
	    throw new IllegalArgumentException();
	}
    }

    /*
     *  Fields
     */
    private Converter converter;

    /*
     *  Constructor
     */
    public THTMLCharConverter(String action) {
	if (action.equalsIgnoreCase("escape")) {
	    converter = new Encoder();
	} else {
	    throw new IllegalArgumentException();
	}
    }

    /*
     *  Title and Body Editing
     */
    public Object editTitle(TTreeNode n, int start, int end, Locale l, TPluginHelper f) {
	editText(f.getTitleDocument(n), start, end, l, f);
	return null;
    }

    public Object editTitleNext(TTreeNode n, int start, int end, Locale l, Object data, TPluginHelper f) {
	return editTitle(n, start, end, l, f);
    }

    public Object editBody(TTreeNode n, int start, int end, Locale l, TPluginHelper f) {
	editText(f.getBodyDocument(n), start, end, l, f);
	return null;
    }

    public Object editBodyNext(TTreeNode n, int start, int end, Locale l, Object data, TPluginHelper f) {
	return editBody(n, start, end, l, f);
    }

    /*
     *  Text Editing
     */
    public Object editText(Document doc, int start, int end, Locale l, TPluginHelper f) {
	String old = "";
	try {
	    old = TUtils.getSelectedText(doc, start, end);
	} catch (BadLocationException ex) {
	    // impossible!
	}
	// An empty selection, or a conversion that changes nothing, leaves the document untouched.
	if (old.length() == 0) return null;

	String s = converter.convert(old);
	if (s.equals(old)) return null;

	try {
	    // The selection is replaced by the escaped text; e.g. a<b becomes a&lt;b.
	    TUtils.editSelection(doc, start, end, true, s, null);
	} catch (BadLocationException ex) {
	    // impossible!
	}
	return null;
    }

    public Object editTextNext(Document doc, int start, int end, Locale l, Object data, TPluginHelper f) {
	return editText(doc, start, end, l, f);
    }

    /*
     *  Converter Classes
     */
    private interface Converter {
	String convert(String source);
    }

    private class Encoder implements Converter {
	Encoder() { }

	/**
	 * Escapes &, double quote, < and > into entities one character at a time and copies every
	 * other character, including single quotes, unchanged. Since & is always escaped, running it
	 * on already escaped text escapes it again, so &lt; becomes &amp;lt;.
	 */
	public String convert(String source) {
	    StringBuffer buf = new StringBuffer();
	    for (int i = 0; i < source.length(); i++) {
		char c = source.charAt(i);

		switch (c) {
		case '&':
		    buf.append("&amp;");
		    break;
		case '"':
		    buf.append("&quot;");
		    break;
		case '<':
		    buf.append("&lt;");
		    break;
		case '>':
		    buf.append("&gt;");
		    break;
		default:
		    buf.append(c);
		    break;
		}
	    }

	    return buf.toString();
	}
    }
}

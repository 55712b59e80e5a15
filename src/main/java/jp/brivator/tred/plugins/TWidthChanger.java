/*
 * Converts character width in a selected range of a Swing Document, in one of three modes fixed at
 * construction: half-width kana to full-width, or alphanumerics and symbols full-to-half or
 * half-to-full. The mode string, matched ignoring case, picks a Converter. The title, body and
 * plain-document entry points all end in editText, which reads the selection, converts it and
 * writes it back only when the result differs. getInstance keeps one shared instance per mode,
 * while the public constructor builds independent ones.
 */
package jp.brivator.tred.plugins;

import java.util.Locale;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.TUtils;

/**
 全角文字と半角文字を変換する TMacro1, TMacro2。
 このプラグインの Singleton インスタンスには、モードを表す String が与えられる。
 モードには以下の3種類がある。
 <dl>
 <dt>"Kana:half->full"</dt><dd>与えられた文字列中の半角カタカナを全角カタカナに変換する。</dd>
 <dt>"Alphanumeric:full->half"</dt><dd>与えられた文字列中の全角英数字を半角英数字に変換する。</dd>
 <dt>"Alphanumeric:half->full"</dt><dd>与えられた文字列中の半角英数字を全角英数字に変換する。</dd>
 </dl>
 */
public class TWidthChanger implements TMacro1, TMacro2 {
    /**
     * One lazily created instance per mode; each stays null until getInstance is first asked for
     * that mode, and the same object is returned on every later call.
     */
    private static TWidthChanger theChangerKHF;
    private static TWidthChanger theChangerAFH;
    private static TWidthChanger theChangerAHF;
    /**
     * Set once by the constructor and never reassigned, so an instance's mode cannot change.
     */
    private Converter converter;

    /** モード mode で動作する TWidthChanger インスタンスを返す。*/
    public static TWidthChanger getInstance(String mode) {
        // Modes are compared with equalsIgnoreCase, so "kana:HALF->FULL" returns the same cached
        // instance as "Kana:half->full"; any other string throws IllegalArgumentException before
        // anything is cached.
        if (mode.equalsIgnoreCase("Kana:half->full")) {
            if (theChangerKHF == null)
                theChangerKHF = new TWidthChanger(mode);
            return theChangerKHF;
        } else if (mode.equalsIgnoreCase("Alphanumeric:full->half")) {
            if (theChangerAFH == null)
                theChangerAFH = new TWidthChanger(mode);
            return theChangerAFH;
        } else if (mode.equalsIgnoreCase("Alphanumeric:half->full")) {
            if (theChangerAHF == null)
                theChangerAHF = new TWidthChanger(mode);
            return theChangerAHF;
        } else
            throw new IllegalArgumentException();
    }

    /** モード mode で動作する TWidthChanger インスタンスを生成する。*/
    public TWidthChanger(String mode) {
        if (mode.equalsIgnoreCase("Kana:half->full")) {
            converter = new KanaHalfToFull();
        } else if (mode.equalsIgnoreCase("Alphanumeric:full->half")) {
            converter = new AlphanumericFullToHalf();
        } else if (mode.equalsIgnoreCase("Alphanumeric:half->full")) {
            converter = new AlphanumericHalfToFull();
        } else
            throw new IllegalArgumentException();
    }

    // TMacro1
    public Object editTitle(
            TTreeNode node, int start, int end, Locale locale, TPluginHelper helper
    ) {
        // The node's title document is edited in place, and the return value is always null.
        editText(helper.getTitleDocument(node), start, end, locale, helper);
        return null;
    }

    public Object editTitleNext(
            TTreeNode node, int start, int end, Locale locale, Object cookie,
            TPluginHelper helper
    ) {
        // The cookie is ignored and the edit is repeated on the given range, so a chain of calls
        // behaves like independent single calls.
        return editTitle(node, start, end, locale, helper);
    }

    public Object editBody(
            TTreeNode node, int start, int end, Locale locale, TPluginHelper helper
    ) {
        // Same as editTitle, but applied to the node's body document.
        editText(helper.getBodyDocument(node), start, end, locale, helper);
        return null;
    }

    public Object editBodyNext(
            TTreeNode node, int start, int end, Locale locale, Object cookie,
            TPluginHelper helper
    ) {
        return editBody(node, start, end, locale, helper);
    }

    // TMacro2
    public Object editText(
            Document doc, int start, int end, Locale locale, TPluginHelper helper
    ) {
        // Starts empty so that a BadLocationException while reading the range leaves nothing to
        // convert; the method then returns at the length check without touching the document.
        String selectedText = "";
        try {
            selectedText = TUtils.getSelectedText(doc, start, end);
        } catch (BadLocationException e) {
        }
        if (selectedText.length() == 0)
            return null;
        String changedText = converter.convert(selectedText);
        // When the converter changes nothing, the document is left unmodified rather than having
        // the selection replaced with identical characters.
        if (changedText.equals(selectedText))
            return null;
        try {
            TUtils.editSelection(doc, start, end, true, changedText, null);
        } catch (BadLocationException e) {
        }
        return null;
    }

    public Object editTextNext(
            Document doc, int start, int end, Locale locale, Object cookie,
            TPluginHelper helper
    ) {
        return editText(doc, start, end, locale, helper);
    }

    // 半角カナ変換コンバータ
    private class KanaHalfToFull implements Converter {
        /**
         * Lookup table indexed by code point minus HALF_START. Its 63 entries cover HALF_START
         * through HALF_END inclusive, one per code point, so the table and that range must change
         * together.
         */
        private HalfWidthKana[] kanas;
        private final char HALF_START = '\uff61';
        private final char HALF_END = '\uff9f';
        /**
         * Both marks lie inside the table's range (HANDAKUTEN equals HALF_END), so a mark that
         * does not follow a base accepting it is converted through its own table entry.
         */
        private final char DAKUTEN = '\uff9e';
        private final char HANDAKUTEN = '\uff9f';

        KanaHalfToFull() {
            kanas = new HalfWidthKana[]{
                    new HalfWidthKana('\u3002', '\0', '\0'),
                    new HalfWidthKana('\u300c', '\0', '\0'),
                    new HalfWidthKana('\u300d', '\0', '\0'),
                    new HalfWidthKana('\u3001', '\0', '\0'),
                    new HalfWidthKana('\u30fb', '\0', '\0'),
                    new HalfWidthKana('\u30f2', '\0', '\0'),
                    new HalfWidthKana('\u30a1', '\0', '\0'),
                    new HalfWidthKana('\u30a3', '\0', '\0'),
                    new HalfWidthKana('\u30a5', '\0', '\0'),
                    new HalfWidthKana('\u30a7', '\0', '\0'),
                    new HalfWidthKana('\u30a9', '\0', '\0'),
                    new HalfWidthKana('\u30e3', '\0', '\0'),
                    new HalfWidthKana('\u30e5', '\0', '\0'),
                    new HalfWidthKana('\u30e7', '\0', '\0'),
                    new HalfWidthKana('\u30c3', '\0', '\0'),
                    new HalfWidthKana('\u30fc', '\0', '\0'),
                    new HalfWidthKana('\u30a2', '\0', '\0'),
                    new HalfWidthKana('\u30a4', '\0', '\0'),
                    new HalfWidthKana('\u30a6', '\u30f4', '\0'),
                    new HalfWidthKana('\u30a8', '\0', '\0'),
                    new HalfWidthKana('\u30aa', '\0', '\0'),
                    new HalfWidthKana('\u30ab', '\u30ac', '\0'),
                    new HalfWidthKana('\u30ad', '\u30ae', '\0'),
                    new HalfWidthKana('\u30af', '\u30b0', '\0'),
                    new HalfWidthKana('\u30b1', '\u30b2', '\0'),
                    new HalfWidthKana('\u30b3', '\u30b4', '\0'),
                    new HalfWidthKana('\u30b5', '\u30b6', '\0'),
                    new HalfWidthKana('\u30b7', '\u30b8', '\0'),
                    new HalfWidthKana('\u30b9', '\u30ba', '\0'),
                    new HalfWidthKana('\u30bb', '\u30bc', '\0'),
                    new HalfWidthKana('\u30bd', '\u30be', '\0'),
                    new HalfWidthKana('\u30bf', '\u30c0', '\0'),
                    new HalfWidthKana('\u30c1', '\u30c2', '\0'),
                    new HalfWidthKana('\u30c4', '\u30c5', '\0'),
                    new HalfWidthKana('\u30c6', '\u30c7', '\0'),
                    new HalfWidthKana('\u30c8', '\u30c9', '\0'),
                    new HalfWidthKana('\u30ca', '\0', '\0'),
                    new HalfWidthKana('\u30cb', '\0', '\0'),
                    new HalfWidthKana('\u30cc', '\0', '\0'),
                    new HalfWidthKana('\u30cd', '\0', '\0'),
                    new HalfWidthKana('\u30ce', '\0', '\0'),
                    new HalfWidthKana('\u30cf', '\u30d0', '\u30d1'),
                    new HalfWidthKana('\u30d2', '\u30d3', '\u30d4'),
                    new HalfWidthKana('\u30d5', '\u30d6', '\u30d7'),
                    new HalfWidthKana('\u30d8', '\u30d9', '\u30da'),
                    new HalfWidthKana('\u30db', '\u30dc', '\u30dd'),
                    new HalfWidthKana('\u30de', '\0', '\0'),
                    new HalfWidthKana('\u30df', '\0', '\0'),
                    new HalfWidthKana('\u30e0', '\0', '\0'),
                    new HalfWidthKana('\u30e1', '\0', '\0'),
                    new HalfWidthKana('\u30e2', '\0', '\0'),
                    new HalfWidthKana('\u30e4', '\0', '\0'),
                    new HalfWidthKana('\u30e6', '\0', '\0'),
                    new HalfWidthKana('\u30e8', '\0', '\0'),
                    new HalfWidthKana('\u30e9', '\0', '\0'),
                    new HalfWidthKana('\u30ea', '\0', '\0'),
                    new HalfWidthKana('\u30eb', '\0', '\0'),
                    new HalfWidthKana('\u30ec', '\0', '\0'),
                    new HalfWidthKana('\u30ed', '\0', '\0'),
                    new HalfWidthKana('\u30ef', '\0', '\0'),
                    new HalfWidthKana('\u30f3', '\0', '\0'),
                    new HalfWidthKana('\u309b', '\0', '\0'),
                    new HalfWidthKana('\u309c', '\0', '\0')
            };
        }

        public String convert(String src) {
            StringBuffer dst = new StringBuffer();
            // i is advanced inside the body: by 2 when a base character and the mark after it
            // merge into one output character, and by 1 otherwise.
            for (int i = 0; i < src.length(); ) {
                char current = src.charAt(i);
                // At the end of the string next becomes '\0', which matches neither mark, so the
                // last character is always converted on its own.
                char next = (i + 1 < src.length() ? src.charAt(i + 1) : '\0');
                if (HALF_START <= current && current <= HALF_END) {
                    HalfWidthKana info = kanas[current - HALF_START];
                    // A base whose entry has a dakuon and is followed by DAKUTEN yields that
                    // dakuon and consumes two characters. Followed by HANDAKUTEN with a handakuon
                    // present, it yields the handakuon. Followed by anything else, it yields
                    // fullWidthKana and consumes one.
                    if (info.dakuon != '\0' && next == DAKUTEN) {
                        dst.append(info.dakuon);
                        i += 2;
                    } else if (info.handakuon != '\0' && next == HANDAKUTEN) {
                        dst.append(info.handakuon);
                        i += 2;
                    } else {
                        dst.append(info.fullWidthKana);
                        i++;
                    }
                } else {
                    dst.append(current);
                    i++;
                }
            }
            return dst.toString();
        }

        private class HalfWidthKana {
            /**
             * A '\0' in dakuon or handakuon means the base has no such combined form, so a mark
             * that follows it is left to be converted separately.
             */
            char fullWidthKana;
            char dakuon;
            char handakuon;

            HalfWidthKana(char fullWidthKana, char dakuon, char handakuon) {
                this.fullWidthKana = fullWidthKana;
                this.dakuon = dakuon;
                this.handakuon = handakuon;
            }
        }
    }

    // 全角英数記号半角化コンバータ
    private class AlphanumericFullToHalf implements Converter {
        AlphanumericFullToHalf() {
        }

        public String convert(String src) {
            StringBuffer dst = new StringBuffer();
            for (int i = 0; i < src.length(); i++) {
                char ch = src.charAt(i);
                if ('\uff01' <= ch && ch <= '\uff5e') {
                    ch = (char) (ch - '\uff01' + '!');
                } else {
                    // Characters outside that block go through this switch, and anything not
                    // listed is appended unchanged.
                    switch (ch) {
                        case '\uffe0':
                            ch = '\u00a2';
                            break; //cent
                        case '\uffe1':
                            ch = '\u00a3';
                            break; //pound
                        case '\uffe2':
                            ch = '\u00ac';
                            break; //not
                        case '\uffe3':
                            ch = '\u00af';
                            break; //macron
                        case '\uffe4':
                            ch = '\u00a6';
                            break; //broken bar
                        case '\uffe5':
                            ch = '\u00a5';
                            break; //yen
                        default:
                            break;
                    }
                }
                dst.append(ch);
            }
            return dst.toString();
        }
    }

    // 半角英数記号全角化コンバータ
    private class AlphanumericHalfToFull implements Converter {
        AlphanumericHalfToFull() {
        }

        public String convert(String src) {
            StringBuffer dst = new StringBuffer();
            for (int i = 0; i < src.length(); i++) {
                char ch = src.charAt(i);
                if ('!' <= ch && ch <= '~') {
                    ch = (char) (ch - '!' + '\uff01');
                } else {
                    // These six signs map to the same code points AlphanumericFullToHalf maps
                    // from, so for them the two converters reverse each other.
                    switch (ch) {
                        case '\u00a2':
                            ch = '\uffe0';
                            break; //cent
                        case '\u00a3':
                            ch = '\uffe1';
                            break; //pound
                        case '\u00ac':
                            ch = '\uffe2';
                            break; //not
                        case '\u00af':
                            ch = '\uffe3';
                            break; //macron
                        case '\u00a6':
                            ch = '\uffe4';
                            break; //broken bar
                        case '\u00a5':
                            ch = '\uffe5';
                            break; //yen
                        default:
                            break;
                    }
                }
                dst.append(ch);
            }
            return dst.toString();
        }
    }

    /**
     * Each implementation builds a new string from src. editText compares the result with the
     * input using equals to decide whether to edit.
     */
    private interface Converter {
        String convert(String src);
    }
}

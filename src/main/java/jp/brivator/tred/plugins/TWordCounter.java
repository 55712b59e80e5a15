/*
 * Counts UTF-16 characters, user-perceived characters, words, sentences and newline-separated
 * paragraphs in node body text or a given string, and returns them as a vertical panel of
 * localized labels. Each scan method first calls setup, which zeroes the counters and builds
 * BreakIterators for the locale. It then feeds text to scan, which adds to the counters, so
 * scanTree can sum over many nodes. The counters and iterators are fields of one shared instance
 * and hold the values of the most recent scan.
 */
package jp.brivator.tred.plugins;

import java.text.BreakIterator;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.Tred;

/**
 文字数、単語数、段落数、文数を数えるプラグイン。
 @see java.text.BreakIterator */
public class TWordCounter implements TScanner {
    /**
     * Plain String length, so a character stored as a surrogate pair counts as two here but as one
     * in logicalChars.
     */
    private int physicalChars;
    private int logicalChars;
    private int words;
    private int sentences;
    private int paragraphs;
    private static TWordCounter theCounter;
    private BreakIterator characterIterator;
    private BreakIterator wordIterator;
    private BreakIterator sentenceIterator;

    /** TWordCounter の唯一のインスタンスを返す。*/
    public static TWordCounter getInstance() {
        if (theCounter == null)
            theCounter = new TWordCounter();
        return theCounter;
    }

    // TScanner
    public JPanel scanTree(TTreeNode node, Locale locale, TPluginHelper helper) {
        // setup must run first; without it the counts from the previous call would be added to.
        setup(locale);
        int nodeCount = 0;
        TTreeNode current = node;
        // The starting node is always scanned and counted. The walk then follows getNextNode and
        // stops at the first result that is null or not a descendant of the starting node.
        do {
            nodeCount++;
            scan(helper.getBodyText(current));
        } while ((current = (TTreeNode) current.getNextNode()) != null &&
                node.isNodeDescendant(current));
        // Same labels as scanNode and scanText, with the node count added first.
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(new JLabel(
                Tred.resources.getMessage(
                        "_TWordCounter.count.nodes",
                        new Object[]{new Integer(nodeCount)}
                )
        ));
        panel.add(new JLabel(
                Tred.resources.getMessage(
                        "_TWordCounter.count.physicalCharacters",
                        new Object[]{new Integer(physicalChars)}
                )
        ));
        panel.add(new JLabel(
                Tred.resources.getMessage(
                        "_TWordCounter.count.logicalCharacters",
                        new Object[]{new Integer(logicalChars)}
                )
        ));
        panel.add(new JLabel(
                Tred.resources.getMessage(
                        "_TWordCounter.count.words",
                        new Object[]{new Integer(words)}
                )
        ));
        panel.add(new JLabel(
                Tred.resources.getMessage(
                        "_TWordCounter.count.sentences",
                        new Object[]{new Integer(sentences)}
                )
        ));
        panel.add(new JLabel(
                Tred.resources.getMessage(
                        "_TWordCounter.count.paragraphs",
                        new Object[]{new Integer(paragraphs)}
                )
        ));
        return panel;
    }

    public JPanel scanNode(TTreeNode node, Locale locale, TPluginHelper helper) {
        setup(locale);
        scan(helper.getBodyText(node));
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(new JLabel(
                Tred.resources.getMessage(
                        "_TWordCounter.count.physicalCharacters",
                        new Object[]{new Integer(physicalChars)}
                )
        ));
        panel.add(new JLabel(
                Tred.resources.getMessage(
                        "_TWordCounter.count.logicalCharacters",
                        new Object[]{new Integer(logicalChars)}
                )
        ));
        panel.add(new JLabel(
                Tred.resources.getMessage(
                        "_TWordCounter.count.words",
                        new Object[]{new Integer(words)}
                )
        ));
        panel.add(new JLabel(
                Tred.resources.getMessage(
                        "_TWordCounter.count.sentences",
                        new Object[]{new Integer(sentences)}
                )
        ));
        panel.add(new JLabel(
                Tred.resources.getMessage(
                        "_TWordCounter.count.paragraphs",
                        new Object[]{new Integer(paragraphs)}
                )
        ));
        return panel;
    }

    public JPanel scanText(String source, Locale locale, TPluginHelper helper) {
        setup(locale);
        scan(source);
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(new JLabel(
                Tred.resources.getMessage(
                        "_TWordCounter.count.physicalCharacters",
                        new Object[]{new Integer(physicalChars)}
                )
        ));
        panel.add(new JLabel(
                Tred.resources.getMessage(
                        "_TWordCounter.count.logicalCharacters",
                        new Object[]{new Integer(logicalChars)}
                )
        ));
        panel.add(new JLabel(
                Tred.resources.getMessage(
                        "_TWordCounter.count.words",
                        new Object[]{new Integer(words)}
                )
        ));
        panel.add(new JLabel(
                Tred.resources.getMessage(
                        "_TWordCounter.count.sentences",
                        new Object[]{new Integer(sentences)}
                )
        ));
        panel.add(new JLabel(
                Tred.resources.getMessage(
                        "_TWordCounter.count.paragraphs",
                        new Object[]{new Integer(paragraphs)}
                )
        ));
        return panel;
    }

    private void setup(Locale locale) {
        physicalChars = 0;
        logicalChars = 0;
        words = 0;
        sentences = 0;
        paragraphs = 0;
        characterIterator = BreakIterator.getCharacterInstance(locale);
        wordIterator = BreakIterator.getWordInstance(locale);
        sentenceIterator = BreakIterator.getSentenceInstance(locale);
    }

    private void scan(String source) {
        physicalChars += source.length();
        characterIterator.setText(source);
        // Each next after first returns one more boundary, so the count equals the number of
        // character segments; empty text gives 0.
        characterIterator.first();
        for (int start = characterIterator.next();
             start != BreakIterator.DONE;
             start = characterIterator.next()
        )
            logicalChars++;
        wordIterator.setText(source);
        // Each span between two word boundaries counts as one word only if it holds a letter or
        // digit. For "Hi, you" the spans "Hi", ",", " " and "you" give 2 words.
        int lastStart = wordIterator.first();
        for (int start = wordIterator.next();
             start != BreakIterator.DONE;
             start = wordIterator.next()
        ) {
            for (int i = lastStart; i < start; i++) {
                if (Character.isLetterOrDigit(source.charAt(i))) {
                    words++;
                    break;
                }
            }
            lastStart = start;
        }
        // StringTokenizer skips empty tokens, so blank lines are not counted: "a\n\nb" gives 2
        // paragraphs and empty text gives 0.
        StringTokenizer st = new StringTokenizer(source, "\n");
        while (st.hasMoreTokens()) {
            paragraphs++;
            st.nextToken();
        }
        sentenceIterator.setText(source);
        // Counted like characters: one per boundary after the first, so each sentence segment adds
        // one and empty text adds 0.
        sentenceIterator.first();
        for (int start = sentenceIterator.next();
             start != BreakIterator.DONE;
             start = sentenceIterator.next()
        )
            sentences++;
    }
}

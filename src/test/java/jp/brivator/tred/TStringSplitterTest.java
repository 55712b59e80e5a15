/*
 * Splits strings at '\n' with TStringSplitter until hasMoreSubstrings is false. The test checks
 * that empty pieces between or before separators are kept, that a trailing separator adds no empty
 * piece, and that an empty string gives no pieces.
 */
package jp.brivator.tred;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TStringSplitterTest {

    private static List<String> pieces(String s) {
        List<String> list = new ArrayList<String>();
        TStringSplitter splitter = new TStringSplitter(s, '\n');
        while (splitter.hasMoreSubstrings()) {
            list.add(splitter.split());
        }
        return list;
    }

    @Test
    public void keepsEmptyPiecesButAddsNoneAfterATrailingSeparator() {
        assertEquals(Arrays.asList(), pieces(""));
        assertEquals(Arrays.asList("a", "", "b"), pieces("a\n\nb\n"));
        assertEquals(Arrays.asList("", "x"), pieces("\nx"));
    }
}

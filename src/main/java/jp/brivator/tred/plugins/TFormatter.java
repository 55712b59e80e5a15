/*
 * Plugin contract for formatters: each method renders, from top and with the given locale and
 * helper, either that node alone or the node with its subtree, to the clipboard or to the given
 * file.
 */
package jp.brivator.tred.plugins;

import java.io.File;
import java.util.Locale;

import jp.brivator.tred.TTreeNode;

/*
 *  TFormatter
 */
public interface TFormatter {
    /*
     *  Main Methods
     */
    void formatTreeToClipboard(TTreeNode top, Locale l, TPluginHelper f) throws Exception;

    void formatNodeToClipboard(TTreeNode top, Locale l,
			       TPluginHelper f) throws Exception;

    void formatTreeToFile(TTreeNode top, File file, Locale l,
			  TPluginHelper f) throws Exception;

    void formatNodeToFile(TTreeNode top, File file, Locale l,
			  TPluginHelper f) throws Exception;
}

package jp.brivator.tred.plugins;

import java.util.Locale;

import javax.swing.JPanel;

import jp.brivator.tred.TTreeNode;

/**
 * TScannerインタフェース
 */
public interface TScanner{

  /**
   * Scans the tree starting at the given node.
   *
   * @param toNode the current node to scan,
   *  or the root node when scanning a complete tree
   * @param loc a locale of text to scan
   * @param h TPluginHelper
   * @return JPanel to show dialog, or null
   * @exception Exception if the scan fails
   */
  public JPanel scanTree(TTreeNode toNode,Locale loc, TPluginHelper h) 
    throws Exception;

  /**
   * Scans the given node only.
   *
   * @param toNode the current node to scan
   * @param loc the locale of the text to scan
   * @param h TPluginHelper
   * @return JPanel to show dialog, or null
   * @exception Exception if the scan fails
   */
  public JPanel scanNode(TTreeNode toNode,Locale loc, TPluginHelper h) 
    throws Exception;

  /**
   * Scans the given text.
   *
   * @param text the text to scan
   * @param loc the locale of the text to scan
   * @param h TPluginHelper
   * @return JPanel to show dialog, or null
   * @exception java.lang.Exception if the scan fails
   */
  public JPanel scanText(String text,Locale loc,TPluginHelper h) throws Exception;
}

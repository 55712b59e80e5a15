/*
 * A node's position in the tree as the path of child indices from the root, one Integer per
 * level: the root is the empty path, its first child [0]. The tree file writes it with a leading
 * "0" for the root and a dot before each index, so the root is "0" and [1, 2] is "0.1.2"; parse
 * reads that form back.
 */
package jp.brivator.tred;

import java.util.Vector;

/**
 * ノードの位置を表すクラスです.
 */
public class TNodePosition extends Vector {

  /**
   * ツリーファイルの書式で書かれた位置を解析します.
   *
   * @param str "0", "0.1.2" のような位置の文字列
   * @return ノードの位置
   * @exception NumberFormatException 書式が正しくないとき
   **/
  public static TNodePosition parse(String str) {
    TStringSplitter splitter = new TStringSplitter(str, '.');
    if (! (splitter.hasMoreSubstrings() && splitter.split().equals("0"))) {
      throw new NumberFormatException(str);
    }
    TNodePosition pos = new TNodePosition();
    while (splitter.hasMoreSubstrings()) {
      pos.addElement(Integer.valueOf(splitter.split()));
    }
    return pos;
  }

  /**
   * 指定した階層の子の番号を返します.
   *
   * @param index 階層 (0が根の子)
   * @return 子の番号
   **/
  public int getElementInt(int index) {
    return ((Integer) elementAt(index)).intValue();
  }

  /**
   * 各番号にoffsetを足し、separatorでつないでprefixの後に並べます.
   * 例えば [0, 1, 2] に ("", 1, ".") なら "1.2.3" になります.
   *
   * @param prefix 先頭に付ける文字列
   * @param offset 各番号に足す値
   * @param separator 番号の区切り
   * @return 位置の文字列
   **/
  public String stringify(String prefix, int offset, String separator) {
    StringBuffer buf = new StringBuffer(prefix);
    for (int i = 0; i < size(); i++) {
      if (i > 0) {
        buf.append(separator);
      }
      buf.append(getElementInt(i) + offset);
    }
    return buf.toString();
  }

  /**
   * ツリーファイルの書式で位置を返します.
   *
   * @return "0", "0.1.2" のような位置の文字列
   **/
  public synchronized String toString() {
    return size() == 0 ? "0" : stringify("0.", 0, ".");
  }
}

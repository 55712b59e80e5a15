/*
 * Cuts a string into the pieces between separators, one per split call. Empty pieces between two
 * separators are kept, a trailing separator gives no extra empty piece, and "" gives no piece at
 * all: "a\n\nb\n" gives "a", "" and "b".
 */
package jp.brivator.tred;

/**
 * 文字列を区切り文字で分割するクラスです.
 */
public class TStringSplitter {

  /** 分割する文字列 **/
  private String str;

  /** 区切り文字 **/
  private char separator;

  /** 次の部分文字列の開始位置 **/
  private int pos;

  /**
   * TStringSplitterを生成します.
   *
   * @param str 分割する文字列
   * @param separator 区切り文字
   **/
  public TStringSplitter(String str, char separator) {
    this.str = str;
    this.separator = separator;
    this.pos = 0;
  }

  /**
   * まだ部分文字列が残っているかを返します.
   *
   * @return 残っていればtrue
   **/
  public boolean hasMoreSubstrings() {
    return pos < str.length();
  }

  /**
   * 次の部分文字列を返します. 区切り文字は含みません.
   *
   * @return 次の部分文字列
   **/
  public String split() {
    int end = str.indexOf(separator, pos);
    if (end < 0) {
      end = str.length();
    }
    String piece = str.substring(pos, end);
    pos = end + 1;
    return piece;
  }
}

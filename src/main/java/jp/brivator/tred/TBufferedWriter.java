/*
 * Wraps a java.io.BufferedWriter so that each line feed written is turned into the platform line
 * separator through newLine, while other characters pass through unchanged. Every write, flush and
 * newLine first checks that the stream is still open, and throws IOException if it is not. close
 * releases the inner writer once, and later closes do nothing.
 */
package jp.brivator.tred;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * <p>
 * java.io.BufferedWriterの単純なラッパーです。<br>
 * 
 */
public class TBufferedWriter extends Writer {

  /*====================================================================
   * メンバ変数定義
   ====================================================================*/
  /** 内部に保持するBufferedWriter **/
  private BufferedWriter bw;


  /*====================================================================
   * コンストラクタ
   ====================================================================*/
  /**
   * TBufferedWriterを生成します. <br>
   *
   * @param writer ライターをバッファリングするライター
   **/
  public TBufferedWriter(Writer writer) {
    // The wrapped writer also serves as the lock object that Writer uses for synchronisation.
    super(writer);
    bw = new BufferedWriter(writer);
  }

  /**
   * TBufferedWriterを生成します. <br>
   *
   * @param writer ライターをバッファリングするライター
   * @param sz バッファのサイズ
   **/
  public TBufferedWriter(Writer writer, int sz) {
    super(writer);
    bw = new BufferedWriter(writer, sz);
  }


  /*====================================================================
   * メソッド
   ====================================================================*/
  /**
   * バッファリングされた文字の書出しを行います. <br>
   * 
   * @param ch キャラクタ
   **/
  public void write(char ch) throws IOException {
    checkOpen();
    writeChar(ch);
  }

  /**
   * バッファリングされた文字の書出しを行います. <br>
   * 
   * @param chars キャラクタ列
   * @param start 最初の文字のオフセット
   * @param length 読み込む文字数
   **/
  public void write(char chars[], int start, int length) throws IOException {
    checkOpen();
    // Characters from start up to, but not including, start + length go one at a time through
    // writeChar, so line feeds inside the array are converted too. For example, a, line feed, b is
    // written as a, separator, b.
    for (int i = start; i < start + length; i++)
      writeChar(chars[i]);
  }

  /**
   * バッファリングされた文字列の書出しを行います. <br>
   * 
   * @param str 文字列
   * @param start 最初の文字のオフセット
   * @param length 読み込む文字数
   **/
  public void write(String str, int start, int length) throws IOException {
    checkOpen();
    for (int i = start; i < start + length; i++)
      writeChar(str.charAt(i));
  }


  /**
   * バッファをフラッシュします
   *
   * @exception IOException I/O Error
   **/
  public void flush() throws IOException {
    checkOpen();
    bw.flush();
  }

  /**
   * ストリームを閉じます。 
   *
   * @exception IOException I/O Error
   **/
  public void close() throws IOException {
    if (bw != null) {
      // Setting the inner writer to null marks the stream closed for checkOpen and makes a second
      // close do nothing.
      bw.close();
      bw = null;
    }
  }


  /**
   * 行区切りを書き込めます。
   **/
  public void newLine() throws IOException {
    checkOpen();
    bw.newLine();
  }


  /*====================================================================
   * 別部品
   ====================================================================*/
  /**
   * ストリームにキャラクタを渡します.
   **/
  private void writeChar(char c) throws IOException {
    // Only a line feed is converted. A carriage return is written as it is, so a CR LF pair
    // becomes CR followed by the separator.
    if (c == '\n')            // \n は、newLine 処理
      bw.newLine();
    else
      bw.write(c);
  }

  /**
   * 開かれているか判定し、閉じられているときに例外を投げる
   **/
  private void checkOpen() throws IOException {
    if (bw == null)
      throw new IOException("Closed.");
  }

}

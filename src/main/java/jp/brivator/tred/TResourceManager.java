/*
 * Holds the settings and the messages. The messages load when the manager is created, since the
 * command line is checked before any setting is read. setupSettings loads the default settings
 * shipped beside this class, then each file of the -s list, joined by the platform's path
 * separator, whose keys override those read before. Both are UTF-8 properties files; a message
 * fills {0}-style placeholders from its arguments. A key that is not there is a missing resource.
 */
package jp.brivator.tred;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Iterator;

/**
 * 設定とメッセージを管理するクラスです.
 */
public class TResourceManager {

  /** 既定の設定のリソース名 **/
  private static final String DEFAULT_SETTINGS = "settings.properties";

  /** メッセージのリソース名 **/
  private static final String MESSAGES = "messages.properties";

  /** 設定 **/
  private Properties settings = new Properties();

  /** メッセージ **/
  private Properties messages = new Properties();

  /**
   * TResourceManagerを生成し、メッセージを読み込みます.
   **/
  public TResourceManager() {
    try {
      load(messages, getClass().getResourceAsStream(MESSAGES));
    } catch (IOException e) {
      throw new MissingResourceException(e.toString(), getClass().getName(), MESSAGES);
    }
  }

  /**
   * 既定の設定を読み込み、指定したファイルの設定で上書きします.
   *
   * @param paths 設定ファイルのパスをパス区切り文字でつないだもの. nullなら既定の設定のみ
   * @exception IOException 設定ファイルが読めないとき
   **/
  public void setupSettings(String paths) throws IOException {
    settings = new Properties();
    load(settings, getClass().getResourceAsStream(DEFAULT_SETTINGS));
    if (paths != null) {
      StringTokenizer st = new StringTokenizer(paths, File.pathSeparator);
      while (st.hasMoreTokens()) {
        load(settings, new FileInputStream(st.nextToken()));
      }
    }
  }

  private static void load(Properties props, InputStream in) throws IOException {
    if (in == null) {
      throw new IOException("resource not found");
    }
    try {
      props.load(new InputStreamReader(in, "UTF-8"));
    } finally {
      in.close();
    }
  }

  /**
   * すべての設定をキーの順に標準出力に書き出します.
   **/
  public void dumpSettings() {
    for (Iterator i = new TreeSet(settings.keySet()).iterator(); i.hasNext(); ) {
      String key = (String) i.next();
      System.out.println(key + "=" + settings.getProperty(key));
    }
  }

  public String getSettingString(String key) {
    String value = settings.getProperty(key);
    if (value == null) {
      throw new MissingResourceException("setting not found: " + key, getClass().getName(), key);
    }
    return value;
  }

  public String getSettingString(String key, String defaultValue) {
    return settings.getProperty(key, defaultValue);
  }

  public int getSettingInt(String key) {
    return Integer.parseInt(getSettingString(key).trim());
  }

  public boolean getSettingBoolean(String key) {
    return Boolean.valueOf(getSettingString(key).trim()).booleanValue();
  }

  /**
   * 設定を変更します. 以後の読み出しは新しい値を返します.
   *
   * @param key キー
   * @param value 新しい値
   **/
  public void changeSetting(String key, String value) {
    settings.setProperty(key, value);
  }

  public String getMessage(String key) {
    String value = messages.getProperty(key);
    if (value == null) {
      throw new MissingResourceException("message not found: " + key, getClass().getName(), key);
    }
    return value;
  }

  public String getMessage(String key, Object[] args) {
    return MessageFormat.format(getMessage(key), args);
  }
}

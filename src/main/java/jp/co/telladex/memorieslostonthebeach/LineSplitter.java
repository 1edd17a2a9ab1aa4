/*
 * Turns text with "*" separators into at most three lines joined by "\n" and keeps the result for
 * getText. clear resets it to null.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.util.Log;

final class LineSplitter {
  private MemoriesLostontheBeach game;

  //現在のテキスト文字列
  private String text;

  // 内部処理用
  private int lineIndex;

  /**
   * コンストラクタ.
   *
   * @param game
   */
  LineSplitter(final MemoriesLostontheBeach game) {
    this.game = game;
    text = null;
    lineIndex = 0;
  }

private static void logDebug(final String text) {
	Log.d("debug", "debug: " + text);
}
  /**
   * テキストをクリアする.
   */
  public final void clear() {
    text = null;
    lineIndex = 0;
  }

  /**
   * 「*」区切りのテキストを最大3行に整形して設定する.
   * @param text セットするテキスト
   */
  public final void setText(final String text) {
    String line = "";
    // text must not be null, because trim is called on it directly.
    String original = text.trim();

    int offset = 0;
    for (int i = 0; i < 3; i += 1) {
      int pos = original.indexOf("*", offset);
	      // With no further "*", the rest of the string becomes the last line.
	      if (pos == -1) {
        pos = original.length();
      }

      // 取得した行を連結
      line += original.substring(offset, pos);
      logDebug("" + original);
      logDebug("" + line);

      // 区切り文字の次へ進める
      offset = pos + 1;

      // 末尾か3行目に達したら終了
      if (offset >= original.length() || i == 2) {
        break;
      }

      line += "\n";
    }

    this.text = line;
  }
  
  /**
   * テキストを取得する.
   * @return テキストを返す
   */
  public final String getText() {
    return text;
  }
}

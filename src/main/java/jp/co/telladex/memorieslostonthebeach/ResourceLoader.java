/*
 * Reads a whole resource, chosen by name and type within the app's own package, into a byte array.
 * loadRawResource fixes the type to "raw", and loadResource takes the type as an argument. Both
 * return null when the name does not resolve or reading fails.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceLoader {

  /**
   * 指定したrawリソースのバイト配列を取得する.
   * 
   * @param context コンテキスト
   * @param fileName リソース名
   * @return 引数で指定したリソースがバイト配列で返される
   */
  public static byte[] loadRawResource(final Context context, final String fileName) {
    byte[] streamByte = null;
    Resources r = context.getResources();

    try {
      // ②リソースIDを取得。
      int resID = context.getResources().getIdentifier(fileName, "raw", context.getPackageName());

      // getIdentifier returns 0 for an unknown name, and that case returns null without opening
      // anything.
      if (resID != 0) {

        // ④Streamを取得。
        InputStream is = r.openRawResource(resID);

        // ⑤バイト配列を取得。
        byte[] buffer = new byte[is.available()];
        // The buffer is sized from available() and filled with one read call.
        is.read(buffer);

        // ⑥Streamを閉じる。
        is.close();
        streamByte = buffer;
      }

    } catch (IOException ioe) {
      // Read failures are only logged, and the method then returns null.
      ioe.printStackTrace();
    }

    return streamByte;
  }

  /**
   * 指定したリソースのバイト配列を取得する.
   * 
   * @param context コンテキスト
   * @param fileName リソース名
   * @param type リソースの種類
   * @return 引数で指定したリソースがバイト配列で返される
   */
  public static byte[] loadResource(final Context context, final String fileName, final String type) {
    byte[] streamByte = null;
    Resources r = context.getResources();

    try {
      // ②リソースIDを取得。
      int resID = context.getResources().getIdentifier(fileName, type, context.getPackageName());

      // Any resolved type is opened through openRawResource, the same as the raw case.
      if (resID != 0) {

        // ④Streamを取得。
        InputStream is = r.openRawResource(resID);

        // ⑤バイト配列を取得。
        byte[] buffer = new byte[is.available()];
        is.read(buffer);

        // ⑥Streamを閉じる。
        is.close();
        streamByte = buffer;
      }

    } catch (IOException ioe) {
      ioe.printStackTrace();
    }

    return streamByte;
  }
}

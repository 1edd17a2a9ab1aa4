/*
 * Preference screen whose static helper reads the "music" flag from the default shared
 * preferences.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Prefs extends PreferenceActivity {
  public static boolean isMusicEnabled(final Context context) {
    // Returns true when the "music" key has never been stored.
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("music", true);
  }
  
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}

/*
 * Single callback that HowToPlay raises when its htp_back button is clicked.
 */
package jp.co.telladex.memorieslostonthebeach;

public interface HowToPlayListener {
  void onBack();
}

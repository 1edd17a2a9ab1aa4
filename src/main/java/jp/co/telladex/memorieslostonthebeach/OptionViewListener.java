/*
 * Callbacks for the option panel's how-to-play, exit and back-to-main text buttons.
 */
package jp.co.telladex.memorieslostonthebeach;

public interface OptionViewListener {
  void onHowToPlay();
  void onExit();
  void onBackToMain();
}

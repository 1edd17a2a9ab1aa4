package jp.co.telladex.memorieslostonthebeach;

/**
 * Puts the script's text field over the game on the main thread (DIN), as a number input.
 */
final class DynamicInsertNumberTask extends DynamicInsertTask {

  DynamicInsertNumberTask(final MemoriesLostontheBeach game, final int fieldNo, final int type,
      final int posX, final int posY, final int limit, final int red, final int green,
      final int blue, final boolean reset, final int width, final int height) {
    // Passes 2, the value of Android's InputType.TYPE_CLASS_NUMBER; the box's number field is
    // expected to report it.
    super(game, fieldNo, type, posX, posY, limit, red, green, blue, reset, width, height, 2);
  }
}

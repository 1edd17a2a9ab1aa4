/*
 * Carries one insert-field command's arguments to a later run, where run hands all of them,
 * unchanged and in constructor order, to the game's drawEditText. Every field is final and set
 * once, so a posted task replays exactly the values captured when it was built. The subclasses
 * differ only in the last argument, the input type.
 */
package jp.co.telladex.memorieslostonthebeach;

/**
 * Puts the script's text field over the game on the main thread (DI); the keyboard's own input
 * type is kept.
 */
class DynamicInsertTask implements Runnable {
  private final MemoriesLostontheBeach game;
  private final int fieldNo;
  private final int type;
  private final int posX;
  private final int posY;
  private final int limit;
  private final int red;
  private final int green;
  private final int blue;
  private final boolean reset;
  private final int width;
  private final int height;
  private final int inputType;

  DynamicInsertTask(final MemoriesLostontheBeach game, final int fieldNo, final int type,
      final int posX, final int posY, final int limit, final int red, final int green,
      final int blue, final boolean reset, final int width, final int height) {
    // Passes input type 0, as the Japanese subclass does; the alpha and number subclasses pass 1
    // and 2.
    this(game, fieldNo, type, posX, posY, limit, red, green, blue, reset, width, height, 0);
  }

  DynamicInsertTask(final MemoriesLostontheBeach game, final int fieldNo, final int type,
      final int posX, final int posY, final int limit, final int red, final int green,
      final int blue, final boolean reset, final int width, final int height,
      final int inputType) {
    this.game = game;
    this.fieldNo = fieldNo;
    this.type = type;
    this.posX = posX;
    this.posY = posY;
    this.limit = limit;
    this.red = red;
    this.green = green;
    this.blue = blue;
    this.reset = reset;
    this.width = width;
    this.height = height;
    this.inputType = inputType;
  }

  @Override
  public final void run() {
    // Nothing is checked here, so any position, limit or colour reaches the game as given.
    game.drawEditText(fieldNo, type, posX, posY, limit, red, green, blue, reset, width, height,
        inputType);
  }
}

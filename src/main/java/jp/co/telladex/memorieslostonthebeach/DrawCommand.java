package jp.co.telladex.memorieslostonthebeach;

/**
 * One text drawn over the scene: a message, or a flag's or register's value. Nothing gives these
 * texts a colour, so they draw white like the story text.
 */
final class DrawCommand {
  private final int id;
  private final int x;
  private final int y;
  private final String text;

  DrawCommand(final MemoriesLostontheBeach game, final int id, final int x, final int y,
      final int width, final int height, final int number, final String text) {
    this.id = id;
    this.x = x;
    this.y = y;
    this.text = text;
  }

  public final int getId() {
    return id;
  }

  public final int getX() {
    return x;
  }

  public final int getY() {
    return y;
  }

  public final String getText() {
    return text;
  }

  /**
   * Each channel returns 255, the full value, so every message, flag and register text draws in
   * the same white.
   */
  public final int getRed() {
    return 255;
  }

  public final int getGreen() {
    return 255;
  }

  public final int getBlue() {
    return 255;
  }
}

package jp.co.telladex.memorieslostonthebeach;

import android.graphics.Bitmap;

/**
 * An item icon loaded for the item bar, kept under its file name with its place; it draws at rank
 * 1 and sub-rank 1, as the about icon does.
 */
final class Hotspot {
  private final Bitmap bitmap;
  private final int x;
  private final int y;
  private final String name;

  Hotspot(final MemoriesLostontheBeach game, final Bitmap bitmap, final int x, final int y,
      final String name) {
    this.bitmap = bitmap;
    this.x = x;
    this.y = y;
    this.name = name;
  }

  public final String getName() {
    return name;
  }

  public final Bitmap getBitmap() {
    return bitmap;
  }

  public final int getX() {
    return x;
  }

  public final int getY() {
    return y;
  }

  /**
   * Rank and sub-rank are always 1, so item icons never sort apart by drawing order, wherever they
   * stand.
   */
  public final int getRank() {
    return 1;
  }

  public final int getSubRank() {
    return 1;
  }
}

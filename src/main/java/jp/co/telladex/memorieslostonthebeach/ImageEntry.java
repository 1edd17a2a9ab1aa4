package jp.co.telladex.memorieslostonthebeach;

import android.graphics.Bitmap;

/**
 * Draw entry sorted by rank ascending; within equal ranks, the higher subRank sorts first.
 */
final class ImageEntry implements Comparable {
  private MemoriesLostontheBeach game;
  private float x;
  private float y;
  private Bitmap bitmap;

  /**
   * 並び順の第1キー.
   */
  private int rank;
  /**
   * ランクが同じときの並び順のキー. 値が大きいものほど前に並ぶ.
   */
  private int subRank;
  private String label;

  /**
   * コンストラクタ.
   *
   * @param game
   *        ゲーム
   * @param bitmap
   * @param x
   *        x座標
   * @param y
   *        y座標
   * @param rank
   *        ランク
   * @param subRank
   * 		サブランク
   * @param label
   *        ラベル
   */
  public ImageEntry(final MemoriesLostontheBeach game, final Bitmap bitmap, final float x,
      final float y,
      final int rank, final int subRank, final String label) {
	this.game = game;
    this.bitmap = bitmap;
    this.x = x;
    this.y = y;
    this.rank = rank;
    this.subRank = subRank;
    this.label = label;
  }

  /**
   * ビットマップを取得する。
   * @return 保持しているビットマップを取得する
   */
  public final Bitmap getBitmap() {
    return bitmap;
  }

  /**
   * x座標を取得する。
   * @return x座標を返す
   */
  public final float getX() {
    return x;
  }

  /**
   * y座標を戻す。
   * @return y座標を返す
   */
  public final float getY() {
    return y;
  }

  @Override
  public final int compareTo(final Object another) {
    ImageEntry that = (ImageEntry) another;
    int comp = Integer.compare(rank, that.rank);
    // Equal rank and subRank still return 1, never 0, so an entry never compares as equal even to
    // itself.
    if (comp == 0) {
      comp = Integer.compare(subRank, that.subRank);
      if (comp > 0) {
    	  comp = -1;
      } else {
    	  comp = 1;
      }
    }

    return comp;
  }

  /**
   * ランクを取得する。
   * @return ランクを返す
   */
  public final int getRank() {
    return rank;
  }
  
  public final int getSubRank() {
	    return subRank;
	  }
  
  public final String getLabel() {
	    return label;
	  }
}

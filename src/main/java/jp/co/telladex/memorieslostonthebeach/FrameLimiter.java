/*
 * Paces a loop to 30 frames per second by keeping the accumulated lag in seconds. waitForNextFrame
 * sleeps when the loop is early, returns false for a slightly late frame, and resets after a
 * larger delay.
 */
package jp.co.telladex.memorieslostonthebeach;

final class FrameLimiter {
  private int frameRate = 30;
  private double frameDuration;
  private long lastTime;
  private double lag;

  public FrameLimiter() {
    resetTiming();
  }

  private void resetTiming() {
    frameDuration = 1.0 / frameRate;
    lastTime = System.currentTimeMillis();
    lag = 0;
  }

  /**
   * 次のフレームまで待ち、タイミングを計算する.
   * <p>
   * 処理が間に合っていれば次のフレームの時刻まで待ってtrueを返す。
   * 1フレーム以内の遅れであれば待たずにfalseを返し、
   * それ以上遅れていた場合はタイミングをリセットしてtrueを返す。
   * </p>
   * 
   * @return 上記の判定結果をtrue/falseで返す
   */
  public final boolean waitForNextFrame() {
    boolean skip = true;

    long now = System.currentTimeMillis();
    long elapsed = now - lastTime;
    lastTime = now;
    lag += elapsed / 1000.0;
    // frameDuration is about 0.0333 s. After 20 ms lag is -0.0133, so it sleeps 13 ms. After 50 ms
    // lag is +0.0167, so it returns false. After 100 ms lag is 0.0667, so it resets.
    lag -= frameDuration;
    if (lag > 0) {
      if (lag > frameDuration) {
        // 大幅に遅れていた場合はタイミングをリセット
        resetTiming();
      } else {
        skip = false;
      }
    } else {
      // 次のフレームまで待つ
      try {
        // lastTime was set before this sleep, so the next elapsed value includes the sleep and
        // cancels this negative lag.
        Thread.sleep((long) (-lag * 1000.0));
      } catch (InterruptedException e) {
      }
    }

    return skip;
  }

}

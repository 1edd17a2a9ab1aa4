/*
 * Stand-in for the device's display surface. Robolectric's SurfaceView holder gives no canvas and
 * never reports the surface as created, so this holder locks a Canvas over a screen-sized Bitmap
 * and is handed to the game as a device would: it becomes the holder that the loop thread draws
 * on, then GameSurfaceView.surfaceCreated starts the loop; detach ends it through
 * surfaceDestroyed.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

public final class DeviceSurface implements SurfaceHolder {
  private final Bitmap screen;
  private final GameSurfaceView view;

  private DeviceSurface(GameSurfaceView view, int width, int height) {
    this.view = view;
    this.screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
  }

  /** Creates the surface for the game's view and starts the game loop on it. */
  public static DeviceSurface attach(MemoriesLostontheBeach game) {
    GameSurfaceView view = (GameSurfaceView) ((ViewGroup) game.findViewById(111)).getChildAt(0);
    DisplayMetrics metrics = game.getResources().getDisplayMetrics();
    DeviceSurface surface = new DeviceSurface(view, metrics.widthPixels, metrics.heightPixels);
    game.surfaceHolder = surface;
    view.surfaceCreated(surface);
    return surface;
  }

  /** Destroys the surface: the game loop ends. */
  public void detach() {
    view.surfaceDestroyed(this);
  }

  @Override
  public Canvas lockCanvas() {
    return new Canvas(screen);
  }

  @Override
  public Canvas lockCanvas(Rect dirty) {
    return lockCanvas();
  }

  /**
   * A device holder shows the frame here; this stub drops the call, so drawing stays in the
   * bitmap.
   */
  @Override
  public void unlockCanvasAndPost(Canvas canvas) {
  }

  @Override
  public Rect getSurfaceFrame() {
    return new Rect(0, 0, screen.getWidth(), screen.getHeight());
  }

  @Override
  public Surface getSurface() {
    return null;
  }

  @Override
  public boolean isCreating() {
    return false;
  }

  @Override
  public void addCallback(Callback callback) {
  }

  @Override
  public void removeCallback(Callback callback) {
  }

  @Override
  public void setType(int type) {
  }

  @Override
  public void setFixedSize(int width, int height) {
  }

  @Override
  public void setSizeFromLayout() {
  }

  @Override
  public void setFormat(int format) {
  }

  @Override
  public void setKeepScreenOn(boolean screenOn) {
  }
}

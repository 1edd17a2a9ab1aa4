/*
 * Stand-in for the ad service's banner view. The ad service is not rebuilt: this is a plain
 * banner-sized view that keeps the request it is given and shows a placeholder once a request is
 * loaded; it fetches nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
  private AdRequest request;

  /**
   * adUnitId is ignored here; the real banner requests ads for it.
   */
  public AdView(Activity activity, AdSize size, String adUnitId) {
    super(activity);
    float density = activity.getResources().getDisplayMetrics().density;
    setMinimumWidth(Math.round(size.width * density));
    setMinimumHeight(Math.round(size.height * density));
    setGravity(Gravity.CENTER);
    setBackgroundColor(Color.DKGRAY);
    setTextColor(Color.WHITE);
  }

  /** Loads the request: the placeholder shows in place of an ad. */
  public void loadAd(AdRequest request) {
    this.request = request;
    setText("Ad");
  }

  /** Destroys the banner: the request is dropped and nothing shows. */
  public void destroy() {
    request = null;
    setText("");
  }
}

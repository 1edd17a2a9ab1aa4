/*
 * Pages through a list of bitmaps in a RelativeLayout, with left and right arrows, a 1-based page
 * label and a back button. onFinishInflate must run first to bind the child views and click
 * listeners, and setPages must supply the list before showPage or move is called. Arrow clicks
 * reach move, which shifts currentPage and redraws through showPage. A back click is passed to
 * HowToPlayListener.onBack.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class HowToPlay extends RelativeLayout {
  private List<Bitmap> pages;
  /**
   * Zero-based index into pages.
   */
  private int currentPage;
  private HowToPlayListener listener;
  private ImageView leftArrow;
  private ImageView rightArrow;
  private ImageView contentImage;
  private TextView pageLabel;
  private ImageView backButton;

  public HowToPlay(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }

  public HowToPlay(final Context context, final AttributeSet attrs) {
    // Passes -1 as defStyle to the three-argument constructor.
    this(context, attrs, -1);
  }

  public final void showPage(final int page) {
    // An index at or past the end leaves the image and label unchanged, but the arrows below are
    // still set from currentPage.
    if (pages != null && page < pages.size()) {
      this.currentPage = page;
      contentImage.setImageBitmap(pages.get(currentPage));
      // The label is 1-based, so page 0 shows "1".
      pageLabel.setText(String.valueOf(currentPage + 1));
    }
    // Hiding the left arrow on page 0 and the right arrow on the last page keeps arrow taps within
    // 0 to size-1.
    if (currentPage == 0) {
      leftArrow.setVisibility(View.INVISIBLE);
    } else {
      leftArrow.setVisibility(View.VISIBLE);
    }
    if (currentPage == (pages.size() - 1)) {
      rightArrow.setVisibility(View.INVISIBLE);
    } else {
      rightArrow.setVisibility(View.VISIBLE);
    }

  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // Child lookups happen here because the layout children exist only after inflation, and the
    // other methods use these fields without null checks.
    leftArrow = (ImageView) findViewById(R.id.htp_img_left);
    leftArrow.setOnClickListener(new PreviousClickListener(this));
    rightArrow = (ImageView) findViewById(R.id.htp_img_right);
    rightArrow.setOnClickListener(new NextClickListener(this));
    backButton = (ImageView) findViewById(R.id.htp_back);
    backButton.setOnClickListener(new HowToPlayClickListener2(this));
    contentImage = (ImageView) findViewById(R.id.htp_content);
    pageLabel = (TextView) findViewById(R.id.htp_lbl_page);
  }

  protected final void handleBackClick(final View v) {
    // Forwards only clicks whose view id is htp_back, and only while a listener is set.
    if (listener != null && v.getId() == R.id.htp_back) {
      listener.onBack();
    }
  }

  public final void setPages(final List<Bitmap> pages) {
    this.pages = pages;
  }

  public final void setListener(final HowToPlayListener listener) {
    this.listener = listener;
  }

  protected final void move(final Direction direction) {
    // currentPage is changed before showPage, which then redraws that index.
    switch (direction) {
    case NEXT:
      currentPage += 1;
      break;
    case PREVIOUS:
      currentPage -= 1;
      break;
    }
    showPage(currentPage);
  }

}

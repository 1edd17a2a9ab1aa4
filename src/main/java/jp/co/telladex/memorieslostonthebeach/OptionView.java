/*
 * Builds an options panel from its inflated children: a music-volume seek bar with a percent
 * label, rb_on and rb_off radio buttons tied to MemoriesLostontheBeach's save slot, and three text
 * buttons that forward to an OptionViewListener. While the panel is visible, handler runs
 * refreshTask every second to re-read the music stream volume, so changes made outside the bar
 * show up. stopRefresh ends that loop. The package-private fields are read directly by the helper
 * listener and task classes.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class OptionView extends RelativeLayout {

  Runnable refreshTask = new VolumeRefreshTask(this);
  OptionViewListener listener = null;
  Handler handler = new Handler();
  /**
   * Stops refreshTask from being posted twice, and VolumeRefreshTask reposts itself only while
   * this flag is true.
   */
  boolean refreshing = false;

  public OptionView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }
  public OptionView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  private void updateAutoSaveButtons() {
    RadioButton rb_on = (RadioButton) findViewById(R.id.rb_on);
    RadioButton rb_off = (RadioButton) findViewById(R.id.rb_off);
    boolean is_auto = MemoriesLostontheBeach.isSaveSlotEmpty(getContext());
    // An empty slot checks rb_off and any other slot checks rb_on. If setChecked fires the
    // listeners, their conditions are false for the state chosen here, so syncing writes no state
    // value.
    if (!is_auto) {
      rb_off.setChecked(true);
    } else {
      rb_on.setChecked(true);
    }
  }  

  private void startRefresh() {
    if (!refreshing) {
      refreshing = true;
      // The first refresh runs one second after this call.
      handler.postDelayed(refreshTask, 1000);
    }
  }

  public final void updateVolumeBar() {
    AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    SeekBar volumeBar = (SeekBar)findViewById(R.id.skbar_soundbar);
    volumeBar.setMax(max);
    volumeBar.setProgress(current);
    // Float division avoids integer truncation: a current value of 7 with max 15 gives 46.67,
    // which rounds to 47.
    int percent = Math.round((float)current / max * 100);
    TextView txt_soundbar = (TextView)findViewById(R.id.txt_soundbar);
    txt_soundbar.setText(new StringBuilder(getContext().getString(R.string.sound_volume)).append(" ").append(Integer.toString(percent)).toString());
  }

  public final void setListener(final OptionViewListener listener) {
    this.listener = listener;
  }

  public final void stopRefresh() {
    if (refreshing) {
      refreshing = false;
      // Removing the pending callback, not just clearing the flag, stops a run already queued.
      handler.removeCallbacks(refreshTask);
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    ((SeekBar)findViewById(R.id.skbar_soundbar)).setOnSeekBarChangeListener(new VolumeSeekListener(this, audioManager));
    ((RadioButton)findViewById(R.id.rb_on)).setOnCheckedChangeListener(new OnCheckedListener(this));
    ((RadioButton)findViewById(R.id.rb_off)).setOnCheckedChangeListener(new OffCheckedListener(this));
    findViewById(R.id.txt_htp).setOnClickListener(new HowToPlayClickListener(this));
    findViewById(R.id.txt_backtomain).setOnClickListener(new BackToMainClickListener(this));
    findViewById(R.id.txt_exit).setOnClickListener(new ExitClickListener(this));

    // The listeners are attached before this first sync, so their callbacks can run during these
    // calls.
    updateAutoSaveButtons();
    updateVolumeBar();
    startRefresh();
  }

  @Override
  protected void onVisibilityChanged(final View changedView, final int visibility) {
    super.onVisibilityChanged(changedView, visibility);

    // changedView may be this view or one of its ancestors, so hiding a parent also stops the
    // refresh.
    if (visibility == VISIBLE) {
      updateAutoSaveButtons();
      updateVolumeBar();
      startRefresh();
    } else {
      stopRefresh();
    }
  }
}

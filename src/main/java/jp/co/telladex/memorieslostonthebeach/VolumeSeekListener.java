/*
 * Writes seek bar moves to the music stream volume and then redraws the bar and its percent label.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.media.AudioManager;
import android.widget.SeekBar;

final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
  private OptionView owner;

  private final AudioManager audioManager;

  VolumeSeekListener(final OptionView owner, final AudioManager audioManager) {
    this.owner = owner;
    this.audioManager = audioManager;
  }

  @Override
  public final void onProgressChanged(final SeekBar seekBar, final int progress,
      final boolean fromUser) {
    // fromUser is not checked, so progress set by updateVolumeBar also arrives here. That value
    // was just read from the stream, so the volume written back is unchanged.
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    owner.updateVolumeBar();
  }

  @Override
  public final void onStartTrackingTouch(final SeekBar seekBar) {
  }

  @Override
  public final void onStopTrackingTouch(final SeekBar seekBar) {
  }
}

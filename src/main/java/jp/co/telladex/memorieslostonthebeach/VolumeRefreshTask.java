/*
 * Each run refreshes the owner's volume bar and, while owner.refreshing is true, posts itself
 * again one second later.
 */
package jp.co.telladex.memorieslostonthebeach;

final class VolumeRefreshTask implements Runnable {
  private OptionView owner;
  
  VolumeRefreshTask(final OptionView owner) {
    this.owner = owner;
  }
  @Override
  public final void run() {
    owner.updateVolumeBar();
    if (owner.refreshing) {
      owner.handler.postDelayed(owner.refreshTask, 1000);
    }
  }
}

/*
 * When run, makes the EditText with viewId inside the owner's beach view VISIBLE. The lookup
 * happens at run time, and an id that is not found is skipped.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.view.View;
import android.widget.EditText;

final class ShowEditTextTask implements Runnable {
  private GameSurfaceView owner;
  private final int viewId;

  ShowEditTextTask(final GameSurfaceView owner, final int viewId) {
    this.owner = owner;
    this.viewId = viewId;
  }
  @Override
  public final void run() {
    EditText editText = (EditText) owner.beach.findViewById(viewId);
    if (editText != null) {
      editText.setVisibility(View.VISIBLE);
    }
  }
}

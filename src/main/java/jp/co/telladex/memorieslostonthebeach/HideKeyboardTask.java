/*
 * Hides the soft keyboard for one password field and then removes that field from passwordPrompt.
 * The stored id is prompt-local: it is translated by getViewId for the view lookup, while removal
 * uses the local id.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class HideKeyboardTask implements Runnable {

	private MemoriesLostontheBeach beach;
    private final int viewId;

    HideKeyboardTask(MemoriesLostontheBeach beach, int viewId) {
        this.beach = beach;
        this.viewId = viewId;
    }

    @Override
    public final void run() {

        final int realViewId = beach.passwordPrompt.getViewId(viewId);

        EditText etP = (EditText) beach.findViewById(realViewId);
        // When no view has that id, the keyboard step is skipped but the field is still removed.
        if (etP != null) {
        	InputMethodManager imm = (InputMethodManager)beach.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(etP.getWindowToken(), 0);
        }

        beach.passwordPrompt.removeField(viewId);
    }
    
}

/*
 * Clears an EditText whenever it gains focus and logs the view's class and id on both gaining and
 * losing focus.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.view.View;
import android.widget.EditText;

final class FocusLogListener implements View.OnFocusChangeListener {

	private MemoriesLostontheBeach beach;

	FocusLogListener(MemoriesLostontheBeach beach) {
		this.beach = beach;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		
		MemoriesLostontheBeach.logDebug("----- onFocusChange -----");
		if(hasFocus) {
			MemoriesLostontheBeach.logDebug("onFocusChange in View Class = " + view.getClass().getName() + ":Id=" + view.getId());
			
			// The box is looked up again on the activity by the focused view's id rather than by
			// casting the given view, so that id must belong to an EditText in the activity's
			// layout.
			EditText edt = (EditText)beach.findViewById(view.getId());
			edt.setText("");
		}
		else {
			MemoriesLostontheBeach.logDebug("onFocusChange out View Class = " + view.getClass().getName() + ":Id=" + view.getId());
		}

	}

}

/*
 * Tracks text input fields by area number in two maps keyed by the area as a string. One map holds
 * each area's rule text, and the other holds the view id chosen for its EditText. putText records
 * the rule and, the first time for an area, picks an id. removeField detaches the EditText from
 * the layout with id 222 and forgets its id.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.HashMap;

final class InputFieldManager {

	private HashMap texts;

	private HashMap viewIds;

	private MemoriesLostontheBeach game;

	public InputFieldManager(MemoriesLostontheBeach game) {
		super();
		this.game = game;

		this.texts = new HashMap();

		this.viewIds = new HashMap();
	}
	
	public final void clear() {
		texts.clear();
		viewIds.clear();
	}

	public final void removeField(int area) {
		texts.remove(Integer.toString(area));
		int textId = getViewId(area);
		FrameLayout fl = (FrameLayout) this.game
				.findViewById(222);
		EditText r = (EditText) this.game.findViewById(textId);
		boolean removed = false;
		if (r != null) {
			r.setFocusable(false);
			r.setClickable(false);
			fl.removeView(r);
			removed = true;
		}
		if (removed) {
			viewIds.remove(Integer.toString(area));
		}
	}

	public final void putText(int area, String rule) {
		texts.put(Integer.toString(area), rule);
		int viewId = getViewId(area);
		// Zero means no id yet; probing starts at the area number and counts up to the first free
		// id, e.g. area 5 with views 5 and 6 present gets 7.
		if (viewId == 0) {
			boolean found = true;
			viewId = area;
			while (found) {
				EditText eText = (EditText) this.game.findViewById(viewId);
				if (eText == null) {
					found = false;
				} else {
					viewId++;
				}
			}
			
			viewIds.put(Integer.toString(area), viewId);
		}
	}

	public final int getViewId(int textId) {
		Integer i = (Integer) viewIds.get(Integer.toString(textId));
		int re = (i == null ? 0 : i.intValue());
		return re;
	}

	public final HashMap<String, String> getEditTexts() {
		// The area-to-rule map: one entry per input field.
		return texts;
	}

	public final HashMap getTextIds() {
		return viewIds;
	}

	public final boolean listContains(int textId, String person) {
		String re = (String) texts.get(Integer.toString(textId));
		if (re == null) {
			re = "";
		}
		if (re.compareTo("") == 0 || person.compareTo("") == 0) {
			return false;
		}
		String[] list = null;
		if (re != null && !re.equals("")
				&& (!re.substring(0, 1).equals(",") || (re = re.substring(1)).length() != 0)) {
			re = re.split("/")[0];
			re = re.replaceAll("\\s", "");
			re = re.replaceAll("\t", "");
			list = re.split(",");
		}
		if (list != null) {
			for (int i = 0; i < list.length; ++i) {
				if (list[i].compareTo(person) == 0) {
					return true;
				}
			}
		}
		return false;
	}

}

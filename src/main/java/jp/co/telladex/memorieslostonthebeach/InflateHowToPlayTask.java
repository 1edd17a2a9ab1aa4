/*
 * Adds the how-to-play layout to the LinearLayout with id 223 only when no view with id htp is
 * present yet.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

final class InflateHowToPlayTask implements Runnable {
    private MemoriesLostontheBeach beach;

    InflateHowToPlayTask(MemoriesLostontheBeach beach) {
        this.beach = beach;
    }

    @Override
    public final void run() {
        LayoutInflater inf = beach.getLayoutInflater();
        if (beach.findViewById(R.id.htp) == null) {
        	LinearLayout l = (LinearLayout) beach.findViewById(223);
            // Inflated with a null parent, so the view is attached only by the addView call below.
            HowToPlay view2 = (HowToPlay) inf.inflate(R.layout.howtoplay, null);
            view2.setVisibility(View.VISIBLE);
            l.addView(view2);    		
        }
    }
    
}

/*
 * Opens the how-to-play view. It disables hotspots, loads five localized pages with prefix sousa_
 * and numbers 1 to 5, shows the first page, and slides the view into place. The view and its page
 * list are then handed to a SlideOutAction set as the view's listener.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

final class ShowHowToPlayTask implements Runnable {

	final MemoriesLostontheBeach beach;
	
    ShowHowToPlayTask(MemoriesLostontheBeach beach) {
        this.beach = beach;
    }

    @Override
    public final void run() {
    	
    	beach.hotspotsDisabled = true;
    	
    	// Relies on a view with id htp being present, the same id InflateHowToPlayTask checks
    	// before inflating; without it, setVisibility would throw.
    	HowToPlay view = (HowToPlay) beach.findViewById(R.id.htp);
        view.setVisibility(View.VISIBLE);

        ArrayList<Bitmap> pages = new ArrayList<Bitmap>();
        pages.add(beach.loadLocalizedBitmap("sousa_", 1));
        pages.add(beach.loadLocalizedBitmap("sousa_", 2));
        pages.add(beach.loadLocalizedBitmap("sousa_", 3));
        pages.add(beach.loadLocalizedBitmap("sousa_", 4));
        pages.add(beach.loadLocalizedBitmap("sousa_", 5));

        view.setPages(pages);
        view.showPage(0);
     
        // SHOW ANIMATION
        TranslateAnimation trans = new TranslateAnimation(0, 0, 240, 0);
        // The view starts 240 pixels below its position and slides up over 300 ms.
        trans.setDuration(300);

        view.startAnimation(trans);

        // Hotspots stay disabled after this task ends; MainHowToPlayListener.onHowToPlay is one
        // place that sets hotspotsDisabled back to false.
        view.setListener(new SlideOutAction(this, view, pages));
        
    }
    
}

/*
 * Working replacement of the AndRatingBar library's star bar (not served by the registry), written from the app's
 * callers: the platform RatingBar does the work (rating, indicator-only mode, drawing the stars).
 */
package per.wsj.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class AndRatingBar extends RatingBar {

    public AndRatingBar(Context context) {
        super(context);
    }

    public AndRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AndRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Kotlin callers write {@code isIndicator = true}, which is this setter. */
    public void setIndicator(boolean isIndicator) {
        setIsIndicator(isIndicator);
    }
}

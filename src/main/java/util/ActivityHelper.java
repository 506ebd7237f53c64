package util;

import android.app.Activity;
import android.view.View;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.beldetra.videotomp3.R;

/**
 * Prepares the output screen's ad slot. The app shows no ads, so the slot's loading shimmer is
 * stopped and the slot is hidden.
 */
public final class ActivityHelper {

    public static final ActivityHelper instance = new ActivityHelper();

    private ActivityHelper() {
    }

    public void setup(Activity activity) {
        ShimmerFrameLayout shimmer = activity.findViewById(R.id.shimmer_view_container);
        shimmer.stopShimmer();
        shimmer.setVisibility(View.GONE);
        activity.findViewById(R.id.native_ad_container).setVisibility(View.GONE);
    }
}

/*
 * Fragment that sends an Analytics screen view on every resume and reports a view-resume event
 * once between stops.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import com.jalrelia.yidian.HipuApplication;

public class TrackedFragment extends Fragment {

    /**
     * The "undefined" default is replaced by the class's simple name at the first resume unless a
     * subclass sets its own.
     */
    public String pageName;
    private boolean viewResumeReported;
    public TrackedFragment() {
        super();
        pageName = "undefined";
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageName.equals("undefined")) {
            pageName = getClass().getSimpleName();
        }
        Tracker ga = ((HipuApplication) getActivity().getApplication()).getTracker();
        ga.set("&cd", pageName);
        ga.send(new HitBuilders.ScreenViewBuilder().build());
        // The flag limits reportViewResume to one call until onStop reports the pause and clears
        // it.
        if (!viewResumeReported) {
            EventReporter.reportViewResume(pageName);
            viewResumeReported = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventReporter.reportViewPause(pageName);
        viewResumeReported = false;
    }
}

/*
 * Shows the channel list of a PopulationAdapter, which also receives item taps. The adapter is
 * public and created with the fragment, so its owner sets its channels and listener.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalrelia.yidian.R;

/**
 * show population location list
 */
public class LocationPopulationFragment extends Fragment {
    private static String TAG = LocationPopulationFragment.class.getSimpleName();

    private ListView listView;

    public PopulationAdapter adapter = new PopulationAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        listView = (ListView) inflater.inflate(R.layout.location_population_fragment, container,
                false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        return listView;

    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Rows read the current selection from the listener when drawn, so redrawing on each
        // resume brings the check marks up to date.
        adapter.notifyDataSetChanged();
    }
}

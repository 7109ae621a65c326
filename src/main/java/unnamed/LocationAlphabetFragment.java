/*
 * Shows a fast-scrolling list backed by a LocalChannelAdapter, which both supplies the rows and
 * handles taps. The adapter is public and created with the fragment, so its items, sections and
 * listener are filled in from outside.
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
 * show alphabet location
 */
public final class LocationAlphabetFragment extends Fragment {
    private ListView listView;

    public LocalChannelAdapter adapter = new LocalChannelAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        listView = (ListView) inflater.inflate(R.layout.location_alphabeta_fragment, container,
                false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        // Fast scroll uses the adapter's SectionIndexer methods to jump between letters.
        listView.setFastScrollEnabled(true);
        return listView;
    }
}

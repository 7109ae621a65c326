/*
 * Lists channel rows mixed with section header rows for an alphabetical location picker, pinning
 * the headers and supporting fast scroll through SectionIndexer. A row's type, compared with
 * channelType (0) or sectionType (1), selects either a channel row with a radio button or a gray
 * header row; both use one layout. The selection lives in the LocationSelectListener: getView asks
 * it which channel is selected, and onItemClick reports the tapped channel and redraws. items and
 * sections are filled from outside, and section lookup depends on their first letters matching.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.newslist.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class LocalChannelAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
        SectionIndexer, PinnedSectionListView.PinnedSectionAdapter {

    public List<ChannelItem> items;

    public int channelType = 0;
    public int sectionType = 1;

    /**
     * Orders contacts by localName with String.compareTo, which compares raw UTF-16 character
     * values.
     */
    public final class ChannelNameComparator implements Comparator<ContactInfo> {
        @Override
        public int compare(ContactInfo lhs, ContactInfo rhs) {
            return lhs.localName.compareTo(rhs.localName);
        }

        @Override
        public boolean equals(Object object) {
            return true;
        }
    }

    /**
     * channel items
     */
    public static final class ChannelItem {
        public String name;
        /**
         * Holds channelType or sectionType. getItemViewType returns it directly, so it must stay
         * within 0..1 to fit the two types getViewTypeCount reports.
         */
        public int type; // section or channel type
        public ContactInfo channel;
    }

    /**
     * row views
     */
    final class AlphabetViewHolder {
        TextView nameView;
        RadioButton checkBox;

        public AlphabetViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.local_name);
            checkBox = (RadioButton) view.findViewById(R.id.local_channel_checkbox);
        }
    }

    /**
     * Section labels in order; each label's first character is matched against the first character
     * of the header rows' names.
     */
    public List<String> sections = new ArrayList<String>();
    public LocationSelectListener listener = null;

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelItem item = (ChannelItem) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.local_channel_list_item, parent, false);
            convertView.setTag(new AlphabetViewHolder(convertView));
        }

        AlphabetViewHolder holder = (AlphabetViewHolder) convertView.getTag();
        holder.nameView.setText(item.name);
        // The check box is checked only when the listener, the channel id and the selection are
        // all set and the ids match. Otherwise it is cleared.
        if (item.type == channelType) {
            if(listener != null) {
                ContactInfo selected = listener.getSelectedChannel();
                if (item.channel != null && item.channel.fromId != null && selected != null) {
                    holder.checkBox.setChecked(item.channel.fromId.equals(selected.fromId));
                } else {
                    holder.checkBox.setChecked(false);
                }
            }
        } else {
            // Header rows hide the radio button and get a gray background.
            holder.checkBox.setVisibility(View.GONE);
            convertView.setBackgroundColor(parent.getContext().getResources()
                    .getColor(R.color.particle_gray_light));
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChannelItem item = (ChannelItem) getItem(position);
        // Taps on header rows are ignored, and nothing happens when no listener is set.
        if (item.type == channelType) {
            if(listener != null) {
                listener.onChannelSelected(item.channel);
                // Redraws so every row's check state is read again from the new selection.
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // Searches from the requested section backward. If no header starts with that section's
        // letter, the nearest earlier section that has one is used; for example, with sections A,
        // B, C and no B header, section 1 falls back to A's header row. Returns 0 when nothing
        // matches.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                ChannelItem item = (ChannelItem) getItem(j);
                if (item.type == sectionType && item.name.charAt(0) == sections.get(i).charAt(0)) {
                    return j;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Finds the section whose label equals the row's first character as a one-character
        // string; a row whose letter is not a section label maps to section 0.
        for (int i = 0; i < sections.size(); i++) {
            char c = items.get(position).name.charAt(0);
            if (sections.get(i).equals(String.valueOf(c))) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Only header rows stick to the top of the list.
     */
    @Override
    public boolean isItemViewPinned(int viewType) {
        return viewType == sectionType;
    }

    /**
     * Copies the labels into a new array on each call.
     */
    @Override
    public Object[] getSections() {
        String[] sectionObjects = new String[sections.size()];
        for (int i = 0; i < sections.size(); i++) {
            sectionObjects[i] = sections.get(i);
        }
        return sectionObjects;
    }

}

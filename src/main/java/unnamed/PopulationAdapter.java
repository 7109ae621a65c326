/*
 * Lists channels by local name, with a radio button showing which one the LocationSelectListener
 * holds as selected. Taps go to the listener, and the list redraws so each row reads its check
 * state again. The owner fills the public channels list and listener.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalrelia.yidian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * show population channel list
 */
public final class PopulationAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    public List<ContactInfo> channels = new ArrayList<ContactInfo>();

    final class PopulationViewHolder {
        TextView nameView;
        RadioButton checkBox;

        public PopulationViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.local_name);
            checkBox = (RadioButton) view.findViewById(R.id.local_channel_checkbox);
        }
    }

    @Override
    public Object getItem(int position) {
        return getChannel(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside channels.
     */
    private ContactInfo getChannel(int position) {
        return channels.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.local_channel_list_item, parent, false);
            convertView.setTag(new PopulationViewHolder(convertView));
        }
        ContactInfo item = getChannel(position);
        if (item != null) {
            PopulationViewHolder holder = (PopulationViewHolder) convertView.getTag();
            holder.nameView.setText(item.localName);
            if(listener != null) {
                ContactInfo selected = listener.getSelectedChannel();
                
                // The check box is checked only when both ids are known and match. Otherwise it
                // is cleared.
                if(selected != null && item.fromId != null) {
                    // Compares ids with equals, so two distinct ContactInfo objects with the same
                    // fromId still count as selected.
                    holder.checkBox.setChecked(item.fromId.equals(selected.fromId));
                } else {
                    holder.checkBox.setChecked(false);
                }
            }
            
        }
        return convertView;
    }

    public LocationSelectListener listener = null;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactInfo item = getChannel(position);
        if (item != null) {
            if(listener != null) {
                listener.onChannelSelected(item);
                // Redraws so every row's check state is read again from the new selection.
                notifyDataSetChanged();
            }
        }
    }
}

package unnamed;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridAdapterInterface;

/**
 * List adapter over a list of channels that the dynamic grid can reorder by dragging. Each channel
 * keeps a stable id while it moves.
 */
public abstract class ChannelBaseAdapter extends BaseAdapter implements DynamicGridAdapterInterface {
    private final ArrayList<Channel> items = new ArrayList<Channel>();
    private final HashMap<Object, Integer> idMap = new HashMap<Object, Integer>();
    private int nextId = 0;

    protected ChannelBaseAdapter(Context context) {
    }

    private void addStableId(Object item) {
        if (!idMap.containsKey(item)) {
            idMap.put(item, nextId++);
        }
    }

    public ArrayList<Channel> getItems() {
        return items;
    }

    /**
     * Puts the channels after the items already there.
     */
    public void setItems(List<Channel> channels) {
        for (Channel channel : channels) {
            addStableId(channel);
        }
        items.addAll(channels);
        notifyDataSetChanged();
    }

    public void addItem(Object item) {
        addStableId(item);
        items.add((Channel) item);
        notifyDataSetChanged();
    }

    /**
     * Gives the channels stable ids; the caller puts them into the list where it wants them.
     */
    public void addItem(List<Channel> channels) {
        for (Channel channel : channels) {
            addStableId(channel);
        }
    }

    public void removeItem(Object item) {
        items.remove(item);
        idMap.remove(item);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        idMap.clear();
        notifyDataSetChanged();
    }

    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        items.add(newPosition, items.remove(originalPosition));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return idMap.get(items.get(position));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}

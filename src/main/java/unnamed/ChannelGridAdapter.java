package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

public final class ChannelGridAdapter extends ChannelBaseAdapter implements ChannelManager.ChangeListener {
    public static interface ItemListener {}

    public static int VIEW_TYPE_FIXED = 0;
    public static int VIEW_TYPE_ITEM = 1;

    public static int fixedCount = 1;
    private LayoutInflater inflater = null;
    public ItemListener listener = null;
    DynamicGridView gridView = null;
    public String selectedId = null;
    boolean pendingRemove = false;
    String pendingId = null;
    private int selectedTextColor = Color.WHITE;
    private int normalTextColor = Color.WHITE;
    public int editVisibility = View.GONE;

    public static final class ViewHolder {
        public TextView nameView;
        public View redDot;
        public View reorderButton;
        public View closeButton;
        public View itemView;
        public View divider;
    }

    public ChannelGridAdapter(DynamicGridView gridView, EventReporter.ActionSource source) {
        super(gridView.getContext());
        inflater = LayoutInflater.from(gridView.getContext());
        this.gridView = gridView;
        fixedCount = 1;
        this.gridView.setFixedItems(fixedCount);
        context = gridView.getContext();
        this.source = source;

        selectedTextColor = HipuApplication.getAccentColor(context);
        normalTextColor = gridView.getResources().getColor(HipuApplication.getResourceIdFromAttr(context, R.attr.card_text_primary));
        ChannelManager.getInstance().addListener(this);
    }
    EventReporter.ActionSource source;
    private Context context;

    @Override
    public void addItem(Object item) {
    	Channel channel = (Channel) item;
    	if (channel != null && "curloc".equals(channel.type)) {
    		gridView.setFixedItems(fixedCount);
    	}
    	super.addItem(item);
    }

    @Override
    public void removeItem(Object item) {
        removeItem((Channel) item);
    }

    private void removeItem(final Channel item) {
        if (item.id.equals(selectedId)) {
            pendingRemove = false;
        }

        super.removeItem(item);
        if (item != null && "curloc".equals(item.type)) {
            gridView.stopEditMode();
        }
    }

	public String getSelectedId() {
        if (pendingRemove) {
            return pendingId;
        } else {
            return selectedId;
        }
	}

	private final View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final Channel item = (Channel)v.getTag(R.id.channelName);
			final View view = (View)v.getTag(R.id.channel_item);
			Boolean b = (Boolean) v.getTag();
			if (b != null && b.booleanValue()) {
				return;
			} else {
				v.setTag(true);
			}
            final int position = gridView.getPositionForView(view);
            view.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.zoom_out));

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    removeItem(item);
                    if (item.id.equals(selectedId)) {
                        int at = position;
                        if (position >= getCount()) {
                            at = getCount() - 1;
                        }
                        pendingRemove = true;
                        Channel pending = (Channel) getItem(at);
                        pendingId = pending.id;
                    }

                    if(item instanceof ChannelGroup) {
                        ChannelGroup tpGroup = (ChannelGroup) item;
                        if(tpGroup.channels != null && tpGroup.channels.size() > 0) {
                            ChannelGridAdapter adapter = ChannelGridAdapter.this;
                            ArrayList<Channel> list = adapter.getItems();
                            for(Channel ch : tpGroup.channels) {
                                ch.position = -32768;
                            }
                            int index = list.size();
                            adapter.addItem(tpGroup.channels);
                            adapter.getItems().addAll(index, tpGroup.channels);

                            for(Channel ch: tpGroup.channels) {
                                if("curloc".equals(ch.type)) {
                                    adapter.gridView.stopEditMode();
                                    break;
                                }
                            }

                            adapter.notifyDataSetChanged();
                            SessionManager.getInstance().getCurrentUserData().getChannels().addAll(tpGroup.channels);
                        }
                    }

                    v.setTag(false);

                    notifyDataSetChanged();
                }
            }, gridView.getResources().getInteger(R.integer.fade_duration));
            AnalyticsTracker.trackChannelManagement(AnalyticsTracker.deleteName, source);
		}
	};

    public void highlightFixedItem(View view, boolean hover) {
        Resources resources = gridView.getResources();
        ViewHolder holder = (ViewHolder) view.getTag();
        if (view.getId() == R.id.channel_item_fixed && holder.nameView.getTextColors().getDefaultColor() != selectedTextColor) {
            if (hover) {
                holder.nameView.setTextColor(resources.getColor(HipuApplication.getResourceIdFromAttr(context, R.attr.card_text_secondary)));
            } else {
                holder.nameView.setTextColor(resources.getColor(HipuApplication.getResourceIdFromAttr(context, R.attr.card_text_primary)));
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < fixedCount) {
            return VIEW_TYPE_FIXED;
        }
        return VIEW_TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		if (view == null) {
			if (position < fixedCount) {
				view = inflater.inflate(R.layout.channel_item_fixed, parent, false);
				holder = new ViewHolder();
			} else {
				view = inflater.inflate(R.layout.channel_item, parent, false);
				holder = new ViewHolder();
				holder.closeButton = view.findViewById(R.id.closeBtn);
				holder.closeButton.setOnClickListener(closeClickListener);
				holder.redDot = view.findViewById(R.id.redDot);
                holder.reorderButton = view.findViewById(R.id.reorderBtn);
                holder.divider = view.findViewById(R.id.divider);
			}
			holder.nameView = (TextView) view.findViewById(R.id.channelName);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
        if (holder.divider != null) {
            holder.divider.setVisibility(position == fixedCount ? View.GONE : View.VISIBLE);
        }
		Channel item = (Channel) getItem(position);

		if (item != null) {
			holder.nameView.setText(item.name);
		}
        boolean show = HipuApplication.getInstance().containsRecentKeyword(item.id);
        if (holder.redDot != null && editVisibility == View.GONE) {
            holder.redDot.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (holder.closeButton != null) {
            holder.closeButton.setVisibility(editVisibility);
            holder.closeButton.setTag(R.id.channelName, item);
            holder.closeButton.setTag(R.id.channel_item, view);
            holder.closeButton.setTag(false);
            holder.itemView = view;
        }
        if (holder.reorderButton != null) {
            if ("curloc".equals(item.type)) {
                holder.reorderButton.setVisibility(View.GONE);
            } else {
                holder.reorderButton.setVisibility(editVisibility);
            }
            holder.reorderButton.setTag(R.id.channelName, item);
        }
        if (selectedId != null && selectedId.equals(item.id)) {
            holder.nameView.setTextColor(selectedTextColor);
        } else {
            holder.nameView.setTextColor(normalTextColor);
        }

        if (view.getId() == R.id.channel_item_fixed) {
            highlightFixedItem(view, gridView.editMode);
        }

		return view;
    }

    @Override
    public void onChannelsChanged() {
        this.reloadChannels();
    }

    public void reloadChannels() {
        clear();
        Channel home = new Channel();
        home.id = "-999";
        home.name = HipuApplication.getInstance().getString(R.string.main_page_channel);
        home.title = HipuApplication.getInstance().getString(R.string.main_page_channel);
        addItem(home);
        List<Channel> channels = ChannelManager.getChannels();
        ChannelEditor.assignSortOrder(channels);
        this.setItems(channels);

        for(Channel ch : channels) {
            if("curloc".equals(ch.type)) {
                gridView.stopEditMode();
                break;
            }
        }

        notifyDataSetChanged();
    }
}

/*
 * Builds the sidebar's menu rows and renders them in a list. buildItems creates a new row list
 * each time and adds the digest and local rows only when the app's gcmEnabled flag is set.
 * notifyDataSetChanged reruns buildItems, so the flag is read again on each refresh. getView
 * inflates a divider layout or a shared item layout with a ViewHolder. Each row view is tagged
 * with its SidebarItem under the sidebar_about key, and toggle rows report switch clicks through
 * listener.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;

import java.util.ArrayList;
import java.util.List;

public final class SidebarAdapter extends BaseAdapter {
	private List<SidebarItem> items;
	private Context context;

	/**
	 * Numeric row ids 1 to 16 that identify each row to its listeners. The display order comes
	 * from buildItems, not from these values. getIds returns a copy, so callers cannot change the
	 * shared array.
	 */
	public static final class ItemId {
		public static final int channelManagement = 1;
		public static final int favorite = 2;
		public static final int dailyDigest = 3;
		public static final int history = 4;
		public static final int settings = 5;
		public static final int offline = 6;
		public static final int image = 7;
		public static final int reservedH = 8;
		public static final int notification = 9;
		public static final int local = 10;
		public static final int reservedK = 11;
		public static final int reservedL = 12;
		public static final int feedback = 13;
		public static final int about = 14;
		public static final int theme = 15;
		public static final int nightMode = 16;
		private static final int[] ids;
		static {
			ids = new int[] { channelManagement, favorite, dailyDigest,
					history, settings, offline, image, reservedH, notification,
					local, reservedK, reservedL, feedback, about, theme,
					nightMode };
		}

		public static int[] getIds() {
			return ids.clone();
		}

		protected ItemId() {
		}
	};

	/**
	 * Values 1 to 3, from which the adapter subtracts one, because getItemViewType must fall
	 * between 0 and getViewTypeCount() - 1. Example: toggle (3) becomes type 2.
	 */
	static final class ViewType {
		public static final int divider = 1;
		public static final int plain = 2;
		public static final int toggle = 3;
		private static final int[] ids;
		static {
			ids = new int[] { divider, plain, toggle };
		}

		public static int[] getIds() {
			return ids.clone();
		}

		protected ViewType() {
		}
	}

	/**
	 * An iconResId of 0 hides the icon. settingKey names the boolean preference that a toggle row
	 * reads.
	 */
	public final class SidebarItem {
		public int type;
		public int iconResId;
		public int titleResId;
		public int id;
		public String settingKey;

		public SidebarItem(int id, int type, int titleResId, int imageResId,
				String settingKey) {
			super();
			this.id = id;
			this.type = type;
			this.titleResId = titleResId;
			this.iconResId = imageResId;
			this.settingKey = settingKey;
		}
	}

	public interface OnItemToggleListener {
		public void onSettingChanged(SidebarItem item, boolean newValue);
	}

	/**
	 * Caches the three child views of profile_list_item. It is created only for rows that are not
	 * dividers.
	 */
	final class ViewHolder {
		ImageView icon;
		TextView title;
		SwitchCompat toggleSwitch;

		public ViewHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.setting_icon);
			title = (TextView) view.findViewById(R.id.setting_text);
			toggleSwitch = (SwitchCompat) view.findViewById(R.id.setting_switch);
		}
	}

	public SidebarAdapter(Context c) {
		context = c;
		buildItems();
	}

	@Override
	public final void notifyDataSetChanged() {
		// The list is rebuilt before observers are notified, so they see the new rows.
		buildItems();
		super.notifyDataSetChanged();
	}

	@Override
	public final int getViewTypeCount() {
		return ViewType.getIds().length;
	}

	@Override
	public final int getItemViewType(int position) {
		return getItemAt(position).type - 1;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	private SidebarItem getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public final Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is just the position, so it shifts when the gcmEnabled rows appear or disappear.
		return position;
	}

	public OnItemToggleListener listener;

	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		// The view types keep recycled divider views apart from item views, so a reused
		// convertView always has the matching layout.
		if (getItemViewType(position) == ViewType.divider - 1) {// divider rows
																// only
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.setting_divider,
						parent, false);
			}
			// The settings header opens the settings screen (NavibarHomeActivity.onItemClick).
			convertView.setTag(R.string.sidebar_about, getItemAt(position));
		} else { // other view type
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.profile_list_item, parent, false);
				// The holder goes in the plain tag and the item in the keyed tag, so both can be
				// stored on the same view.
				convertView.setTag(new ViewHolder(convertView));
			}
			final SidebarItem item = getItemAt(position);
			final ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.icon.setVisibility(item.iconResId == 0 ? View.GONE
					: View.VISIBLE);
			holder.title.setText(item.titleResId);

			if (item.type == ViewType.toggle) {
				holder.toggleSwitch.setVisibility(View.VISIBLE);
				// The preference defaults to true. The local row uses the login state instead, and
				// night mode uses the app's flag.
				boolean isOn = PreferenceUtils.getBoolean(item.settingKey, true);
				if (item.id == ItemId.local) {
					isOn = HipuApplication.getInstance().isLoggedIn();
				} else if (item.id == ItemId.nightMode) {
					HipuApplication app = HipuApplication.getInstance();
					isOn = app.nightMode;
				}
				holder.toggleSwitch.setText(item.titleResId);
				holder.toggleSwitch.setChecked(isOn);

				// The switch shows the title text itself, so the separate title view is hidden.
				// Other rows show it again because views are recycled.
				holder.title.setVisibility(View.GONE);

				// A click listener is used because, unlike a checked-change listener, it does not
				// fire when setChecked runs during binding.
				holder.toggleSwitch.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onSettingChanged(item,
									holder.toggleSwitch.isChecked());
						}
					}

				});
			} else {
				// A recycled view may come from a toggle row, so the switch has to be hidden
				// again.
				holder.toggleSwitch.setVisibility(View.GONE);
				holder.title.setVisibility(View.VISIBLE);
			}

			holder.icon.setImageResource(item.iconResId);
			convertView.setTag(R.string.sidebar_about, item);
		}
		return convertView;
	}

	/**
	 * The order of the adds is the display order. Without gcmEnabled there are 11 rows, and with
	 * it 13. The settings row is the only divider and has no icon.
	 */
	private void buildItems() {
		items = new ArrayList<SidebarItem>();

		items.add(new SidebarItem(ItemId.channelManagement, ViewType.plain,
				R.string.channel_management, HipuApplication
						.getResourceIdFromAttr(context,
								R.attr.sidebar_topics), null));

		items.add(new SidebarItem(ItemId.favorite, ViewType.plain,
				R.string.profile_favorite, HipuApplication
						.getResourceIdFromAttr(context,
								R.attr.sidebar_favorite), null));
		
		if(HipuApplication.getInstance().gcmEnabled){
			items.add(new SidebarItem(ItemId.dailyDigest, ViewType.plain,
					R.string.daily_digest, HipuApplication
							.getResourceIdFromAttr(context,
									R.attr.sidebar_digest), null));
		}

		items.add(new SidebarItem(ItemId.history, ViewType.plain,
				R.string.reading_history_title, HipuApplication
						.getResourceIdFromAttr(context,
								R.attr.sidebar_history), null));

		items.add(new SidebarItem(ItemId.settings, ViewType.divider,
				R.string.sidebar_setting_options, 0, null));

		// Toggle rows carry the preference key their switch reads, such as enable_image here.
		items.add(new SidebarItem(ItemId.image, ViewType.toggle, R.string.sidebar_image,
				HipuApplication.getResourceIdFromAttr(context,
						R.attr.sidebar_image), "enable_image"));

		items.add(new SidebarItem(ItemId.offline, ViewType.plain,
				R.string.sidebar_offline, HipuApplication
						.getResourceIdFromAttr(context, R.attr.sidebar_offline),
				null));

		items.add(new SidebarItem(ItemId.notification, ViewType.toggle,
				R.string.sidebar_notification, HipuApplication
						.getResourceIdFromAttr(context,
								R.attr.sidebar_notification), "enable_push"));

		items.add(new SidebarItem(ItemId.nightMode, ViewType.toggle,
				R.string.sidebar_night, HipuApplication
						.getResourceIdFromAttr(context,
								R.attr.sidebar_nightmode), "enable_night"));

		if(HipuApplication.getInstance().gcmEnabled){
			items.add(new SidebarItem(ItemId.local, ViewType.toggle,
					R.string.cur_loc_name, HipuApplication
							.getResourceIdFromAttr(context,
									R.attr.sidebar_local), "enable_local"));
		}

		items.add(new SidebarItem(ItemId.theme, ViewType.plain,
				R.string.sidebar_theme, HipuApplication
						.getResourceIdFromAttr(context, R.attr.sidebar_theme),
				null));
		
		items.add(new SidebarItem(ItemId.feedback, ViewType.plain,
				R.string.feedback, HipuApplication.getResourceIdFromAttr(
						context, R.attr.sidebar_contact), null));

		items.add(new SidebarItem(ItemId.about, ViewType.plain, R.string.sidebar_about,
				HipuApplication.getResourceIdFromAttr(context,
						R.attr.sidebar_about), null));
	}
}

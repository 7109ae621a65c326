/*
 * Lists every theme in ParticleThemes.themes with a radio button and tracks one selected theme,
 * starting from the application's current theme. Tapping a row or its radio button replaces
 * selectedTheme and redraws the list, so exactly the matching row shows checked. Rows are recycled
 * through a view holder kept in each view's tag.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;

public final class ThemeListAdapter extends BaseAdapter
implements AdapterView.OnItemClickListener {
	private ParticleThemes.ParticleTheme[] themes = ParticleThemes.themes;

	/**
	 * Read when the adapter is created, so a theme change made elsewhere later is not reflected
	 * here.
	 */
	public ParticleThemes.ParticleTheme selectedTheme = HipuApplication.getInstance().theme;

	@Override
	public Object getItem(int position) {
		return themes[position];
	}

	@Override
	public int getCount() {
		return themes.length;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_list_item,	parent, false);
			// The holder is stored only when a view is first inflated; recycled views reuse it
			// through getTag.
			convertView.setTag(new ThemeViewHolder(convertView));
		}
		final ThemeViewHolder viewHolder = (ThemeViewHolder) convertView.getTag();
		final ParticleThemes.ParticleTheme theme = themes[position];
		// This is an identity comparison, so selectedTheme must be one of the instances in
		// ParticleThemes.themes.
		viewHolder.radioView.setChecked(selectedTheme == theme);
		viewHolder.nameView.setText(theme.label);
		viewHolder.nameView.setTextColor(convertView.getResources().getColor(theme.controlColorRes));

		// A new listener is set on each bind because a recycled view may now show another theme;
		// it captures this row's theme.
		viewHolder.radioView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedTheme = theme;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Does the same as the radio button's click, so tapping anywhere on the row selects it.
		selectedTheme = themes[position];
		notifyDataSetChanged();
	}

	final class ThemeViewHolder {

		public ThemeViewHolder(View view) {
			this.nameView = (TextView) view.findViewById(R.id.theme_name);
			this.radioView = (RadioButton) view.findViewById(R.id.theme_radio);
		}
		TextView nameView;

		RadioButton radioView;

	}

}

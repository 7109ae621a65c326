/*
 * Shows a fixed five-row list for picking a font size: four size rows, each drawn at its own text
 * size, and a cancel row. The row whose position equals HipuApplication.fontSize gets the checked
 * image, so positions 0 to 3 serve as the stored font size values.
 */
package com.jalrelia.yidian.ui.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;

public class FontSizeSelectListView extends ListView {
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// A new row is inflated on every call and convertView is ignored, so rows are never
			// recycled.
			View rootView = inflater.inflate(R.layout.setting_check_item, parent, false);
			TextView textView = (TextView) rootView.findViewById(R.id.text1);
			ImageView checkView = (ImageView) rootView.findViewById(R.id.check);
			switch (position) {
			case 0:
				textView.setText(R.string.font_size_small);
				break;
			case 1:
				textView.setText(R.string.font_size_middle);
				break;
			case 2:
				textView.setText(R.string.font_size_large);
				break;
			case 3:
				textView.setText(R.string.font_size_super_large);
				break;
			case 4:
				textView.setText(R.string.cancel);
				// The cancel row hides its check image, so no mark shows there even if fontSize
				// were 4.
				checkView.setVisibility(View.GONE);
				break;

			}
			switch (position) {
			case 0:
				// Sizes are in sp, the unit setTextSize(float) uses. The cancel row keeps the size
				// from the layout.
				textView.setTextSize(14.4f);
				break;
			case 1:
				textView.setTextSize(16.0f);
				break;
			case 2:
				textView.setTextSize(20.8f);
				break;
			case 3:
				textView.setTextSize(24.0f);
				break;
			}

			if (position == HipuApplication.getInstance().fontSize)
				checkView.setImageResource(R.drawable.checked);
			else
				checkView.setImageResource(R.drawable.check);
			return rootView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return 5;
		}
	};

	public FontSizeSelectListView(Context context) {
		super(context);
		setDividerColor(getResources().getColor(R.color.divider_bg));
		setAdapter(adapter);
	}

	/**
	 * Replaces the divider with a solid color one pixel high.
	 */
	public void setDividerColor(int color) {
		this.setDivider(new ColorDrawable(color));
		this.setDividerHeight(1);
	}

}

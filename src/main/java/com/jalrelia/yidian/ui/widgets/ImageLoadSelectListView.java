/*
 * Shows a four-row list for the image loading setting: always, no images, Wi-Fi only, and cancel.
 * Each row's check image reflects HipuApplication.imageSetting after the row position is mapped to
 * a setting value.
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

public class ImageLoadSelectListView extends ListView {
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// A fresh row is inflated on every call and convertView is not reused.
			View rootView = inflater.inflate(R.layout.setting_check_item, parent, false);
			TextView textView = (TextView) rootView.findViewById(R.id.text1);
			ImageView checkView = (ImageView) rootView.findViewById(R.id.check);
			switch (position) {
			case 0:
				textView.setText(R.string.load_image_always);
				break;
			case 1:
				textView.setText(R.string.load_no_image);
				break;
			case 2:
				textView.setText(R.string.load_image_wifi);
				break;
			case 3:
				// The cancel row hides its check image, so it never shows a mark.
				checkView.setVisibility(View.GONE);
				textView.setText(R.string.cancel);
				break;
			}
			// Rows 0 and 1 are swapped relative to the stored setting value
			if (position == 0)
				position = 1;
			else if (position == 1)
				position = 0;
			// For example, imageSetting 0 checks the no-image row at position 1, 1 checks the
			// always row at position 0, and 2 checks the Wi-Fi row at position 2.
			if (position == HipuApplication.getInstance().imageSetting)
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
			return 4;
		}
	};

	public ImageLoadSelectListView(Context context) {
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

/*
 * Shows a list of strings in a dialog and reports the tapped string, together with the dialog
 * itself, to an OnItemSelectedListener. The one-argument constructor is private, so items and
 * listener are stored through the static setItems and setListener helpers. ItemAdapter reads the
 * dialog's items list directly, so the list must be set before the dialog is shown. Selecting an
 * item does not dismiss the dialog; the listener receives it for that.
 */
package com.jalrelia.yidian.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrelia.yidian.R;

import java.util.List;

public class SimpleSelectorDialog extends Dialog {
	public static interface OnItemSelectedListener {
		public void onItemSelected(Dialog dlg, String item);
	}
	
	public static final class Builder {
		public List<String> items;
		public OnItemSelectedListener listener;
	}
	
	/**
	 * Adapter over the enclosing dialog's items list: position n shows items.get(n), and the item
	 * id is simply the position.
	 */
	final class ItemAdapter extends BaseAdapter {

		public final String getItemText(int position) {
			return items.get(position);
		}
		
		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(int pos) {
			return getItemText(pos);
		}

		@Override
		public final long getItemId(int pos) {
			return pos;
		}

		/**
		 * Reuses convertView when one is given and otherwise inflates a row. Text and title colour
		 * are set on every call so recycled rows show the right item.
		 */
		@Override
		public final View getView(int pos, View convertView, ViewGroup parent) {
			View view = convertView;
			final String item = getItemText(pos);
			if (view == null) {
				final LayoutInflater inflater = LayoutInflater.from(getContext());
				view = inflater.inflate(R.layout.simple_selector_dialog_item, parent, false);
			}
			
			final TextView textView = (TextView) view.findViewById(R.id.txv_choice);
			textView.setText(item);
			final int colorTitle = getContext().getResources().getColor(R.color.title_text);
			textView.setTextColor(colorTitle);
			return view;
		}
	}
	
	private OnItemSelectedListener listener;
	private List<String> items;
	private ListView listView;
	private ItemAdapter adapter;

	public SimpleSelectorDialog(Context context, byte ignored) {
		this(context);
	}
	
	/**
	 * Returns the listener it stores so the call can be used inline.
	 */
	public static OnItemSelectedListener setListener(SimpleSelectorDialog dialog, OnItemSelectedListener l) {
		dialog.listener = l;
		return l;
	}
	
	public static List<String> setItems(SimpleSelectorDialog dialog, List<String> strings) {
		dialog.items = strings;
		return strings;
	}

	private SimpleSelectorDialog(Context context) {
		super(context, R.style.SimpleDialog);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.simple_selector_dialog);
		
		listView = ((ListView)findViewById(R.id.lsv_choices));
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public final void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (listener != null) {
					// The selected text is fetched through the adapter using the clicked position.
					listener.onItemSelected(SimpleSelectorDialog.this, adapter.getItemText(position));
				}
			}
		});
	}
}

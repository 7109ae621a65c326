/*
 * Shows a developer menu built from a static ordered map of titles to targets and acts on taps.
 * Two entries set the Logger level, two server entries do nothing, and the rest launch an activity
 * by class name, resetting the account first for "Sign Out". A list position indexes itemTitles,
 * which onCreate fills from the map's keys, so the map's insertion order is also the display
 * order.
 */
package com.jalrelia.yidian.test;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.Logger;
import unnamed.SessionManager;

public class MainTestActivity extends ListActivity {

	private String[] itemTitles;
	/**
	 * LinkedHashMap keeps insertion order, which fixes both the on-screen order and the
	 * position-to-key mapping used in onItemClick.
	 */
	private static Map<String,String> items = new LinkedHashMap<String, String>();

	static {

		items.put("Internal Version Info", "InternalVersionInfoActivity");
		items.put("Test Screen Resolution", "TestScreenActivity");
		items.put("Sign Out", "com.jalrelia.yidian.ui.guide.NormalLoginActivity");
		items.put("Log Level VERBOSE", "verbose");
		items.put("Log Level DEBUG", "debug");
		items.put("a3.news-server.example", "a3");
		items.put("a1.news-server.example", "a1");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The array is sized exactly to the map, so the seven entries give a seven-element array.
		itemTitles = new String[items.size()]; 
		items.keySet().toArray(itemTitles);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1,
			    itemTitles);
		getListView().setAdapter(adapter);
		getListView().setOnItemClickListener(itemClickListener);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			
			
			new StringBuilder("item ").append(position).append(" clicked.");
			// With seven items, a position of 7 or more returns without acting.
			if (position >= items.size()) {
				return;
			}
			String fileName = items.get(itemTitles[position]);
			// Control values are matched before the class-name path, so "verbose" and "debug"
			// never reach Class.forName.
			if (fileName.equals("verbose")) {
				Logger.setLevel(2);
				return;
			}
			if (fileName.equals("debug")) {
				Logger.setLevel(3);
				return;
			}
			
			// The server entries return here without changing anything.
			if (fileName.equals("a3") || fileName.equals("a1")) {
				return;
			}
			String activityPath = items.get(itemTitles[position]);
			// Values without the app package are short names in com.jalrelia.yidian.test, e.g.
			// "TestScreenActivity" becomes "com.jalrelia.yidian.test.TestScreenActivity".
			if (false == activityPath.startsWith("com.jalrelia.yidian")) {
				activityPath = "com.jalrelia.yidian.test."
						+ items.get(itemTitles[position]);
			}
			
            // The account is reset before the class lookup and launch, so the reset happens
            // whatever the lookup below does.
            if (itemTitles[position].equals("Sign Out")) {
                SessionManager.getInstance().getAccount().reset();
            }
			
			Class<?> c;
			Intent intent = null;
			// Targets are listed as strings and resolved here, so a map value must be a class name
			// reachable by Class.forName.
			try {
				c = Class
						.forName(activityPath);
				intent = new Intent(MainTestActivity.this,
						c);
				if (itemTitles[position].equals("Best News")) {
					intent.putExtra("source_type", 1);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			MainTestActivity.this.startActivity(intent);
		}
	};

}

/*
 * Hosts a LocalDBListFragment declared in the layout and drives its edit mode from a toolbar menu
 * item. Tapping the item either calls the fragment's exitEditMode or, when entering, sets the
 * fragment's views and flags directly from here. After each toggle the menu title is switched
 * between cancel and edit. The fragment calls back through editModeListener so the title also
 * refreshes when edit mode ends from the fragment side, and a vertical swipe on the root layout
 * acts like the back button.
 */
package com.jalrelia.yidian.ui.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseAppCompatActivity;
import com.jalrelia.yidian.ui.widgets.SwipableVerticalLinearLayout;

import unnamed.UserActionLogger;

public class FavoriteSearchActivity extends HipuBaseAppCompatActivity {

	private Handler handler;
	/**
	 * Found once in onCreate; the menu handler reads and writes its public fields directly, so it
	 * must be present in the layout before any menu tap.
	 */
	private LocalDBListFragment dbListFragment;
	/**
	 * Saved in onCreateOptionsMenu; updateEditMenuTitle reads it, so the title can only be updated
	 * once the menu has been created.
	 */
	private Menu menu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		setContentView(R.layout.favorite_search_layout);

		initToolbar();
		ViewGroup swipeLayout = (SwipableVerticalLinearLayout)findViewById(R.id.root_container);
		((SwipableVerticalLinearLayout)swipeLayout).setOnSwipingListener(new SwipableVerticalLinearLayout.SwipeListener() {
			@Override
			public void onSwipe() {
				onBack(null);
			}
		});

		dbListFragment = (LocalDBListFragment)getSupportFragmentManager().findFragmentById(R.id.frag_db_list);
		// Called by the fragment when edit mode ends on its own, so the menu title does not keep
		// showing cancel.
		dbListFragment.editModeListener = new LocalDBListFragment.OnEditModeExitedListener() {
			@Override
			public void onEditModeExited() {
				updateEditMenuTitle();
			}
		};
		UserActionLogger.logEvent("PageFavorite");
	}

	public void onBack(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_right);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.channel_menu, menu);
		this.menu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean handled = true;
		if (item.getItemId() == R.id.edit) {
			// The same menu item toggles, so its title is the only cue for which way the next tap
			// goes.
			if (dbListFragment.editMode) {
				dbListFragment.exitEditMode();
			} else {
				// enter edit mode
				LocalDBListFragment fragment = dbListFragment;
				// Entering edit mode locks the search field and button, shows the delete button in
				// its disabled state with an empty count, and turns off pull-to-refresh so the
				// list stays still while items are picked.
				fragment.editMode = true;
				fragment.adapter.setSearchActive(fragment.editMode);
				fragment.searchEdit.setEnabled(false);
				fragment.searchButton.setEnabled(false);
				fragment.deleteButton.setVisibility(View.VISIBLE);
				fragment.deleteIcon.setImageResource(R.drawable.collection_delete_disabled);
				fragment.deleteNumber.setText("");
				fragment.deleteButton.setEnabled(false);
				// The spacer footer is built once and reused on later entries; its height is 60
				// dp, for example 180 px at a density of 3.0.
				if (fragment.footerView == null) {
					fragment.footerView = new View(fragment.getActivity());
					int height = (int)(HipuApplication.getInstance().displayMetrics.density * 60.0F);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
					fragment.footerView.setLayoutParams(params);
				}
				fragment.listView.addFooterView(fragment.footerView);
				fragment.swipeRefreshLayout.setEnabled(false);
				// The listener set in onCreate updates the menu title, which the call after this
				// block then does again.
				if (fragment.editModeListener != null) {
					fragment.editModeListener.onEditModeExited();
				}
            }
			updateEditMenuTitle();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void updateEditMenuTitle() {
		MenuItem item = menu.findItem(R.id.edit);
		if (item != null) {
			// Shows cancel while edit mode is on, and the edit label otherwise.
			item.setTitle(dbListFragment.editMode ? getResources().getString(R.string.cancel) : getResources().getString(R.string.edit_channel));
		}
	}
}

package com.jalrelia.yidian.ui.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseActivity;

import java.util.LinkedList;
import java.util.List;

public class ShareAppPicker extends HipuBaseActivity implements AdapterView.OnItemClickListener{

	private static final String TAG = ShareAppPicker.class.getSimpleName();
	GridView gridView = null;
	/**
	 * Read once from the application; it adds the report cell and decides how a null tag is read.
	 */
	boolean showReport = HipuApplication.getInstance().internalReportEnabled;
	boolean favorited = false;
	BaseAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_app_picker_layout);
		gridView = (GridView) findViewById(R.id.gridView1);
		String type = getIntent().getStringExtra("content_type");
		if(TextUtils.isEmpty(type)){
			type = "text/*";
		}
		favorited = getIntent().getBooleanExtra("favoritedDoc", false);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		// The text is only a payload for matching; the intent is never started.
		intent.putExtra(Intent.EXTRA_TEXT,"share");
		adapter = new ResolverAdapter(this, intent);
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(this);
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Works from the tag set in getView, because getItem always returns null.
		Object item = view.getTag();
		Intent it = new Intent();
		if(item == null) {
			// A null tag on the last cell with showReport means report; any other null tag means
			// favorite.
			if(showReport && position == adapter.getCount() - 1){
				it.putExtra("activity", "hipu_report");
				it.putExtra("package", "com.jalrelia.yidian");
			}
			else{
				it.putExtra("activity", "hipu_favorite");
				it.putExtra("package", "com.jalrelia.yidian");
			}
		}
		else{
			ResolveInfo info = (ResolveInfo) item;
			it.putExtra("activity", info.activityInfo.name);
			it.putExtra("package", info.activityInfo.packageName);
		}
		setResult(RESULT_OK, it);
		finish();
	}
	

	
	final class ResolverAdapter extends BaseAdapter {
		LinkedList<ResolveInfo> items = new LinkedList<ResolveInfo>();
		PackageManager packageManager = null;
		
		public ResolverAdapter(Context context, Intent intent) {
			packageManager = context.getPackageManager();
			List<ResolveInfo> applications = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
			if(applications != null) {
				for (ResolveInfo resolveInfo : applications) {
					String activity = resolveInfo.activityInfo.name;
					if (!TextUtils.isEmpty(activity)
							&& !activity.startsWith("com.android.internal.app.ResolverActivity")
							&& !activity.startsWith("com.android.bluetooth.opp.BluetoothOppLauncherActivity")
							&& !activity.startsWith("com.intsig.camcard.EmailSignatureRecognizeActivity")
							&& !activity.startsWith("com.htc.friendstream.FriendStreamInput")
							&& !activity.startsWith("com.dp.android.elong.SharePage")
							&& !activity.startsWith("com.sec.android.app.FileShareClient.DeviceSelectActivity")) {
						items.add(resolveInfo);
						// Right after this one share activity, a second entry with the same
						// package and a different activity name is added; only those two fields
						// are filled in.
						if(resolveInfo.activityInfo.name.equalsIgnoreCase("com.tencent.mm.ui.tools.ShareImgUI")){
							ResolveInfo info = new ResolveInfo();
							info.activityInfo = new ActivityInfo();
							info.activityInfo.packageName = resolveInfo.activityInfo.packageName;
							info.activityInfo.name = "com.tencent.mm.ui.tools.pengyou";
							items.add(info);
						}
					}
				}
			}
		}
		
		@Override
		public final int getCount() {
			// The extra cell is the report entry; getView and onItemClick both treat position
			// count-1 as that cell.
			return showReport?items.size() + 1:
				items.size();
		}
		
		@Override
		public final Object getItem(int position) {
			return null;
		}
		
		@Override
		public final long getItemId(int position) {
			return position;
		}
		
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(parent.getContext());
				v = vi.inflate(R.layout.share_app_item, parent, false);
			}
			ImageView iv = (ImageView)v.findViewById(R.id.appIcon);
			TextView tv = (TextView)v.findViewById(R.id.appName);
			if(showReport && position == getCount() - 1){
				tv.setText(R.string.option_report);
				iv.setImageResource(R.drawable.logo);
				v.setTag(null);
			}
			else{
				// Positions below items.size() map straight to the list; LinkedList.get walks
				// nodes, so each bind costs time linear in the position.
				ResolveInfo item = (ResolveInfo) items.get(position);
				tv.setText(item.activityInfo.loadLabel(packageManager));
				iv.setImageDrawable(item.activityInfo.loadIcon(packageManager));
				v.setTag(item);
			}
			return v;
		}
	}
}

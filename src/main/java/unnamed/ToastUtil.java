/*
 * Shows a long toast centred on screen, using a custom layout whose text carries a success or
 * failure icon on its left. Both public methods end in one private builder, and the resource
 * variant resolves its text first. Failures in the lookup or the inflation are swallowed, so no
 * toast appears.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;

final public class ToastUtil
{
	public static void showToast(int resId, boolean isGoodNews)
	{
		try
		{
			Context mContext = HipuApplication.getInstance().getBaseContext();
			String msg = mContext.getText(resId).toString();
			showCustomToast(msg, isGoodNews);
		}
		catch (Exception e)
		{
		}
	}

	public static void showToast(String msg, boolean isGoodNews)
	{
		// A null or empty message shows nothing.
		if (!TextUtils.isEmpty(msg))
			showCustomToast(msg, isGoodNews);
	}

	private static void showCustomToast(String msg, boolean isGoodNews)
	{
		Context appContext = HipuApplication.getInstance()
				.getApplicationContext();
		try
		{
			LayoutInflater inflater = LayoutInflater.from(appContext);
			View layoutView = inflater.inflate(R.layout.customized_toast_layout,
					null);
			TextView toastTxt = (TextView) layoutView
					.findViewById(R.id.toastTxt);
			toastTxt.setText(msg);
			// isGoodNews selects notice_succeed and otherwise notice_failure; both branches
			// overwrite the initial value.
			int imageID = R.drawable.notice_succeed;
			if(isGoodNews) {
				imageID = R.drawable.notice_succeed;
			} else {
				imageID = R.drawable.notice_failure;
			}
			// The icon goes in the left slot; 0 for the other slots means no drawable there.
			toastTxt.setCompoundDrawablesWithIntrinsicBounds(imageID, 0, 0, 0);
			// The toast uses the application context and a view inflated without a parent, so no
			// activity is needed.
			Toast toast = new Toast(appContext);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layoutView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			layoutView.setVisibility(View.VISIBLE);
			toast.show();
		}
		catch (Exception e)
		{
		}
	}
}

/*
 * Lets the user change the account nickname. onCreate prefills the field from the session account
 * and raises the keyboard after 300 ms. onSave trims the input, rejects empty text or a
 * TextLengthUtil length outside 4 to 20, and leaves at once if the name is unchanged; otherwise it
 * sends the URL-encoded name with SetNicknameTask. saveCallback handles the reply. The saving flag
 * blocks double submission and sets the menu item's "saving"/"save" title.
 */
package com.jalrelia.yidian.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseAppCompatActivity;
import com.jalrelia.yidian.ui.widgets.SwipableVerticalLinearLayout;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.SetNicknameTask;
import unnamed.SessionManager;
import unnamed.Task;
import unnamed.TaskListener;
import unnamed.TextLengthUtil;
import unnamed.ToastUtil;
import unnamed.UserAccount;
import unnamed.UserActionLogger;

public class NicknameEditActivity extends HipuBaseAppCompatActivity implements
		SwipableVerticalLinearLayout.SwipeListener
{

	private Menu			menu;
	private UserAccount		userInfo		= null;
	private EditText		nicknameEdit	= null;
	private boolean			saving			= false;
	private String			newNickname		= null;
	/**
	 * Compared with the trimmed input to skip the request; it stays null when there is no account,
	 * so any valid name is then sent.
	 */
	private String originalNickname = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		pageName = "uiNickName";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nickname_edit_layout);
		initToolbar();
		userInfo = SessionManager.getInstance().getAccount();
		nicknameEdit = (EditText) this.findViewById(R.id.nickname);
		if (userInfo != null)
		{
			nicknameEdit.setText(userInfo.nickname);
			originalNickname = userInfo.nickname;
		}
		nicknameEdit.requestFocus();
		// Open soft keyboard after 300ms
		final Timer timer = new Timer();
		// Runs once on the Timer's own thread 300 ms after creation; cancelling the timer inside
		// the task ends that thread.
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				InputMethodManager inputManager = (InputMethodManager) NicknameEditActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(nicknameEdit,
						InputMethodManager.SHOW_FORCED);
				inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_IMPLICIT_ONLY);
				timer.cancel();
			}
		}, 300);
		UserActionLogger.logAppEvent("pageNickname");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menuTemp)
	{
		// initial this.menu
		getMenuInflater().inflate(R.menu.channel_menu, menuTemp);
		// updateSaveMenuTitle looks the save item up through this field, so it must be set before
		// the title can change.
		this.menu = menuTemp;
		updateSaveMenuTitle();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		boolean rc = true;
		if (itemId == R.id.edit)
		{
			// onSave may leave saving true while the request is in flight, so the title is
			// refreshed straight away to show "saving".
			onSave(null);
			updateSaveMenuTitle();
		} else
		{
			rc = super.onOptionsItemSelected(item);
		}
		return rc;
	}

	private void updateSaveMenuTitle()
	{
		MenuItem item = menu.findItem(R.id.edit);
		if (item != null)
		{
			String title;
			if (saving)
			{
				title = this.getResources().getString(R.string.saving);
			} else
			{
				title = this.getResources().getString(R.string.save);
			}
			item.setTitle(title);
		}
	}

	public void onBack(View v)
	{
		onBackPressed();
	}

	@Override
	public void onBackPressed()
	{
		InputMethodManager inputManager = (InputMethodManager) NicknameEditActivity.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before leaving so it does not stay up over the previous screen.
		if (inputManager.isActive())
		{
			inputManager.hideSoftInputFromWindow(
					nicknameEdit.getApplicationWindowToken(), 0);
		}
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_right);
	}

	@Override
	public final void onSwipe()
	{
		onBack(null);
	}

	public void onSave(View v)
	{
		// Rejects a second save while one is in flight; each early return below resets the flag so
		// the user can retry.
		if (saving)
		{
			return;
		}
		saving = true;
		newNickname = nicknameEdit.getText().toString();
		if (newNickname != null)
		{
			newNickname = newNickname.trim();
		}
		if (TextUtils.isEmpty(newNickname))
		{
			ToastUtil.showToast(R.string.nickname_empty_warning, false);
			saving = false;
			return;
		}

		int length = TextLengthUtil.getTextLength(newNickname);
		// Bounds are inclusive: lengths 4 and 20 pass, 3 and 21 show the length warning.
		if (length < 4 || length > 20)
		{
			ToastUtil.showToast(R.string.nickname_length_warning, false);
			saving = false;
			return;
		}

		try
		{
			InputMethodManager inputManager = (InputMethodManager) NicknameEditActivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputManager.isActive())
			{
				inputManager.hideSoftInputFromWindow(nicknameEdit
						.getApplicationWindowToken(), 0);
			}

		} catch (Exception e)
		{
			e.printStackTrace();
			saving = false;
			return;
		}
		// An unchanged name is reported as success and the screen closes without a request.
		if(newNickname.equals(originalNickname))
		{
			// do not bother. just exit.
			ToastUtil.showToast(R.string.operation_succ,true);
			onBack(null);
			saving = false;
		}
		else
		{
			SetNicknameTask task = new SetNicknameTask(saveCallback, (byte) 0);
			// The single-argument URLEncoder.encode uses the platform default charset.
			String encodeName = URLEncoder.encode(newNickname);
			task.request.putParam("nickname", encodeName);
			task.waitForSession();
		}
		return;
	}

	public void onClear(View v)
	{
		nicknameEdit.setText("");
	}

	/**
	 * Both callbacks reset saving and the menu title. On success the cached account takes the new
	 * name, is saved, and the screen closes. Response code 36 shows the name-taken message; any
	 * other failure, transport or server, asks the user to retry.
	 */
	TaskListener	saveCallback	= new TaskListener()
									{
										@Override
										public void onTaskDone(Task task)
										{
											saving = false;
											updateSaveMenuTitle();
											SetNicknameTask nicknameTask = (SetNicknameTask) task;
											if (nicknameTask.getResult().isSuccess())
											{
												if (nicknameTask.response.success)
												{
													ToastUtil.showToast(
															R.string.operation_succ,
															true);
													if (userInfo != null)
													{
														userInfo.nickname = newNickname;
														userInfo.saveAccount();
													}
													onBackPressed();
												} else if (nicknameTask.response.code == 36)
												{
													ToastUtil.showToast(
															R.string.nickname_used,
															false);
												} else
												{
													ToastUtil
															.showToast(
																	R.string.operation_fail_retry,
																	false);
												}
											} else
											{
												ToastUtil
														.showToast(
																R.string.operation_fail_retry,
																false);
											}
										}

										@Override
										public void onCancel()
										{
											saving = false;
											updateSaveMenuTitle();
										}
									};

}

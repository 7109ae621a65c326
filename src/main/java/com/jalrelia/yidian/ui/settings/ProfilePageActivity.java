/*
 * Lets the signed-in user view and change their nickname and avatar, and sign off. onResume picks
 * the avatar from the account's profile URL, a cached image file or a local avatar.jpg, and shows
 * the nickname. A new avatar comes from the gallery or the camera and goes to the CropImage
 * activity. The cropped bitmap that comes back is saved to avatar.jpg, shown, and uploaded, and a
 * successful upload stores the new profile URL on the account. Sign-off clears the session,
 * preferences, tasks, flags, offline downloads and cached files, then finishes the page.
 */
package com.jalrelia.yidian.ui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseAppCompatActivity;
import com.jalrelia.yidian.ui.widgets.SimpleSelectorDialog;
import com.jalrelia.yidian.ui.widgets.SwipableVerticalLinearLayout;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.BindGcmPushTokenRequest;
import unnamed.CircleBitmapDrawable;
import unnamed.FeatureFlags;
import unnamed.FileStorageUtil;
import unnamed.GuestIdentity;
import unnamed.LoginConfig;
import unnamed.OfflineCache;
import unnamed.PreferenceUtils;
import unnamed.SessionManager;
import unnamed.Task;
import unnamed.TaskDispatcher;
import unnamed.TaskListener;
import unnamed.ToastUtil;
import unnamed.UploadProfileTask;
import unnamed.UserAccount;
import unnamed.UserActionLogger;

public class ProfilePageActivity extends HipuBaseAppCompatActivity implements SwipableVerticalLinearLayout.SwipeListener {

   
    /**
     * Views are looked up once in onCreate and reused by onResume and the crop callback.
     */
    TextView nicknameView = null;
    ImageView avatarView = null;
    TextView signOffButton = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageName="uiProfileV1";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_page_layout);
        initToolbar();
        nicknameView = (TextView) findViewById(R.id.nickname);
        avatarView = (ImageView) findViewById(R.id.profile_img);
        signOffButton = (TextView) findViewById(R.id.btnSignOff);
        UserActionLogger.logAppEvent("pageProfile");
        // When LoginConfig.enableCache is set the sign-off button starts hidden; onResume sets its
        // visibility again on every resume.
        if(LoginConfig.enableCache){
            signOffButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(LoginConfig.enableCache){
            signOffButton.setVisibility(View.GONE);
        }else{
            signOffButton.setVisibility(View.VISIBLE);
        }

        // The avatar is chosen in order: an empty URL shows the default drawable, and a URL ending
        // in "user_default.png" shows the sign-in drawable. Any other URL first tries the cached
        // file FileStorageUtil maps it to, then falls back to the locally saved avatar.jpg.
        UserAccount account = SessionManager.getInstance().getAccount();
        if ( TextUtils.isEmpty(account.profileUrl)){
            avatarView.setImageResource(R.drawable.profile_default);
        }else if(account.profileUrl.endsWith("user_default.png")){
            avatarView.setImageResource(R.drawable.im_profile_signin);
        }else {
            Bitmap avatarMap = null;
            File avatarFile = null;
            String profilePath = FileStorageUtil.getImageFilePath(account.profileUrl,0);
            avatarFile = new File(profilePath);
            try {
                if(avatarFile.exists()) {
                    avatarMap = BitmapFactory.decodeFile(profilePath);
                } else {
                    avatarFile = new File(getAvatarPath());
                    if(avatarFile.exists()) {
                        avatarMap = BitmapFactory.decodeFile(getAvatarPath());
                    }
                }
            } catch(Exception e) {
                avatarFile.delete();
            }
            // When neither file exists or neither decodes, the view keeps whatever image it
            // already had.
            if(null!=avatarMap) {
                CircleBitmapDrawable drawable = new CircleBitmapDrawable(avatarMap);
                avatarView.setImageDrawable(drawable);
            }
        }
        // The account is fetched again so the nickname reflects any change made by
        // NicknameEditActivity before this resume.
        account = SessionManager.getInstance().getAccount();
        nicknameView.setText(account.nickname);
    }

    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the finishing page slides out to the right instead of
        // using the default transition.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onEditNickname(View v) {
        startActivity(new Intent(ProfilePageActivity.this, NicknameEditActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
        UserActionLogger.logEvent("editNickname");
    }

    public void onSignOff(View v) {
        AlertDialog confirm = new AlertDialog.Builder(this)
                .setTitle(R.string.signoff)
                .setMessage(R.string.signoff_confirm)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.signoff, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The stored push token is sent with enable set to 0, and waitForSession
                        // is called on it before any session state below is cleared.
                        String token = PreferenceUtils.getString("push_token_gcm");
                        BindGcmPushTokenRequest unbindPush = new BindGcmPushTokenRequest(token);
                        unbindPush.setEnable(0);
                        unbindPush.waitForSession();

                        // From here on, all the local state tied to the account is reset: session,
                        // login and guest preferences, the application's signed-off flag, queued
                        // tasks, feature flags, offline downloads and cached digest and image
                        // files.
                        SessionManager.getInstance().clearAll();
                        SessionManager.reset();
                        PreferenceUtils.putBoolean("login_finished", false);
                        GuestIdentity.clearGuestName();
                        HipuApplication.getInstance().signedOff = true;

                        // cancel all tasks
                        TaskDispatcher.getInstance().cancelAll();
                        // Records that the user skipped login because they signed off.
                        PreferenceUtils.putBoolean("skipped_login_signoff", true);

                        // clear feature flags
                        FeatureFlags.clearFlags();
                        OfflineCache.getInstance().stopDownloads();
                        UserActionLogger.logSignOff();
                        OfflineCache.getInstance().resetAndSave();
                        FileStorageUtil.deleteDigestFiles();
                        FileStorageUtil.clearCache();
                        dialog.dismiss();
                        ProfilePageActivity.this.finish();
                    }
                })
                .create();
        confirm.show();
    }

   
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Gallery result: the returned content Uri is resolved to a file path through the
        // MediaStore DATA column, because cropImage takes a path, not a Uri. A null intent, Uri or
        // cursor, a missing column or an empty cursor all return without cropping.
        if (requestCode == FROM_DEVICE_GALLERY_REQUEST && resultCode == RESULT_OK) {
            if (result == null) {
                return;
            }

            Uri uri = result.getData();
            if (uri == null) {
                return;
            }

            ContentResolver contentResolver = getContentResolver();
            String[] columns = { MediaStore.Images.Media.DATA };
            Cursor cursor = contentResolver.query(uri, columns, null, null, null);
            if (cursor == null) {
                return;
            }

            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (index == -1) {
                cursor.close();
                return;
            }

            if (cursor.moveToFirst()) {
                final String imagePath = cursor.getString(index);
                // The cursor is closed on every path out of this block.
                cursor.close();
                cropImage(imagePath);
            } else {
                cursor.close();
            }
        }

        // The camera was asked to write its photo to avatar_cache.jpg through EXTRA_OUTPUT, so
        // that file is what gets cropped.
        if (requestCode == FROM_DEVICE_CAMERA_REQUEST && resultCode == RESULT_OK) {
            cropImage(getAvatarCachePath());
        }

        if ( requestCode == CROP_FROM_CAMERA_REQUEST && resultCode == RESULT_OK) {
            // cropImage asks for return-data, so the cropped bitmap comes back in the "data" extra
            // and not as a file.
            Bitmap photo = result.getParcelableExtra("data");
            if(photo != null) {
                final Bitmap avatarMap = photo;
                // The save, upload and redraw run in a Runnable posted 10 ms later on a Handler
                // made here.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(avatarMap != null) {
                            String avatarPath = getAvatarPath();
                            FileOutputStream fos = null;
                            try {
                                // When the stream can't be opened, result stays false and the
                                // upload is skipped, but the view is still updated below.
                                fos = new FileOutputStream(avatarPath);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            boolean result = false;
                            if (fos != null) {
                                // Written as a JPEG at quality 100; compress returns false if the
                                // write fails, and that also skips the upload.
                                result = avatarMap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (result) {
                                TaskListener cb = new TaskListener() {
                                                @Override
                                                public final void onTaskDone(Task task) {
                                                    UploadProfileTask profileTask = (UploadProfileTask) task;
                                                    if (profileTask.response.success) {
                                                        UserAccount userAccount = SessionManager.getInstance().getAccount();
                                                        userAccount.profileUrl = profileTask.profileUrl;
                                                        userAccount.saveAccount();
                                                    } else {
                                                        ToastUtil.showToast(R.string.operation_fail, false);
                                                    }
                                                }
                                                @Override
                                                public final void onCancel() {
                                                }
                                            };
                                UploadProfileTask uploadTask = new UploadProfileTask(avatarPath, cb);
                                uploadTask.waitForSession();
                            }
                        }
                        // The view shows the new bitmap straight away, whether or not the upload
                        // has finished or worked.
                        CircleBitmapDrawable drawable = new CircleBitmapDrawable(avatarMap);
                        avatarView.setImageDrawable(drawable);
                    }
                },10);
            }
        }
    }
    @Override
    public final void onSwipe() {
        // A swipe closes the page the same way as the back button, with the same slide-out
        // animation.
        onBack(null);
    }
    public void onChangeAvatar(View v) {
        SimpleSelectorDialog dialog = buildPhotoSelectorDialog();
        dialog.show();
    }

    private SimpleSelectorDialog buildPhotoSelectorDialog() {
        SimpleSelectorDialog.Builder builder = new SimpleSelectorDialog.Builder();
        // The labels are kept so onItemSelected can match the chosen item by text. Picking
        // "cancel" matches neither branch and only dismisses the dialog.
        String[] items = {getString(R.string.device_gallery), getString(R.string.device_camera),
                getString(R.string.cancel)};
        if (builder.items == null) {
            builder.items = new ArrayList<>();
        }
        for (String entry : items) {
            builder.items.add(entry);
        }
        builder.listener = new SimpleSelectorDialog.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(final Dialog dialog, final String item) {
                if (item == null) {
                    return;
                }

                if (item.equals(getString(R.string.device_gallery))) {
                    Intent intent = new Intent("android.intent.action.PICK");
                    intent.setType("image/*");
                    startActivityForResult(intent, FROM_DEVICE_GALLERY_REQUEST);
                } else if (item.equals(getString(R.string.device_camera))) {
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                    // The full photo goes to avatar_cache.jpg, the path the
                    // FROM_DEVICE_CAMERA_REQUEST branch of onActivityResult crops from.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getAvatarCachePath())));
                    startActivityForResult(intent, FROM_DEVICE_CAMERA_REQUEST);
                }
                dialog.dismiss();
            }
        };
        // a dialog is only built when there are items and a listener
        SimpleSelectorDialog dialog;
        if (builder.items != null && !builder.items.isEmpty() && builder.listener != null) {
            dialog = new SimpleSelectorDialog(this, (byte) 0);
            SimpleSelectorDialog.setItems(dialog, builder.items);
            SimpleSelectorDialog.setListener(dialog, builder.listener);
        } else {
            dialog = null;
        }
        return dialog;
    }

    /**
     * Distinct request codes let onActivityResult tell gallery, camera and crop results apart.
     */
    private static final int FROM_DEVICE_GALLERY_REQUEST = 23456;
    private static final int FROM_DEVICE_CAMERA_REQUEST = 34567;
    private static final int CROP_FROM_CAMERA_REQUEST = 45678;

    private String getAvatarCachePath() {
        return new StringBuilder().append(getStorageCacheDirPath()).append("/avatar_cache.jpg").toString();
    }

    private String getAvatarPath() {
        return new StringBuilder().append(getStorageCacheDirPath()).append("/avatar.jpg").toString();
    }

    private String getStorageCacheDirPath() {
        // The internal cache dir is used only when external storage is not "mounted" and is
        // removable; in every other case the external cache dir is used.
        return (!"mounted".equals(Environment.getExternalStorageState())) && Environment.isExternalStorageRemovable() ? getCacheDir().getPath() : getExternalCacheDir().getPath();
    }


    /**
     * Asks CropImage for a scaled 1:1 crop of 180x180 pixels, returned as data. The result comes
     * back to onActivityResult under CROP_FROM_CAMERA_REQUEST.
     */
    private void cropImage(String avatarPath) {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", avatarPath);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_FROM_CAMERA_REQUEST);
    }
}

/*
 * Renders one Facebook native ad as a feed card and reports its views and clicks. setItemData
 * binds the views on first use and sends a facebookAdView event with placement, position, channel
 * and ad texts. It then calls setAd, which fills the texts, shows either a MediaView or a cover
 * image, and registers the card for the SDK's click handling. onInterceptTouchEvent watches finger
 * lifts to send one click report per bound ad through both AnalyticsTracker and EventReporter, and
 * lets the touch continue to the children.
 */
package com.jalrelia.yidian.ui.newslist.cardWidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;

import org.json.JSONObject;

import unnamed.AnalyticsTracker;
import unnamed.EventReporter;
import unnamed.FbNativeAd;
import unnamed.JsonUtil;

public class FacebookNativeAdCardView extends FrameLayout {

  public static final String TAG = FacebookNativeAdCardView.class.getSimpleName();

  @Bind(R.id.ad_title) public TextView adTitle;
  @Bind(R.id.ad_text) public TextView adText;
  @Bind(R.id.ad_media) public MediaView adMedia;
  @Bind(R.id.ad_cover) public ImageView adCover;
  @Bind(R.id.ad_social_context) public TextView adSocialContext;
  @Bind(R.id.ad_button) public TextView adButton;
  @Bind(R.id.card_mask) public View maskView;

  /**
   * Makes ButterKnife.bind run only once per view instance, on the first setItemData.
   */
  private boolean bound = false;
  private FbNativeAd data = null;
  public NativeAd nativeAd = null;

  private String placementId = null;
  private int position = -1;
  private EventReporter.ActionSource actionSource;
  private String channelName = null;
  private String channelId = null;
  /**
   * True once a click has been reported for the ad held in nativeAd.
   */
  boolean clicked = false;

  public FacebookNativeAdCardView(Context context) {
    super(context);
  }

  public FacebookNativeAdCardView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FacebookNativeAdCardView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * If either argument is null, the card stays as it was. The view event is sent on every call, so
   * binding the same ad again reports another view, while its click flag is kept.
   */
  public void setItemData(final FbNativeAd data, NativeAd ad, final int position,
                          EventReporter.ActionSource actionSource,
                          String channelId, String channelName) {
    if (data == null || ad == null) {
      return;
    }
    this.data = data;
    if (!bound) {
      bound = true;
      ButterKnife.bind(this);
    }
    this.position = position;
    this.actionSource = actionSource;
    this.channelId = channelId;
    this.channelName = channelName;
    placementId = data.placementId;
    String nativeAdTitle = null;
    String nativeAdBody = null;
    String nativeAdCallToAction = null;
    // At this point nativeAd still holds the previously shown ad, because setAd runs only after
    // the report. So the title, body and call to action are read from the new ad instead.
    if (ad != this.nativeAd) {
      // A different ad object starts with a fresh click allowance. The same ad bound again keeps
      // its flag, so its click is not reported twice.
      clicked = false;
    }
    if (ad != null) {
      nativeAdTitle = ad.getAdTitle();
      nativeAdBody = ad.getAdBody();
      nativeAdCallToAction = ad.getAdCallToAction();
    }
    // putStringIfNotEmpty leaves out null and empty strings, so the event only has text keys with
    // content. Position is written unconditionally.
    JSONObject jsonObject = new JSONObject();
    JsonUtil.putStringIfNotEmpty(jsonObject, "placementId", placementId);
    JsonUtil.putInt(jsonObject, "position", position);
    if (actionSource != null) {
      JsonUtil.putStringIfNotEmpty(jsonObject, "actionSrc", actionSource.channelType);
    }
    JsonUtil.putStringIfNotEmpty(jsonObject, "channelID", channelId);
    JsonUtil.putStringIfNotEmpty(jsonObject, "chnName", channelName);
    if (nativeAdTitle != null) {
      JsonUtil.putStringIfNotEmpty(jsonObject, "adTitle", nativeAdTitle);
    }
    if (nativeAdBody != null) {
      JsonUtil.putStringIfNotEmpty(jsonObject, "adBody", nativeAdBody);
    }
    if (nativeAdCallToAction != null) {
      JsonUtil.putStringIfNotEmpty(jsonObject, "callToAction", nativeAdCallToAction);
    }
    EventReporter.reportEvent(EventReporter.EventName.facebookAdView, jsonObject);
    setAd(ad);
  }

  /**
   * The ad is stored first so that later click reports read its texts.
   */
  private void setAd(NativeAd nativeAd) {
    this.nativeAd = nativeAd;
    String mTitle = nativeAd.getAdTitle();
    NativeAd.Image mImage = nativeAd.getAdCoverImage();
    nativeAd.getAdIcon();
    String adSocialContext = nativeAd.getAdSocialContext();
    String adCallToAction = nativeAd.getAdCallToAction();
    String adBody = nativeAd.getAdBody();
    adTitle.setText(mTitle);
    adText.setText(adBody);

    // Display type 2 shows the ad's media at the big-card size with autoplay off on every network;
    // any other type downloads the cover image into adCover. Whichever view is unused is not
    // touched. Both views are optional in binding but used here without a null check, so the
    // layout must provide the one the type needs.
    if (this.data.displayType == 2) {
      int bigCardHeight = HipuApplication.getInstance().getBigCardHeight();
      int bigCardWidth = HipuApplication.getInstance().getBigCardWidth();
      adMedia.setLayoutParams(new LinearLayout.LayoutParams(bigCardWidth, bigCardHeight));
      adMedia.setNativeAd(nativeAd);
      adMedia.setAutoplay(false);
      adMedia.setAutoplayOnMobile(false);
    } else {
      NativeAd.downloadAndDisplayImage(mImage, adCover);
    }
    this.adSocialContext.setText(adSocialContext);
    adButton.setText(adCallToAction);

    // Lets the SDK handle taps anywhere on the card.
    nativeAd.registerViewForInteraction(this);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Only ACTION_UP counts, so a press and release is checked once rather than once per move
    // event.
    if (ev.getAction() == MotionEvent.ACTION_UP) {
      // report only the first click
      if (!clicked) {
        // setItemData clears this flag when a different ad is bound, so each ad reports at most one click.
        clicked = true;
        String nativeAdTitle = null;
        String nativeAdBody = null;
        String nativeAdCallToAction = null;
        if (nativeAd != null) {
          nativeAdTitle = nativeAd.getAdTitle();
          nativeAdBody = nativeAd.getAdBody();
          nativeAdCallToAction = nativeAd.getAdCallToAction();
        }
        AnalyticsTracker
            .trackFacebookAdClick(placementId, position, actionSource,
                channelId, channelName,
                nativeAdTitle, nativeAdBody,
                nativeAdCallToAction);

        JSONObject jsonObject = new JSONObject();
        JsonUtil.putStringIfNotEmpty(jsonObject, "placementId", placementId);
        JsonUtil.putInt(jsonObject, "position", position);
        if (actionSource != null) {
          JsonUtil.putStringIfNotEmpty(jsonObject, "actionSrc", actionSource.channelType);
        }
        JsonUtil.putStringIfNotEmpty(jsonObject, "channelID", channelId);
        JsonUtil.putStringIfNotEmpty(jsonObject, "chnName", channelName);
        if (nativeAdTitle != null) {
          JsonUtil.putStringIfNotEmpty(jsonObject, "adTitle", nativeAdTitle);
        }
        if (nativeAdBody != null) {
          JsonUtil.putStringIfNotEmpty(jsonObject, "adBody", nativeAdBody);
        }
        if (nativeAdCallToAction != null) {
          JsonUtil.putStringIfNotEmpty(jsonObject, "callToAction", nativeAdCallToAction);
        }
        EventReporter.reportEvent(EventReporter.EventName.facebookAdClick, jsonObject);
      }
    }
    // Returning false never takes over the gesture, so child views and the SDK's registered click
    // handling still receive it.
    return false;
  }

  /**
   * GONE removes the mask from layout. The null check covers cards that are not yet bound.
   */
  public final void setMaskVisible(boolean visible) {
    if (maskView != null) {
      maskView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }
}

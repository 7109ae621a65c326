/*
 * Fills the seven annotated view fields of a FacebookNativeAdCardView from its inflated layout,
 * and clears them again in unbind. When a required id is missing, ButterKnife raises an error that
 * names the field. ad_media and ad_cover are looked up as optional, so those two fields can end up
 * null.
 */
package com.jalrelia.yidian.ui.newslist.cardWidgets;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.ads.MediaView;
import com.jalrelia.yidian.R;

public class FacebookNativeAdCardView$$ViewBinder<T extends FacebookNativeAdCardView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ad_title, "field 'adTitle'");
    target.adTitle = finder.castView(view, R.id.ad_title, "field 'adTitle'");
    view = finder.findRequiredView(source, R.id.ad_text, "field 'adText'");
    target.adText = finder.castView(view, R.id.ad_text, "field 'adText'");
    view = finder.findOptionalView(source, R.id.ad_media, null);
    target.adMedia = finder.castView(view, R.id.ad_media, "field 'adMedia'");
    view = finder.findOptionalView(source, R.id.ad_cover, null);
    target.adCover = finder.castView(view, R.id.ad_cover, "field 'adCover'");
    view = finder.findRequiredView(source, R.id.ad_social_context, "field 'adSocialContext'");
    target.adSocialContext = finder.castView(view, R.id.ad_social_context, "field 'adSocialContext'");
    view = finder.findRequiredView(source, R.id.ad_button, "field 'adButton'");
    target.adButton = finder.castView(view, R.id.ad_button, "field 'adButton'");
    view = finder.findRequiredView(source, R.id.card_mask, "field 'maskView'");
    // The mask is kept as a plain View, so no cast is needed.
    target.maskView = view;
  }

  @Override public void unbind(T target) {
    // After this, setMaskVisible does nothing, because it checks maskView for null.
    target.adTitle = null;
    target.adText = null;
    target.adMedia = null;
    target.adCover = null;
    target.adSocialContext = null;
    target.adButton = null;
    target.maskView = null;
  }
}

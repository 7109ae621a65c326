/*
 * Card that shows the current location name and opens LocationSelectActivity when tapped. setData
 * stores the location both on the card and as HipuApplication's contactInfo, so the app-wide value
 * follows whatever this card last displayed. The click listener is installed once and reads the
 * card's fields at click time, so it always uses the most recent data.
 */
package com.jalrelia.yidian.ui.newslist.cardWidgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.newslist.LocationSelectActivity;
import com.jalrelia.yidian.ui.newslist.NewsListView;

import unnamed.ContactInfo;

public class CurLocSelectionCardView extends RelativeLayout {

  private boolean initialized = false;
  private TextView locNameView = null;
  NewsListView newsListView = null;
  ContactInfo locData = null;

  public CurLocSelectionCardView(Context context) {
    super(context, null);
  }

  public CurLocSelectionCardView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
  }

  public CurLocSelectionCardView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Null arguments skip everything, including the app-wide update. R.id.loc_name must be inflated
   * before the first call.
   */
  public void setData(NewsListView newsListView, ContactInfo locData) {
    if (newsListView == null || locData == null) {
      return;
    }
    this.newsListView = newsListView;
    this.locData = locData;
    HipuApplication.getInstance().contactInfo = locData;
    if (!initialized) {
      initialized = true;
      locNameView = (TextView) findViewById(R.id.loc_name);
      setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (CurLocSelectionCardView.this.newsListView != null) {
            Context context = CurLocSelectionCardView.this.newsListView.getContext();
            Intent intent = new Intent(context, LocationSelectActivity.class);
            intent.putExtra("from_id", CurLocSelectionCardView.this.locData.fromId);
            intent.putExtra("local_name", CurLocSelectionCardView.this.locData.localName);
            context.startActivity(intent);
            // The slide transition applies only when the list view's context is an Activity.
            if (context instanceof Activity) {
              ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
            }
          }
        }
      });
    }
    locNameView.setText(this.locData.localName);
  }
}

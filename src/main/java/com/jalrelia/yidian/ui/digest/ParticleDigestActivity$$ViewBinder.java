/*
 * ButterKnife binder for ParticleDigestActivity: bind finds the digest list, the empty-state view
 * and the back button by resource id in the source and stores them in the activity's fields,
 * failing when any of them is missing; unbind sets the same three fields back to null.
 */
package com.jalrelia.yidian.ui.digest;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.jalrelia.yidian.R;

public class ParticleDigestActivity$$ViewBinder<T extends ParticleDigestActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.digest_list_view, "field 'mListView'");
    target.mListView = (ListView) finder.castView(view, R.id.digest_list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.digest_empty, "field 'mEmptyView'");
    target.mEmptyView = view;
    view = finder.findRequiredView(source, R.id.btnBack, "field 'mBackButton'");
    target.mBackButton = view;
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.mEmptyView = null;
    target.mBackButton = null;
  }
}

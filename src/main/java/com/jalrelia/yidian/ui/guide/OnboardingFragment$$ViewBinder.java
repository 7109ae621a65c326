/*
 * Connects the fragment's grid and header container fields to their views in the inflated layout
 * by id. It clears both fields again on unbind.
 */
package com.jalrelia.yidian.ui.guide;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.jalrelia.yidian.R;

public class OnboardingFragment$$ViewBinder<T extends OnboardingFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails instead of returning null when an id is absent, so after bind both
   * fields are set. castView then converts the view to the field's type, and the quoted field name
   * goes into any error message.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.mRecyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_onboarding_recycler, "field 'mRecyclerView'"), R.id.fragment_onboarding_recycler, "field 'mRecyclerView'");
    target.mHeaderView = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.fragment_onboarding_header, "field 'mHeaderView'"), R.id.fragment_onboarding_header, "field 'mHeaderView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mHeaderView = null;
  }
}

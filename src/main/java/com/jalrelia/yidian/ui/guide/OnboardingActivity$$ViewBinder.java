/*
 * ButterKnife binder for OnboardingActivity. bind finds the required fragment_view_pager view in
 * the source and casts it into the target's mViewPager, and unbind sets that field back to null.
 */
package com.jalrelia.yidian.ui.guide;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.jalrelia.yidian.R;

/**
 * Auto-generated binding class. Do not modify manually.
 */
public class OnboardingActivity$$ViewBinder<T extends com.jalrelia.yidian.ui.guide.OnboardingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error raised when the required view is
    // missing.
    view = finder.findRequiredView(source, R.id.fragment_view_pager, "field 'mViewPager'");
    // castView turns the found view into the field's ViewPager type, naming the field if the cast
    // fails.
    target.mViewPager = (ViewPager) finder.castView(view, R.id.fragment_view_pager, "field 'mViewPager'");
  }

  @Override public void unbind(final T target) {
    target.mViewPager = null;
  }
}

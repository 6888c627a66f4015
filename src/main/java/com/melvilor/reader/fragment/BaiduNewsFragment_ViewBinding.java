/*
 * Fills the three view fields of BaiduNewsFragment from a source view and clears them again on
 * unbind. The constructor looks each id up and casts it; unbind nulls the fields and its own
 * target, so it can run only once per binding.
 */
package com.melvilor.reader.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvilor.reader.R;

public class BaiduNewsFragment_ViewBinding<T extends BaiduNewsFragment> implements Unbinder {
  protected T target;

  @UiThread
  public BaiduNewsFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or of the wrong type, and the field
    // description is used in that exception's message.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpage, "field 'viewPager'", ViewPager.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar_news, "field 'progressBar'", ProgressBar.class);
  }

	@Override
	@CallSuper public void unbind() {
		T target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}

		target.tabLayout = null;
		target.viewPager = null;
		target.progressBar = null;

		this.target = null;
	}
}

/*
 * Supplies a tab pager whose page count is the number of titles and whose pages come from a
 * caller-supplied list of CommonFragment instances. getItem delegates to createFragment, which
 * picks the fragment at the same index and calls loadNews with that page's title before returning
 * it.
 */
package com.melvilor.reader.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.melvilor.reader.fragment.CommonFragment;
import com.melvilor.reader.presenter.NewCommonPresenter;
import com.melvilor.reader.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {
    private FragmentManager fragmentManager;

    private CommonFragment lastFragment = null;
    private HashMap<Integer, CommonFragment> fragmentCache = new HashMap<>();
    private List<CommonFragment> fragments = null;

    private CommonFragment selectedFragment = null;
    private NewCommonPresenter pageHelper;
    private ArrayList<String> titles;

    private Activity activity;

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    public CategoryPagerAdapter(FragmentManager fm, List<CommonFragment> fragments, ArrayList<String> titles, Activity activity) {
        super(fm);
        this.fragmentManager = fm;
        this.titles = titles;
        this.activity = activity;
        this.fragments = fragments;
    }

    /**
     * Each call reloads the chosen fragment with loadNews, so every time the pager asks for a page
     * its content is fetched again for that title.
     */
    public CommonFragment createFragment(int position) {
        LogUtils.info(this.getClass().getName(), "position");
        // When titles outnumber fragments, positions past the list reuse fragment 0. Example: with
        // two fragments, position 3 returns fragments.get(0) loaded with titles.get(3), so one
        // instance can back several pages.
        if (position < fragments.size()) {
            selectedFragment = fragments.get(position);
            selectedFragment.loadNews(titles.get(position));
        } else {
            selectedFragment = fragments.get(0);
            selectedFragment.loadNews(titles.get(position));
        }
        return selectedFragment;
    }

    @Override
    public int getCount() {
        // The page count follows titles, not fragments, so titles must be non-null.
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence tabName;

        if (titles == null || titles.size() <= 0) {
            LogUtils.info(this.getClass().getName(), "TabName=" + titles.get(position));
            tabName = null;
        } else {
            tabName = titles.get(position);
        }

        return tabName;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }
}

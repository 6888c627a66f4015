package com.melvilor.reader.module.mine.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melvilor.reader.module.mine.view.CommonDetailFragment;

/**
 * One CommonDetailFragment per tab title (金币, 零钱, 提现); the title is the page title and the
 * fragment's income type.
 */
public class IncomeDetailPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;

    public IncomeDetailPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // The title becomes the fragment's income type, so it must be a title that
        // CommonDetailPresenter.typeOf knows, or the server refuses the request.
        return new CommonDetailFragment(titles[position]);
    }

    @Override
    public int getCount() {
        // titles must not be null; its length is the page count.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}

/*
 * Base for the app's fragments: onCreate caches the App singleton and an inflater, and
 * onCreateView inflates the subclass layout once and returns that same root view on every later
 * call. Only on that first inflation are ButterKnife fields bound, and then initViews and
 * setupListeners run, in that order.
 */
package com.melvilor.reader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.melvilor.reader.app.App;
import com.melvilor.reader.view.CustomToast;

public abstract class BaseFragment extends Fragment{

    public LayoutInflater layoutInflater;
    public App app;
    private View rootView;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = App.getInstance();
        layoutInflater = LayoutInflater.from(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView){
            rootView = inflater.inflate(getLayoutId(), container, false);
            ButterKnife.bind(this, rootView);
            initViews(rootView);
            setupListeners(savedInstanceState);
        }

        // A cached rootView may still sit in the container of an earlier view creation, and a view
        // can have only one parent, so it is detached here before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent){
            parent.removeView(rootView);
        }

        return rootView;
    }

    public View findChildView(int resId){
        // Needs rootView to be set, so call it only from initViews onward, because inflation
        // happens just before initViews.
        return rootView.findViewById(resId);
    }



    public void showToast(String msg){
        // Uses the application context, so it still works while the fragment is detached.
        Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
    public void showToastResource(@StringRes int resId){
        Toast.makeText(App.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
    public void showCustomToast(String msg){
        CustomToast.make(App.getInstance()).setText(msg).setDuration(Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }






    protected abstract void initViews(View rootView);
    public abstract int getLayoutId();
    public abstract void setupListeners(Bundle savedInstanceState);
}

package com.melvilor.reader.news;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melvilor.reader.R;
import com.melvilor.reader.TestSupport;
import com.melvilor.reader.activity.MainActivity;
import com.melvilor.reader.activity.SplashActivity;
import com.melvilor.reader.fragment.CommonFragment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** t6's steps for the news tests: the logged-out start, the visible news page and its rows, callbacks. */
final class NewsFlow {
    private NewsFlow() {
    }

    static MainActivity startLoggedOut() {
        return (MainActivity) TestSupport.startApp(SplashActivity.class);
    }

    /** Lays the screen out, tall enough for every list row to get a view. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // At 4000 px every row is bound; a row that is never laid out has no view holder.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
    }

    /** The news page shown (the category pager's primary page). */
    static CommonFragment currentPage(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The pager also creates pages next to the shown one. The user-visible hint singles
            // out the primary page.
            if (f instanceof CommonFragment && f.getUserVisibleHint() && f.getView() != null) {
                return (CommonFragment) f;
            }
        }
        throw new AssertionError("no news page shown");
    }

    /** The shown page's list, once it has rows. */
    static RecyclerView loadedList(FragmentActivity activity) {
        TestSupport.waitFor(() -> {
            // The page is looked up again on each try, because the shown page can change while
            // waiting.
            RecyclerView.Adapter<?> a = ((RecyclerView) currentPage(activity).getView().findViewById(R.id.recycleView_news)).getAdapter();
            return a != null && a.getItemCount() > 0;
        });
        return (RecyclerView) currentPage(activity).getView().findViewById(R.id.recycleView_news);
    }

    static View row(Activity activity, RecyclerView list, int i) {
        // Lays out first; otherwise findViewHolderForAdapterPosition can return null and the call
        // below would throw.
        layout(activity);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Runs what the main thread has due within millis (delayed messages). */
    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A callback of this listener type that writes each call as "method:last argument" into got. */
    static <T> T recorder(Class<T> type, List<String> got) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Proxy passes null args for a method with no parameters, so only listener types whose
            // methods all take arguments fit here.
            got.add(method.getName() + ":" + args[args.length - 1]);
            return null;
        }));
    }
}

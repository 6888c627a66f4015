/*
 * Loads a news page on one background thread and turns it into a NewsBean.DataBean for a
 * ContentView. startFetch stores the URL in a field that fetchTask reads, then hands the task to
 * the single-thread executor. The task pulls the title, the og:image meta content and a
 * source-name attribute with Jsoup. It keys the item by the MD5 of the URL and stamps it with the
 * current time. showNews and showError are called on the executor thread.
 */
package com.melvilor.reader.presenter;

import android.text.TextUtils;

import com.melvilor.reader.bean.NewsBean;
import com.melvilor.reader.util.DateFormatter;
import com.melvilor.reader.util.LogUtils;
import com.melvilor.reader.util.Md5Utils;
import com.melvilor.reader.view.ContentView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class BaiduNewsPresenter {

    private String tag = "BaiduBeanPresenter";
    private ContentView view = null;
    private String url = null;//百度新闻url
    private WeakReference<ExecutorService> executorRef = null;
    private NewsBean.DataBean newsBean = null;
    private ExecutorService executor = null;

    /**
     * If loading the page fails, doc stays null, so the title is empty and the view gets
     * showError. A page without a title takes the same path.
     */
    Runnable fetchTask = new Runnable() {
        @Override
        public void run() {
            Document doc = null;
            String title = null;//新闻标题
            String image = null;//新闻图片
            String commitTime = null;//发布时间
            String realTime = null;//当前时间戳
            String PK = null;//根据url生成的主键
            try {
                doc = Jsoup.connect(url).get();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

            if (doc != null) {
                title = doc.title();
            }

            Elements tagLink = doc != null ? doc.select("meta[property=og:image]") : null;
            if (tagLink != null) {
                image = tagLink.attr("content");
            }

            realTime = String.valueOf(System.currentTimeMillis());
            commitTime = DateFormatter.getInstance().formatTime(realTime);
            String author = doc != null ? doc.getElementsByClass("source_name").attr("data-source-name") : null;

            // The key depends only on the URL, so fetching the same URL again gives the same pk.
            PK = Md5Utils.md5(url);
            if (!TextUtils.isEmpty(title)) {
                newsBean = new NewsBean.DataBean();
                newsBean.setPk(PK);
                newsBean.setUrl(url);
                newsBean.setTitle(title);
                //设置获取的新闻时间，就是当前时间
                if (!TextUtils.isEmpty(commitTime)) {
                    newsBean.setDate(commitTime);
                }
                //设置获得作者名称
                if (!TextUtils.isEmpty(author)) {
                    newsBean.setAuthor_name(author);
                }
                if (image != null) {
                    newsBean.setThumbnail_pic_s(image);
                }
                view.showNews(newsBean);
                LogUtils.info(tag, "title=" + title);
                LogUtils.info(tag, "image=" + image);
                LogUtils.info(tag, "author=" + author);
                LogUtils.info(tag, "commitTime=" + commitTime);
                LogUtils.info(tag, "PK=" + PK);
            } else {
                view.showError("网络配置异常，请稍后再试");
            }
        }

    };


    public BaiduNewsPresenter(ContentView v) {
        this.view = v;
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * fetchTask reads the url field when it runs, not when it is queued.
     */
    public void startFetch(String url) {
        this.url = url;
        executorRef = new WeakReference<ExecutorService>(executor);
        executorRef.get().execute(fetchTask);
    }

    /**
     * shutdownNow interrupts the running fetch and drops queued ones. The executor then refuses
     * new tasks, so a later startFetch throws RejectedExecutionException.
     */
    public void shutdown() {
        executor.shutdownNow();
    }
}

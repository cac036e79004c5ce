/*
 * Shows one article. The id and title come from the launching Intent, and two POSTs, to
 * NewsDetailUrl and CommentlUrl, each carry that id as a body parameter and run side by side. The
 * detail answer fills the text views and, for image types "1" and "2", adds one picture per
 * comma-separated path; each picture opens ImageDetailActivity with the whole list. The comment
 * answer puts a CommentAdapter on rv_comment. Only the detail request decides when the loading
 * dialog goes away.
 */
package cn.cyrenia.findnatural.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyrenia.findnatural.R;
import cn.cyrenia.findnatural.adapter.CommentAdapter;
import cn.cyrenia.findnatural.bean.CategoryNews;
import cn.cyrenia.findnatural.bean.CommentInfo;
import cn.cyrenia.findnatural.utils.ImageUtils;
import cn.cyrenia.findnatural.utils.UrlUtils;
import cn.cyrenia.findnatural.view.LoadingDialog;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 新闻详情：正文、图片和评论
 */
public class NewsDetailActivity extends AppCompatActivity {

    /**
     * -1 when the Intent carries no id; it is then sent to the server as "-1".
     */
    private int id;
    private LoadingDialog loadingDialog;
    private RecyclerView rv_comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsdetail);
        Intent intent = getIntent();
        id = intent.getIntExtra("id", -1);
        ((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("title"));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rv_comment = (RecyclerView) findViewById(R.id.rv_comment);
        rv_comment.setLayoutManager(new LinearLayoutManager(this));
        rv_comment.setNestedScrollingEnabled(false);

        // The dialog goes up before both requests start, and only getDetail's onFinished dismisses
        // it.
        loadingDialog = new LoadingDialog(this, "正在加载...");
        loadingDialog.showDialog();
        getDetail();
        getComment();
    }

    /**
     * 获取新闻详情
     */
    private void getDetail() {
        RequestParams requestParams = new RequestParams(UrlUtils.NewsDetailUrl);
        requestParams.addBodyParameter("id", String.valueOf(id));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                CategoryNews news = new Gson().fromJson(result, CategoryNews.class);
                // A missing or empty data list leaves the page with only the title taken from the
                // Intent.
                if (news != null && news.getData() != null && news.getData().size() > 0) {
                    // Only the first item is used, even if the answer holds more.
                    showNews(news.getData().get(0));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel alike, so the dialog is
                // dismissed whatever the detail request's outcome.
                loadingDialog.dismiss();
            }
        });
    }

    private void showNews(CategoryNews.NewsInfo news) {
        ((TextView) findViewById(R.id.tv_news_title)).setText(news.getArticle_title());
        ((TextView) findViewById(R.id.tv_news_from)).setText(news.getArticle_from());
        ((TextView) findViewById(R.id.tv_news_time)).setText(news.getArticle_time());
        ((TextView) findViewById(R.id.tv_news_content)).setText(news.getArticle_content());
        // Text-only and video articles carry no pictures of the article itself.
        if (TextUtils.isEmpty(news.getArticle_image())
                || !(news.getArticle_image_type().equals("1") || news.getArticle_image_type().equals("2"))) {
            return;
        }
        // Each path is made absolute with BaseUrl; for example, "a.jpg,b.jpg,c.jpg" becomes three
        // URLs, BaseUrl + "a.jpg" and so on.
        final ArrayList<String> imageList = new ArrayList<>();
        for (String image : news.getArticle_image().split(",")) {
            imageList.add(UrlUtils.BaseUrl + image);
        }
        LinearLayout ll_pics = (LinearLayout) findViewById(R.id.ll_pics);
        for (final String imageUrl : imageList) {
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            imageView.setPadding(0, ImageUtils.dip2px(6), 0, 0);
            // Each picture gets full width, a fixed 200dp high slot and 6dp of top padding that
            // separates it from the one above.
            ll_pics.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ImageUtils.dip2px(200)));
            ImageUtils.loadImage(imageView, imageUrl);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewsDetailActivity.this, ImageDetailActivity.class);
                    intent.putExtra("imageUrl", imageUrl);
                    // The tapped URL and the full list both go along, so the next screen gets
                    // every picture and which one was tapped.
                    intent.putStringArrayListExtra("imageList", imageList);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * 获取评论
     */
    private void getComment() {
        RequestParams requestParams = new RequestParams(UrlUtils.CommentlUrl);
        requestParams.addBodyParameter("id", String.valueOf(id));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                CommentInfo commentInfo = new Gson().fromJson(result, CommentInfo.class);
                // A null data list leaves rv_comment without an adapter, so no comments show; an
                // empty list sets an adapter with no rows.
                if (commentInfo != null && commentInfo.getData() != null) {
                    rv_comment.setAdapter(new CommentAdapter(commentInfo.getData()));
                }
            }

            // Failures are dropped; the page then just shows no comments.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}

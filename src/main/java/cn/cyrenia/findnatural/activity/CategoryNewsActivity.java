/*
 * Shows the news of one channel, whose id and title come from the launching Intent, in a
 * pull-to-refresh list that loads further pages on scroll. Data comes from a POST of id and page
 * to CategoryNewsUrl, or from the cached first page when there is no network at start. Request
 * callbacks do not rebuild the list themselves but post numbered messages to handler, which
 * updates the XRecyclerView and adapter on the main thread. page, categoryNews and isFirstLoad are
 * shared between the requests and the handler, and initView must run first because it sets id.
 */
package cn.cyrenia.findnatural.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cyrenia.findnatural.R;
import cn.cyrenia.findnatural.adapter.HotNewsAdapter;
import cn.cyrenia.findnatural.bean.CategoryNews;
import cn.cyrenia.findnatural.global.ITNewsApplication;
import cn.cyrenia.findnatural.utils.CacheUtils;
import cn.cyrenia.findnatural.utils.Md5Util;
import cn.cyrenia.findnatural.utils.NetworkUtils;
import cn.cyrenia.findnatural.utils.UrlUtils;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CategoryNewsActivity extends AppCompatActivity {

    /**
     * Channel id from the Intent extra "id", -1 when absent; it is both a request parameter and
     * part of the cache key.
     */
    private int id;
    private XRecyclerView mRecyclerView;
    /**
     * Current full list; load-more appends to its data list, while refresh and the first load
     * replace the whole object.
     */
    private CategoryNews categoryNews;
    private CategoryNews newCategoryNews;
    /**
     * Page to request next; refresh resets it to 1 and load-more raises it before the request.
     */
    private int page = 1;
    private boolean isFirstLoad = true;
    private HotNewsAdapter mAdapter;

    /**
     * Created on the main thread while the activity is built, so it handles messages on the main
     * Looper. Codes: 0 no data, 1 replace the list, 2 load-more finished, 3 refresh finished.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mRecyclerView.refreshComplete();
                    // With no adapter yet there is nothing to redraw, so only the spinner stops;
                    // with one, the list is marked as having no more pages.
                    if (mAdapter != null) {
                        mRecyclerView.setNoMore(true);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    // A new adapter over the new data replaces the old one, which is how both a
                    // refresh and the first load show a fresh page 1.
                    mAdapter = new HotNewsAdapter(CategoryNewsActivity.this, categoryNews.getData());

                    mRecyclerView.setAdapter(mAdapter);
                    mRecyclerView.refreshComplete();
                    break;
                case 2:
                    mRecyclerView.loadMoreComplete();
                    mAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    mRecyclerView.refreshComplete();
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorynews);

        // initView must come first because it reads id, which both loadData and getData use.
        initView();
        //判断网络，有网络，请求网络，没网络加载本地
        if (NetworkUtils.isNetworkAvailable(ITNewsApplication.getContext())) {
            getData(true);
        } else {
            loadData();
        }
    }

    /**
     * 加载本地缓存数据
     */
    private void loadData() {
        // Same key that getData writes after a non-empty page 1, so an offline start shows the
        // last cached first page of this channel.
        String result = CacheUtils.getCache(Md5Util.encoder(UrlUtils.CategoryNewsUrl + id));
        if (!TextUtils.isEmpty(result)) {
            Gson gson = new Gson();
            categoryNews = gson.fromJson(result, CategoryNews.class);
            // A non-empty cache builds the adapter through message 1; an empty one goes through
            // message 0.
            if (categoryNews.getData().size() > 0) {
                handler.sendEmptyMessage(1);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                mRecyclerView.refreshComplete();
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        Intent intent = getIntent();
        id = intent.getIntExtra("id", -1);
        tv_title.setText(intent.getStringExtra("name"));

        mRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);

        // 设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(ITNewsApplication.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        //设置刷新样式
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(22);

        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);

        //监听事件
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                //判断网络
                if (NetworkUtils.isNetworkAvailable(ITNewsApplication.getContext())) {
                    getData(true);
                } else {
                    mRecyclerView.refreshComplete();
                    Toast.makeText(ITNewsApplication.getContext(), "请先连接网络", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoadMore() {
                //判断网络
                if (NetworkUtils.isNetworkAvailable(ITNewsApplication.getContext())) {
                    // The page is raised before the request; onError lowers it again if the
                    // request fails.
                    page++;
                    getData(false);
                } else {
                    mRecyclerView.loadMoreComplete();
                    Toast.makeText(ITNewsApplication.getContext(), "请先连接网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取分类页面的网络数据
     *
     * @param isRefresh 是否为下拉刷新，下拉刷新从第一页加载并写入缓存，否则加载更多
     */
    private void getData(boolean isRefresh) {

        // A refresh always restarts from page 1; load-more keeps the page that onLoadMore already
        // raised.
        if (isRefresh) {
            page = 1;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestParams requestParams = new RequestParams(UrlUtils.CategoryNewsUrl);
                requestParams.addBodyParameter("id", String.valueOf(id));
                // Example: after opening and two successful load-more calls, the next one sends
                // page 4.
                requestParams.addBodyParameter("page", String.valueOf(page));
                x.http().post(requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();

                        // The first successful response after opening is treated as page 1
                        // whatever isRefresh is, and clearing isFirstLoad sends later responses to
                        // the refresh or load-more paths.
                        if (isFirstLoad) {
                            categoryNews = gson.fromJson(result, CategoryNews.class);
                            if (categoryNews.getData().size() > 0) {
                                // Only a non-empty page 1 is cached, so an empty response never
                                // overwrites the last cached page.
                                CacheUtils.setCache(Md5Util.encoder(UrlUtils.CategoryNewsUrl + id), result);
                                handler.sendEmptyMessage(1); //有数据就发标记1
                            } else {
                                handler.sendEmptyMessage(0); //否则发标记0
                            }
                            isFirstLoad = false;
                        } else if (isRefresh) { //下拉刷新
                            categoryNews = gson.fromJson(result, CategoryNews.class);
                            if (categoryNews.getData().size() > 0) {
                                CacheUtils.setCache(Md5Util.encoder(UrlUtils.CategoryNewsUrl + id), result);
                                handler.sendEmptyMessage(1); //有数据就发标记1
                            } else {
                                handler.sendEmptyMessage(0); //否则发标记0
                            }
                        } else { //上拉加载更多
                            // A load-more page is parsed on its own and appended to the data list
                            // of categoryNews, the list that message 1 passed to HotNewsAdapter;
                            // an empty page sends message 0, which marks the list as having no
                            // more pages.
                            newCategoryNews = gson.fromJson(result, CategoryNews.class);
                            if (newCategoryNews.getData().size() > 0) {
                                categoryNews.getData().addAll(newCategoryNews.getData());
                                handler.sendEmptyMessage(2); //有数据就发标记2
                            } else {
                                handler.sendEmptyMessage(0); //否则发标记0
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A failed request ends the refresh or load-more, and gives back the page
                        // that load-more raised.
                        if (isRefresh) {
                            mRecyclerView.refreshComplete();
                        } else {
                            // Example: a failed request for page 3 sets page back to 2, so the
                            // next load-more asks for page 3 again.
                            page--;
                            mRecyclerView.loadMoreComplete();
                        }
                        Toast.makeText(ITNewsApplication.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        }).start();


    }

    /**
     * Take care of popping the fragment back stack or finishing the activity
     * as appropriate.
     */
    @Override
    public void onBackPressed() {
        // The back key goes to the video player first; the activity closes only when the player
        // does not take it.
        if (!JCVideoPlayer.backPress()) {
            super.onBackPressed();
            finish();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // All playback stops whenever the activity leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }
}

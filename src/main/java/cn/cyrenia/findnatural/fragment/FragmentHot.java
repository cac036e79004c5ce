/*
 * Shows one news category, requested with the fixed id 122, as a pull-to-refresh, load-more list.
 * When the view is created it either fetches page 1 over the network or, with no network, rebuilds
 * the list from the cached JSON of an earlier answer. getData posts the id and the current page,
 * and its callback parses the answer with Gson into categoryNews (the list the adapter shows) and
 * sends handler messages that update the views. The fields page, categoryNews and isFirstLoad are
 * shared between the request callbacks and the scroll listener. A broadcast receiver is registered
 * in onCreateView and unregistered in onDestroyView, and each broadcast makes the list refresh.
 */
package cn.cyrenia.findnatural.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.cyrenia.findnatural.R;
import cn.cyrenia.findnatural.adapter.HotNewsAdapter;
import cn.cyrenia.findnatural.bean.CategoryNews;
import cn.cyrenia.findnatural.utils.CacheUtils;
import cn.cyrenia.findnatural.utils.Md5Util;
import cn.cyrenia.findnatural.utils.NetworkUtils;
import cn.cyrenia.findnatural.utils.UrlUtils;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 热点新闻
 */
public class FragmentHot extends Fragment {
    private HotNewsAdapter mAdapter;
    private XRecyclerView mRecyclerView;
    /**
     * Page number sent with the next request; a refresh resets it to 1 and load-more raises it by
     * one before asking.
     */
    private int page = 1;
    private CategoryNews categoryNews;
    /**
     * True until the first successful answer, which always replaces the list whatever kind of
     * request it was.
     */
    private boolean isFirstLoad = true;
    private CategoryNews newCategoryNews;
    private LinearLayout ll_loading;
    private ImageView iv_loading;
    private RotateAnimation rotateAnimation;
    private IsShowImageReceiver isShowImageReceiver;

    /**
     * Bound to the looper of the thread that builds the fragment, so view updates posted from the
     * request callbacks run there. Message 0 means an empty answer, 1 a new first page, and 2 an
     * appended page.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //没有更多数据
                    // An empty answer also ends the first load or a refresh, and before the first
                    // list there is no adapter yet.
                    iv_loading.clearAnimation();
                    ll_loading.setVisibility(View.GONE);
                    mRecyclerView.refreshComplete();
                    mRecyclerView.setNoMore(true);
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    iv_loading.clearAnimation();
                    ll_loading.setVisibility(View.GONE);
                    // A new adapter wraps the same list object held by categoryNews, so later
                    // pages that are added to that list only need notifyDataSetChanged.
                    mAdapter = new HotNewsAdapter(getActivity(), categoryNews.getData());
                    mRecyclerView.setAdapter(mAdapter);
                    mRecyclerView.refreshComplete();
                    break;
                case 2: //加载更多
                    mRecyclerView.loadMoreComplete();
                    // Relies on mAdapter already set by an earlier message 1, since load-more only
                    // runs once a list is shown.
                    mAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    mAdapter.notifyDataSetChanged();
                    mRecyclerView.refreshComplete();
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot, null);
        initView(view);
        // The network check picks between a live page-1 request and the cached copy.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            getData(true);
        } else {
            loadData();
        }

        // The receiver is registered with the activity under the action "IsShowImageReceiver";
        // onDestroyView must unregister it, as each new view registers a fresh one.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("IsShowImageReceiver");
        isShowImageReceiver = new IsShowImageReceiver();
        getActivity().registerReceiver(isShowImageReceiver, intentFilter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(isShowImageReceiver);
    }

    /**
     * 没有网络，进入加载缓存
     */
    private void loadData() {
        // The key is the MD5 of the category URL with "122" appended, the same key getData writes
        // after each non-empty refresh, so this reads the last stored page-1 answer.
        String result = CacheUtils.getCache(Md5Util.encoder(UrlUtils.CategoryNewsUrl + 122));
        if (!TextUtils.isEmpty(result)) {
            Gson gson = new Gson();
            categoryNews = gson.fromJson(result, CategoryNews.class);
            if (categoryNews.getData().size() > 0) {
                // The queued message builds the adapter later, so the lines below run first; on
                // the first view creation mAdapter is still null here.
                handler.sendEmptyMessage(1);
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                mRecyclerView.refreshComplete();
            } else {
                handler.sendEmptyMessage(0);
            }

        }
    }


    /**
     * 初始化控件
     */
    private void initView(View view) {
        ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
        iv_loading = (ImageView) view.findViewById(R.id.iv_loading);
        //添加图片转动的动画
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);//设置动画持续时间
        rotateAnimation.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        rotateAnimation.setRepeatCount(Animation.INFINITE);//动画重复
        iv_loading.startAnimation(rotateAnimation);
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        // 创建线性布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        //设置RecyclerView 布局
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(22);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // The content view is passed only for layout parameters; attachToRoot is false, so the
        // header is attached solely by addHeaderView.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.recyclerview_header, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
        mRecyclerView.addHeaderView(header);//添加头部布局
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    // A pull-down refresh goes back to page 1; without network the pull is ended
                    // at once so the refresh header does not stay open.
                    getData(true);
                } else {
                    mRecyclerView.refreshComplete();
                    Toast.makeText(getContext(), "请先连接网络", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoadMore() {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    // The page is raised before the request, and onError lowers it again if the
                    // request fails.
                    page++;
                    getData(false);
                } else {
                    mRecyclerView.loadMoreComplete();
                    Toast.makeText(getContext(), "请先连接网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * isRefresh resets the page to 1 and, in the callback, chooses between replacing and
     * appending. The worker thread reads page when it runs, not when getData is called.
     */
    private void getData(boolean isRefresh) {
        if (isRefresh) {
            page = 1;
        }

        //从网络获取
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestParams requestParams = new RequestParams(UrlUtils.CategoryNewsUrl);
                requestParams.addBodyParameter("id", String.valueOf(122));
                requestParams.addBodyParameter("page", String.valueOf(page));
                x.http().post(requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        // Example: first answer (isFirstLoad true) is parsed, cached and sent as
                        // message 1, then the flag clears; a later refresh takes the same replace
                        // path; a load-more for page 2 parses into newCategoryNews and appends.
                        if (isFirstLoad) {
                            categoryNews = gson.fromJson(result, CategoryNews.class);
                            if (categoryNews.getData().size() > 0) {
                                // Only non-empty answers are cached, so an empty refresh leaves
                                // the earlier cache in place for offline use.
                                CacheUtils.setCache(Md5Util.encoder(UrlUtils.CategoryNewsUrl + 122), result);
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(0);
                            }
                            isFirstLoad = false;
                        } else {
                            if (isRefresh) {
                                categoryNews = gson.fromJson(result, CategoryNews.class);
                                if (categoryNews.getData().size() > 0) {
                                    CacheUtils.setCache(Md5Util.encoder(UrlUtils.CategoryNewsUrl + 122), result);
                                    handler.sendEmptyMessage(1);
                                } else {
                                    handler.sendEmptyMessage(0);
                                }
                            } else {
                                newCategoryNews = gson.fromJson(result, CategoryNews.class);
                                if (newCategoryNews.getData().size() > 0) {
                                    // Appends into the list the adapter already holds, so message
                                    // 2 needs no new adapter.
                                    categoryNews.getData().addAll(newCategoryNews.getData());
                                    handler.sendEmptyMessage(2);
                                } else {
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A failed request ends the spinner and the refresh or load-more, and
                        // gives back the page that load-more raised.
                        iv_loading.clearAnimation();
                        ll_loading.setVisibility(View.GONE);
                        if (isRefresh) {
                            mRecyclerView.refreshComplete();
                        } else {
                            // Example: a failed request for page 3 sets page back to 2, so the
                            // next load-more asks for page 3 again.
                            page--;
                            mRecyclerView.loadMoreComplete();
                        }
                        Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

            }
        }).start();


    }

    /**
     * 接受无图模式发来的广播
     */
    public class IsShowImageReceiver extends BroadcastReceiver {

        /**
         * Any broadcast with this action triggers the list's refresh while this fragment's
         * receiver is registered.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //更新热点,重新展示
            mRecyclerView.refresh();
        }
    }
}

/*
 * Shows a three-column grid of channels under an image banner that advances on its own, and opens
 * a channel's news or the category picker when an item is tapped. Channel JSON comes from the
 * network when it is available, otherwise from the cache. Either way, channels found in the cached
 * user selection are dropped by id before message 0 on the shared handler builds the adapter. The
 * same handler also drives the banner every 5 seconds, so clearing it stops the banner and also
 * drops any pending grid update. Coming back from the picker with result 2 reloads and refilters
 * the list.
 */
package cn.cyrenia.findnatural.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.cyrenia.findnatural.R;
import cn.cyrenia.findnatural.activity.CategoryActivity;
import cn.cyrenia.findnatural.activity.CategoryNewsActivity;
import cn.cyrenia.findnatural.adapter.CategoryAdapter;
import cn.cyrenia.findnatural.bean.CategoryInfo;
import cn.cyrenia.findnatural.utils.CacheUtils;
import cn.cyrenia.findnatural.utils.ImageUtils;
import cn.cyrenia.findnatural.utils.Md5Util;
import cn.cyrenia.findnatural.utils.NetworkUtils;
import cn.cyrenia.findnatural.utils.UrlUtils;
import cn.cyrenia.findnatural.view.SimpleRecycleViewItemClickListener;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * categoryInfo is shared by the grid adapter and the click handler, and both index its list.
 * Removals therefore finish before message 0 builds the adapter over it.
 */
public class FragmentCategory extends Fragment {
    private XRecyclerView mRecyclerView;
    /**
     * The length of this array sets both the number of dots and the modulo that maps pager
     * positions to images.
     */
    private int[] imageList = new int[]{
            R.drawable.banner1,
            R.drawable.banner2,
            R.drawable.banner3,
            R.drawable.banner4,
            R.drawable.banner5,
    };
    private CategoryAdapter mAdapter;
    private ViewPager viewPager;
    private RelativeLayout relativeLayout;
    private LinearLayout linearLayout;
    /**
     * Index of the dot currently drawn as selected. It starts at 0 to match the first dot that
     * startViewPager lights.
     */
    private int pointPosition;
    private CategoryInfo categoryInfo;
    //定时任务
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 means categoryInfo has been parsed and filtered, and a new adapter is
            // built over its current list. TitleTask posts to this same handler, so
            // removeCallbacksAndMessages(null) also drops a queued message 0.
            switch (msg.what) {
                case 0:
                    mAdapter = new CategoryAdapter(categoryInfo.getData());
                    mRecyclerView.setAdapter(mAdapter);
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so the layout_ attributes on the root element of
        // fragment_category are not applied against a parent.
        View view = inflater.inflate(R.layout.fragment_category, null);
        // initView has to run first. It builds the header and starts the banner task, and that
        // task's start clears the handler. Loading the data afterwards keeps message 0 from being
        // removed.
        initView(view);
        //判断网络
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            initData();
        } else {
            loadData();
        }
        return view;
    }

    /**
     * Offline path: rebuilds the grid from the cached raw channel JSON. When there is no cache,
     * nothing is sent and the grid stays empty.
     */
    private void loadData() {
        //判断是否有缓存
        String result = CacheUtils.getImportantCache(Md5Util.encoder("category"));
        if (!TextUtils.isEmpty(result)) {
            //解析
            Gson gson = new Gson();
            categoryInfo = gson.fromJson(result, CategoryInfo.class);
            Toast.makeText(getContext(), "缓存加载数据", Toast.LENGTH_SHORT).show();
            //判断是否有用户选中的分类
            if (!TextUtils.isEmpty(CacheUtils.getImportantCache(Md5Util.encoder("userCategory")))) {
                // The user's selection is cached in the same shape as the channel response, so it
                // is parsed as CategoryInfo and only its list is kept.
                ArrayList<CategoryInfo.Category> userCategory = gson.fromJson(
                        CacheUtils.getImportantCache(Md5Util.encoder("userCategory")),
                        CategoryInfo.class
                ).getData();
                //然后在返回的分类中删除已选择的分类
                for (int i = 0; i < categoryInfo.getData().size(); i++) {

                    for (int j = 0; j < userCategory.size(); j++) {
                        if (categoryInfo.getData().get(i).getChanel_id() == userCategory.get(j).getChanel_id()) {
                            categoryInfo.getData().remove(i);
                            // Stepping i back after a removal re-checks the element that slid into
                            // slot i. Example: ids [1,2,3] with selection [2]. At i=1, id 2 is
                            // removed and the list becomes [1,3]; i goes to 0, then back to 1, so
                            // id 3 is checked next.
                            i--;
                            break;
                        }
                    }
                }
            }
            // Sent only when a cache hit produced categoryInfo. The adapter itself is built on the
            // handler's thread.
            handler.sendEmptyMessage(0);
        }

    }

    /**
     * 获取数据
     */
    private void initData() {
        // Starts the request from a new thread. The callbacks below fill categoryInfo and hand off
        // to the handler rather than touching the list view themselves.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestParams requestParams = new RequestParams(UrlUtils.CategoryUrl);
                x.http().get(requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            //json数据
                            //解析
                            Gson gson = new Gson();
                            categoryInfo = gson.fromJson(result, CategoryInfo.class);
                            //判断是否有用户选中的分类
                            if (!TextUtils.isEmpty(CacheUtils.getImportantCache(Md5Util.encoder("userCategory")))) {
                                ArrayList<CategoryInfo.Category> userCategory = gson.fromJson(
                                        CacheUtils.getImportantCache(Md5Util.encoder("userCategory")),
                                        CategoryInfo.class
                                ).getData();
                                //然后在返回的分类中删除已选择的分类
                                for (int i = 0; i < categoryInfo.getData().size(); i++) {

                                    for (int j = 0; j < userCategory.size(); j++) {
                                        if (categoryInfo.getData().get(i).getChanel_id() == userCategory.get(j).getChanel_id()) {
                                            categoryInfo.getData().remove(i);
                                            i--;
                                            break;
                                        }
                                    }
                                }
                            }
                            // The grid update is queued before the raw, unfiltered response is
                            // cached. Because of that, loadData refilters the cached copy against
                            // whatever selection is cached at that time.
                            handler.sendEmptyMessage(0);
                            //缓存
                            CacheUtils.setImportantCache(Md5Util.encoder("category"), result);
                        }
                    }

                    // A failed request falls back to the cached channels; cancellation and empty
                    // results leave both the grid and the cache unchanged.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                        loadData();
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

    private void initView(View view) {
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        // Three channels per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(layoutManager);
        //设置下拉刷新，加载更多
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(false);
        //添加头视图
        //初始化轮播图
        initViewPager();
        // initViewPager must run before this line, because it creates relativeLayout, the header
        // added here.
        mRecyclerView.addHeaderView(relativeLayout);
        //添加点击事件
        mRecyclerView.addOnItemTouchListener(new SimpleRecycleViewItemClickListener(new SimpleRecycleViewItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Positions are offset by the headers: 1 is the banner, channels start at 2, and
                // size()+2 is the slot after the last channel. Example: with 5 channels, positions
                // 2 to 6 map to list indexes 0 to 4, and position 7 opens CategoryActivity with
                // request code 1.
                if (position == 1) {
                    return;
                }
                if (position == categoryInfo.getData().size() + 2) {
                    startActivityForResult(new Intent(getContext(), CategoryActivity.class), 1);
                    return;
                }
                Intent intent = new Intent(getContext(), CategoryNewsActivity.class);
                intent.putExtra("id", categoryInfo.getData().get(position - 2).getChanel_id());
                intent.putExtra("name", categoryInfo.getData().get(position - 2).getChanel_name());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemDoubleClick(View view, int position) {

            }
        }));
        //轮播图
        startViewPager();
    }

    /**
     * Builds the banner header in code: a RelativeLayout 160dp tall, with the ViewPager filling it
     * and a horizontal row of dots pinned bottom-right with 10px padding. AbsListView.LayoutParams
     * set the header's own size.
     */
    private void initViewPager() {
        relativeLayout = new RelativeLayout(getContext());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ImageUtils.dip2px(160)
        );
        relativeLayout.setLayoutParams(params);
        //viewpager
        viewPager = new ViewPager(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        relativeLayout.addView(viewPager, layoutParams);
        //线性布局
        linearLayout = new LinearLayout(getContext());
        //方向
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        linearLayout.setPadding(10, 10, 10, 10);
        linearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        linearParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayout.addView(linearLayout, linearParams);


    }

    /**
     * Fills the dot row with one ImageView per banner image, the first one lit. It then starts the
     * 5-second auto-advance and keeps the dots in step with the page.
     */
    private void startViewPager() {
        viewPager.setAdapter(new TitleAdapter());
        //添加小点
        //线性布局
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // A single LayoutParams object is shared by every dot, and its leftMargin is set from the
        // second dot on.
        for (int i = 0; i < imageList.length; i++) {
            ImageView imageView = new ImageView(getContext());
            if (i == 0) {
                imageView.setImageResource(R.drawable.indicator_selected);
            } else {
                imageView.setImageResource(R.drawable.indicator_normal);
                layoutParams.leftMargin = 2;
            }
            imageView.setLayoutParams(layoutParams);
            linearLayout.addView(imageView);
        }
        TitleTask titleTask = new TitleTask();
        titleTask.start();
        //滑动监听
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the unbounded pager position onto a dot: with 5 images, position 7 gives
                // dot 2. The new dot is lit before the previous one is cleared, and then
                // pointPosition records the new index.
                int trueNum = position % imageList.length;
                ImageView ima = (ImageView) linearLayout.getChildAt(trueNum);
                ima.setImageResource(R.drawable.indicator_selected);
                ImageView point = (ImageView) linearLayout.getChildAt(pointPosition);
                point.setImageResource(R.drawable.indicator_normal);
                pointPosition = trueNum;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //定时任务
    class TitleTask implements Runnable {
        /**
         * Clears every pending runnable and message on the shared handler, so only one banner loop
         * exists. It then schedules the first step 5 seconds later.
         */
        public void start() {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this, 5000);
        }

        @Override
        public void run() {
            // Advances one page and posts itself again, so the loop repeats every 5 seconds until
            // the handler is cleared.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            handler.postDelayed(this, 5000);
        }
    }

    /**
     * viewpager的适配器
     */
    class TitleAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A page count this large lets the banner keep moving forward. instantiateItem wraps
            // each position onto the images by modulo.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            //实例化一个view
            int trueNum = position % imageList.length;
            // A new ImageView is made for each instantiated page, stretched with FIT_XY to fill
            // the header.
            ImageView view = new ImageView(getContext());
            view.setImageResource(imageList[trueNum]);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, since that view is also the key.
            container.removeView((View) object);
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the handler also discards a pending message 0, so no adapter gets set on the
        // list of a destroyed view.
        super.onDestroyView();
        // Stops the banner task with the view it pages.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the CategoryActivity launch from the grid. Only result code 2 triggers
        // a reload, which reparses the channels and refilters them against the cached selection as
        // it is now.
        if (requestCode == 1 && resultCode == 2) {
            //判断网络
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                initData();
            } else {
                loadData();
            }
        }
    }
}

/*
 * Builds the personal tab: login state, a day/night switch, a cache-size label, a cache-clearing
 * entry and an offline download of channel news. The login label and icon are refreshed in
 * onResume from SpUtil's "ISLOGIN" flag, and the night flag "isNight" decides both the switch
 * label and the mode set before the activity is recreated. One Handler serves two uses: toast
 * messages 0 and 1 sent by the download thread, and CacheTask, which reposts itself every 10
 * seconds to show the size of the base folder. CacheTask.start and onDestroyView both clear every
 * pending callback and message on that handler. The download reads the cached channel list, drops
 * the channels the user has stored, and for each remaining channel caches its first page and
 * downloads images.
 */
package cn.cyrenia.findnatural.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cyrenia.findnatural.R;
import cn.cyrenia.findnatural.activity.LoginActivity;
import cn.cyrenia.findnatural.activity.MainActivity;
import cn.cyrenia.findnatural.activity.SettingActivity;
import cn.cyrenia.findnatural.activity.UserInfoActivity;
import cn.cyrenia.findnatural.bean.CategoryInfo;
import cn.cyrenia.findnatural.bean.CategoryNews;
import cn.cyrenia.findnatural.utils.CacheUtils;
import cn.cyrenia.findnatural.utils.ImageUtils;
import cn.cyrenia.findnatural.utils.Md5Util;
import cn.cyrenia.findnatural.utils.SpUtil;
import cn.cyrenia.findnatural.utils.UrlUtils;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的
 */
public class FragmentPerson extends Fragment implements View.OnClickListener {
    private RelativeLayout rl_login;
    private TextView tv_username;
    private ImageView iv_usericon, iv_come, iv_daynight;
    private LinearLayout ll_mode, ll_cache, ll_download;
    private TextView tv_mode, tv_cache, tv_setting, tv_news_center, tv_push, tv_shopping, tv_activity;
    /**
     * Lets the mode switch run only once per fragment instance; the activity is recreated right
     * after, so the flag is fresh again in the new instance.
     */
    private boolean onlyOne = true;

    /**
     * Runs on the thread that built the fragment, so toasts sent from the download thread are
     * shown there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(getContext(), "开始下载", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(getContext(), "下载完成", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("我的");
        initView(view);
        return view;
    }


    private void initView(View view) {
        rl_login = (RelativeLayout) view.findViewById(R.id.rl_login);
        rl_login.setOnClickListener(this);
        tv_username = (TextView) view.findViewById(R.id.tv_person_username);
        iv_usericon = (ImageView) view.findViewById(R.id.iv_person_usericon);
        iv_come = (ImageView) view.findViewById(R.id.iv_come);
        ll_mode = (LinearLayout) view.findViewById(R.id.ll_mode);
        ll_mode.setOnClickListener(this);
        iv_daynight = (ImageView) view.findViewById(R.id.iv_daynight);
        tv_mode = (TextView) view.findViewById(R.id.tv_mode);
        // The icon and label show the mode a tap would switch to: when night is stored they offer
        // day mode, and otherwise night mode.
        if (SpUtil.getBoolean(getContext(), "isNight", false)) {
            iv_daynight.setImageResource(R.drawable.icon_day);
            tv_mode.setText("日间模式");
        } else {
            iv_daynight.setImageResource(R.drawable.icon_night);
            tv_mode.setText("夜间模式");
        }

        ll_cache = (LinearLayout) view.findViewById(R.id.ll_cache);
        ll_cache.setOnClickListener(this);
        tv_cache = (TextView) view.findViewById(R.id.tv_cache);
        ll_download = (LinearLayout) view.findViewById(R.id.ll_download);
        ll_download.setOnClickListener(this);
        // The first size reading happens 10 seconds after the view is built; until then the cache
        // label keeps its layout text.
        CacheTask cacheTask = new CacheTask();
        cacheTask.start();
        tv_setting = (TextView) view.findViewById(R.id.tv_setting);
        tv_news_center = (TextView) view.findViewById(R.id.tv_news_center);
        tv_push = (TextView) view.findViewById(R.id.tv_push);
        tv_shopping = (TextView) view.findViewById(R.id.tv_shopping);
        tv_activity = (TextView) view.findViewById(R.id.tv_activity);
        tv_setting.setOnClickListener(this);
        tv_news_center.setOnClickListener(this);
        tv_shopping.setOnClickListener(this);
        tv_push.setOnClickListener(this);
        tv_activity.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_login:
                // The stored login flag chooses between the user info screen and the login screen.
                if (SpUtil.getBoolean(getContext(), "ISLOGIN", false)) {
                    Intent intent = new Intent(getContext(), UserInfoActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
                break;
            case R.id.ll_download:
                // The download runs off the view thread; it reports start and end through handler
                // messages 0 and 1.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        startDownload();
                    }
                }).start();
                break;
            case R.id.ll_mode:
                if (onlyOne) {
                    onlyOne = !onlyOne;
                    //切换图片
                    if (SpUtil.getBoolean(getContext(), "isNight", false)) {
                        iv_daynight.setImageResource(R.drawable.icon_day);
                        tv_mode.setText("日间模式");
                        // The new default mode takes effect on recreate; the stored flag is what
                        // initView reads in the next instance.
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                        SpUtil.putBoolean(getContext(), "isNight", false);
                    } else {
                        iv_daynight.setImageResource(R.drawable.icon_night);
                        tv_mode.setText("夜间模式");
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                        SpUtil.putBoolean(getContext(), "isNight", true);
                    }
                    //隐藏当前fragment并重建activity
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Hides the tab through the static fragment reference held by MainActivity
                    // before the activity is rebuilt.
                    fragmentTransaction.hide(MainActivity.fragmentPerson);
                    fragmentTransaction.commit();
                    getActivity().recreate();
                }
                break;
            case R.id.ll_cache:
                // Deletes the image and data folders under the base path, then measures the whole
                // base folder, so the shown size also counts any other files still under it.
                CacheUtils.deleteFolderFile(UrlUtils.BasePath + "image/", false);
                CacheUtils.deleteFolderFile(UrlUtils.BasePath + "data/", false);
                long totalSize = CacheUtils.getFolderSize(new File(UrlUtils.BasePath));
                Toast.makeText(getContext(), "缓存清理完成", Toast.LENGTH_SHORT).show();
                tv_cache.setText("缓存" + " " + Formatter.formatFileSize(getContext(), totalSize));
                break;
            case R.id.tv_setting:
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            case R.id.tv_news_center:
            case R.id.tv_push:
            case R.id.tv_shopping:
            case R.id.tv_activity:
                // These four entries only show a toast, whose text depends on whether the user is
                // logged in.
                if (SpUtil.getBoolean(getContext(), "ISLOGIN", false)) {
                    Toast.makeText(getContext(), "请用非测试账号登录", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "登录体验更多功能", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * 开始下载
     */
    private void startDownload() {
        handler.sendEmptyMessage(0);
        // If no channel list has been cached, only the start toast appears and nothing is
        // requested.
        String result = CacheUtils.getImportantCache(Md5Util.encoder("category"));
        if (!TextUtils.isEmpty(result)) {
            Gson gson = new Gson();
            //总频道信息
            final CategoryInfo categoryInfo = gson.fromJson(result, CategoryInfo.class);
            //用户选择过频道
            final ArrayList<CategoryInfo.Category> userCategory;
            if (!TextUtils.isEmpty(CacheUtils.getImportantCache(Md5Util.encoder("userCategory")))) {
                userCategory = gson.fromJson(CacheUtils.getImportantCache(Md5Util.encoder("userCategory")), CategoryInfo.class).getData();//用户选择频道信息
                //在完整频道中移除用户存储的频道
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
            // Posts one request for page 1 per remaining channel. The post is asynchronous, so the
            // loop ends, and message 1 is sent, once the requests are queued rather than when
            // their answers arrive.
            for (int i = 0; i < categoryInfo.getData().size(); i++) {
                final int chanel_id = categoryInfo.getData().get(i).getChanel_id();
                //访问网络获取数据
                RequestParams requestParams = new RequestParams(UrlUtils.CategoryNewsUrl);
                requestParams.addBodyParameter("id", chanel_id + "");
                requestParams.addBodyParameter("page", "1");
                x.http().post(requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            // Uses the same key form as FragmentHot (MD5 of the category URL plus
                            // the channel id), so an offline list can load from this copy.
                            CacheUtils.setCache(Md5Util.encoder(UrlUtils.CategoryNewsUrl + chanel_id), result);
                            CategoryNews categoryNews = gson.fromJson(result, CategoryNews.class);
                            if (categoryNews.getData().size() > 0) {
                                for (int j = 0; j < categoryNews.getData().size(); j++) {
                                    // Only articles whose image type is "1" have their image
                                    // fetched, from the base URL plus the article's image path.
                                    if (categoryNews.getData().get(j).getArticle_image_type().equals("1")) {
                                        ImageUtils.downloadImage(UrlUtils.BaseUrl + categoryNews.getData().get(j).getArticle_image());
                                    }
                                }
                            }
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

                    }
                });
            }
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 定时任务
     */
    class CacheTask implements Runnable {

        /**
         * 启动任务
         */
        public void start() {
            // Clears every pending callback and message on the handler, which includes any earlier
            // run of this task, before scheduling the first run.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this, 10000);
        }

        @Override
        public void run() {

            long totalSize = CacheUtils.getFolderSize(new File(UrlUtils.BasePath));
            tv_cache.setText("缓存" + " " + Formatter.formatFileSize(getContext(), totalSize));
            // Reposts itself, so the label refreshes every 10 seconds until onDestroyView clears
            // the handler.
            handler.postDelayed(this, 10000);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the size task with the view it updates.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 根据登录状态刷新用户信息
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the tab, so a login or logout made on another screen shows up
        // here.
        if (SpUtil.getBoolean(getContext(), "ISLOGIN", false)) {
            iv_usericon.setImageResource(R.drawable.user_photo);
            tv_username.setText(SpUtil.getString(getContext(), "username", ""));
            iv_come.setVisibility(View.VISIBLE);
        } else {
            iv_usericon.setImageResource(R.drawable.icon_user);
            // The prompt for logged-out users includes the app name from resources.
            tv_username.setText("登录" + getResources().getString(R.string.app_name) + "体验更多功能");
            iv_come.setVisibility(View.GONE);
        }
    }
}

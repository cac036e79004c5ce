/*
 * Robolectric tests of the 我的 tab and the screens it opens: login and registration, user info,
 * night mode, cache cleaning, offline download, the no-image switch and the rows that only show a
 * toast. me() starts the main screen on that tab without waiting for the hot list, and open()
 * follows a click into the activity it started, built from the same intent. The tests set up and
 * check state through SpUtil preferences and CacheUtils files. Several tests pause and resume the
 * main screen before checking what another screen changed. Night mode also uses
 * AppCompatDelegate's static default mode, which outlives any one activity.
 */
package cn.cyrenia.findnatural;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyrenia.findnatural.activity.CategoryNewsActivity;
import cn.cyrenia.findnatural.activity.LoginActivity;
import cn.cyrenia.findnatural.activity.MainActivity;
import cn.cyrenia.findnatural.activity.SettingActivity;
import cn.cyrenia.findnatural.activity.UserInfoActivity;
import cn.cyrenia.findnatural.utils.CacheUtils;
import cn.cyrenia.findnatural.utils.Md5Util;
import cn.cyrenia.findnatural.utils.SpUtil;
import cn.cyrenia.findnatural.utils.UrlUtils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonTest extends ServerTest {
    /**
     * The application context that the preference and cache helpers use in each test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Starts the app and opens the 我的 tab. */
    private static ActivityController<MainActivity> me() {
        // Unlike startApp, this does not wait for the hot list's spinner to end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tv_tab_person).performClick();
        // Idling the main looper runs what the tab switch posted, so the tab's views are ready
        // when the test uses them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Clicks a view of the main screen and builds the activity that the click started. */
    private static <T extends android.app.Activity> T open(MainActivity main, int id, Class<T> type) {
        main.findViewById(id).performClick();
        // Each call takes one intent off Robolectric's queue of started activities.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the captured intent gives the new activity the extras the click put in it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loginChecksThePairTogglesThePasswordAndRegistrationAndCountsDown() throws Exception {
        ActivityController<MainActivity> main = me();
        LoginActivity login = open(main.get(), R.id.rl_login, LoginActivity.class);
        EditText username = login.findViewById(R.id.et_username);
        EditText password = login.findViewById(R.id.et_password);
        username.setText("admin");
        // admin with a wrong password must be refused with a toast and an emptied password field.
        password.setText("wrong");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", password.getText().toString());
        // Each click of the eye icon switches between a plain and a password transformation.
        login.findViewById(R.id.iv_pwd).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.iv_pwd).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // tv_change switches the form to registration, which shows the code row and relabels the
        // button.
        login.findViewById(R.id.tv_change).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_check).getVisibility());
        assertEquals("注  册", text(login, R.id.bt_login));
        login.findViewById(R.id.tv_getCode).performClick();
        // Robolectric's main looper runs on a virtual clock, so idleFor advances the countdown
        // without real waiting; after 1 s the button must be disabled and show the seconds left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(login.findViewById(R.id.tv_getCode).isEnabled());
        assertTrue(text(login, R.id.tv_getCode).endsWith("秒后重新获取"));
        // 61 virtual seconds in all must be enough for the countdown to end and restore the
        // button's label and state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(login.findViewById(R.id.tv_getCode).isEnabled());
        assertEquals("获取验证码", text(login, R.id.tv_getCode));
        // A second click returns to the login form.
        login.findViewById(R.id.tv_change).performClick();
        assertEquals(View.GONE, login.findViewById(R.id.rl_check).getVisibility());
        username.setText("admin");
        password.setText("admin");
        // The pair admin and admin is accepted and closes the login screen.
        login.findViewById(R.id.bt_login).performClick();
        assertTrue(login.isFinishing());
        // After a pause and resume, the main screen's header must show the logged-in user and the
        // user photo.
        main.pause().resume();
        assertEquals("admin", text(main.get(), R.id.tv_person_username));
        ImageView photo = main.get().findViewById(R.id.iv_person_usericon);
        assertEquals(R.drawable.user_photo, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loggedInTheHeaderOpensUserInfoWhoseLogOutBringsBackTheLoginPrompt() throws Exception {
        // With these two preferences set, the same rl_login click must open user info instead of
        // the login screen.
        SpUtil.putBoolean(app, "ISLOGIN", true);
        SpUtil.putString(app, "username", "admin");
        ActivityController<MainActivity> main = me();
        UserInfoActivity info = open(main.get(), R.id.rl_login, UserInfoActivity.class);
        assertEquals("admin", text(info, R.id.tv_username));
        // Logging out closes the info screen and must bring back the login prompt in the header.
        info.findViewById(R.id.bt_logout).performClick();
        assertTrue(info.isFinishing());
        main.pause().resume();
        assertEquals("登录发现自然体验更多功能", text(main.get(), R.id.tv_person_username));
    }

    @Test
    public void nightModeIsStoredAppliedAndKeptAfterARestartAndTheOldScreenStops() throws Exception {
        ActivityController<MainActivity> main = me();
        MainActivity old = main.get();
        // Opening the category tab creates its fragment, the second in the manager's list, whose
        // grid row 1 holds the banner as its first child.
        old.findViewById(R.id.tv_tab_category).performClick();
        XRecyclerView grid = old.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.recyclerview);
        runUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        ViewPager banner = (ViewPager) ((ViewGroup) grid.findViewHolderForAdapterPosition(1).itemView).getChildAt(0);
        old.findViewById(R.id.tv_tab_person).performClick();
        assertEquals("夜间模式", text(old, R.id.tv_mode));
        // The banner's page and the size text are recorded so the test can see later whether the
        // old screen still updates them.
        int page = banner.getCurrentItem();
        TextView oldSize = old.findViewById(R.id.tv_cache);
        String size = oldSize.getText().toString();
        // Switching the mode recreates the main screen, and old keeps the previous instance to
        // watch it.
        old.findViewById(R.id.ll_mode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the old screen's banner, size task and no-image receiver end with it
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("IsShowImageReceiver")).size());
        // After 11 virtual seconds, the old banner's page and the old size text must be unchanged,
        // so their repeating work stopped with the old screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(page, banner.getCurrentItem());
        assertEquals(size, oldSize.getText().toString());
        assertTrue(SpUtil.getBoolean(app, "isNight", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The controller now holds the recreated activity, whose configuration carries the night
        // flag and whose label offers 日间模式.
        MainActivity rebuilt = main.get();
        assertEquals(Configuration.UI_MODE_NIGHT_YES, rebuilt.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals("日间模式", text(rebuilt, R.id.tv_mode));
        // Resetting the static mode and running Application.onCreate again shows that the app
        // restores night mode from the stored preference at start.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void cleaningEmptiesImagesAndDataKeepsTheImportantCacheAndTheSizeRefreshes() throws Exception {
        // With the server down no page is downloaded, so only the files made here are in the cache
        // folders.
        server.stop();
        CacheUtils.setCache("page", "plain");
        CacheUtils.setImportantCache("channels", "important");
        new File(UrlUtils.ImagePath).mkdirs();
        new File(UrlUtils.ImagePath, "picture.png").createNewFile();
        MainActivity main = me().get();
        main.findViewById(R.id.ll_cache).performClick();
        assertEquals("缓存清理完成", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(UrlUtils.BasePath + "data/").list().length);
        assertEquals(0, new File(UrlUtils.ImagePath).list().length);
        assertEquals("important", CacheUtils.getImportantCache("channels"));
        // The 9 B left are the nine bytes of "important", the only entry that cleaning keeps.
        assertEquals("缓存 9 B", text(main, R.id.tv_cache));
        CacheUtils.setCache("page", "0123456789");
        // Adding the ten bytes of 0123456789 gives 19 B, and the label must show this within 10
        // virtual seconds without a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("缓存 19 B", text(main, R.id.tv_cache));
    }

    @Test
    public void offlineDownloadCachesEveryShownChannelSoItsListOpensWithoutNetwork() throws Exception {
        server.stop();
        me().get().findViewById(R.id.ll_download).performClick();
        runUntil(() -> ShadowToast.showedToast("开始下载"));
        // One more virtual second passes, and the failed download must not have reported 下载完成.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowToast.showedToast("开始下载"));
        assertFalse(ShadowToast.showedToast("下载完成"));
        server = StartApp.serve();
        MainActivity main = me().get();
        // Waits until the app has cached the channel list as an important entry before the
        // download starts.
        runUntil(() -> !CacheUtils.getImportantCache(Md5Util.encoder("category")).isEmpty());
        // With userCategory naming only channel 62, the test expects the download to cache channel
        // 61's page and pic4, but not channel 62's page.
        CacheUtils.setImportantCache(Md5Util.encoder("userCategory"), "{data:[{chanel_id:62}]}");
        main.findViewById(R.id.ll_download).performClick();
        File picture = new File(UrlUtils.ImagePath + Md5Util.encoder(UrlUtils.BaseUrl + "files/pic4.png") + ".png");
        runUntil(() -> picture.exists() && !CacheUtils.getCache(Md5Util.encoder(UrlUtils.CategoryNewsUrl + 61)).isEmpty());
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        assertTrue(picture.exists());
        assertTrue(CacheUtils.getCache(Md5Util.encoder(UrlUtils.CategoryNewsUrl + 62)).isEmpty());
        server.stop();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline and with no server, the channel screen can take its 2 rows only from what the
        // download cached.
        shadowOf(manager).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, CategoryNewsActivity.class).putExtra("id", 61).putExtra("name", "科技");
        CategoryNewsActivity list = Robolectric.buildActivity(CategoryNewsActivity.class, intent).setup().get();
        runUntil(() -> rows(list) == 2);
        assertEquals(2, rows(list));
    }

    @Test
    public void theNoImageSwitchStoresItsChoiceAndTheHotListFollows() throws Exception {
        MainActivity main = startApp();
        // Waits until the first row shows a downloaded picture, so the later placeholder is a
        // change that the switch caused.
        runUntil(() -> main.findViewById(R.id.item1_pic) != null && showsPicture(main.findViewById(R.id.item1_pic)));
        main.findViewById(R.id.tv_tab_person).performClick();
        SettingActivity settings = open(main, R.id.tv_setting, SettingActivity.class);
        // The switch stores its new value at once, while the main screen stays alive behind the
        // settings screen.
        settings.findViewById(R.id.sw_image).performClick();
        assertFalse(SpUtil.getBoolean(app, "isShowImage", true));
        // Back on the hot tab, the rows must rebuild and show the icon_normal placeholder.
        main.findViewById(R.id.tv_tab_hot).performClick();
        runUntil(() -> main.findViewById(R.id.item1_pic) != null && !showsPicture(main.findViewById(R.id.item1_pic)));
        ImageView placeholder = main.findViewById(R.id.item1_pic);
        assertEquals(R.drawable.icon_normal, shadowOf(placeholder.getDrawable()).getCreatedFromResId());
        // Switching back stores true, and the hot list must show downloaded pictures again.
        settings.findViewById(R.id.sw_image).performClick();
        assertTrue(SpUtil.getBoolean(app, "isShowImage", false));
        runUntil(() -> main.findViewById(R.id.item1_pic) != null && showsPicture(main.findViewById(R.id.item1_pic)));
        assertTrue(showsPicture(main.findViewById(R.id.item1_pic)));
    }

    @Test
    public void theMoreRowsAskToLogInOrForAnotherAccount() throws Exception {
        MainActivity main = me().get();
        // While logged out, this row only shows a toast asking the user to log in.
        main.findViewById(R.id.tv_news_center).performClick();
        assertEquals("登录体验更多功能", ShadowToast.getTextOfLatestToast());
        // The test expects the flag to take effect on the next click, with no restart.
        SpUtil.putBoolean(app, "ISLOGIN", true);
        main.findViewById(R.id.tv_activity).performClick();
        assertEquals("请用非测试账号登录", ShadowToast.getTextOfLatestToast());
    }
}

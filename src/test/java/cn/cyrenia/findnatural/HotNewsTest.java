/*
 * Robolectric tests of the hot list on the main screen and of a channel's list, each run against
 * the NewsServer that ServerTest starts with an emptied cache folder. The tests drive the lists by
 * scrolling, refreshing and clicking, then check rows, toasts, started intents, cached pages and
 * pictures. The failing helper stops the inherited server, waits for the failure toast and puts a
 * new server in the same field, so later steps and the @After stop use the running one. reachEnd
 * and failToLoadMore each leave the list idle, at the end or back at the top, before the next
 * step.
 */
package cn.cyrenia.findnatural;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyrenia.findnatural.activity.CategoryNewsActivity;
import cn.cyrenia.findnatural.activity.MainActivity;
import cn.cyrenia.findnatural.activity.NewsDetailActivity;
import cn.cyrenia.findnatural.utils.CacheUtils;
import cn.cyrenia.findnatural.utils.ImageUtils;
import cn.cyrenia.findnatural.utils.Md5Util;
import cn.cyrenia.findnatural.utils.SpUtil;
import cn.cyrenia.findnatural.utils.UrlUtils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubhost.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HotNewsTest extends ServerTest {

    /**
     * MainActivity and CategoryNewsActivity both hold their list under R.id.recyclerview, so the
     * helpers below serve either screen.
     */
    private static XRecyclerView list(android.app.Activity activity) {
        return activity.findViewById(R.id.recyclerview);
    }

    /** Scrolls to the end of the list as a user would, and waits for what that loads. */
    private static void reachEnd(android.app.Activity activity, BooleanSupplier loaded) throws InterruptedException {
        XRecyclerView list = list(activity);
        // The adapter's last position includes the list's own header and footer views, which
        // rows() leaves out, so this reaches the very bottom, where loading more starts.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Waiting for the scroll to settle as well as for the load keeps a later scroll from
        // starting on a list that is still moving.
        runUntil(() -> loaded.getAsBoolean() && list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void hotTabShowsEveryRowKindAndCachesThePage() throws Exception {
        MainActivity activity = startApp();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_loading).getVisibility());
        RecyclerView.Adapter<?> adapter = list(activity).getAdapter();
        // refresh header, the hot header, then the articles of image types 0, 1, 2, 3
        for (int type = 0; type < 4; type++) {
            // For example, type 2 must sit at position 4, the third article row.
            assertEquals(type, adapter.getItemViewType(2 + type));
        }
        // Position 5 holds the type-3 row from the loop above, and the player view exists only
        // once that row is laid out, hence the wait.
        list(activity).scrollToPosition(5);
        runUntil(() -> activity.findViewById(R.id.videoplayer) != null);
        JCVideoPlayerStandard player = activity.findViewById(R.id.videoplayer);
        // BaseUrl points at the test server, so the video's address comes from the article data it
        // served.
        assertEquals(UrlUtils.BaseUrl + "files/video1.mp4", player.url);
        // showsPicture stays false while the thumbnail holds a resource placeholder, so this waits
        // for the downloaded thumbnail.
        runUntil(() -> showsPicture(player.thumbImageView));
        assertTrue(showsPicture(player.thumbImageView));
        // The first page of channel 122 is cached under the MD5 of its request URL, and the cached
        // text must hold a title from that page.
        assertTrue(CacheUtils.getCache(Md5Util.encoder(UrlUtils.CategoryNewsUrl + 122)).contains("春季候鸟北迁"));
    }

    /** Stops the server, does what fails, waits for the failure's toast and serves again. */
    private void failing(Runnable action) throws Exception {
        server.stop();
        // Clearing earlier toasts keeps one shown before the failure from ending the wait below.
        ShadowToast.reset();
        action.run();
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        // The new server goes into the same field, so the @After step stops it and not the one
        // already stopped.
        server = StartApp.serve();
    }

    /** Scrolls to the end while the server is down, then back to the top. */
    private void failToLoadMore(android.app.Activity activity) throws Exception {
        // The load-more request fires while the server is down and ends in the 加载失败 toast.
        failing(() -> list(activity).smoothScrollToPosition(list(activity).getAdapter().getItemCount() - 1));
        list(activity).scrollToPosition(0);
        // Waiting until the list can no longer scroll up means it is back at the top, so the next
        // reachEnd scrolls the whole list again.
        runUntil(() -> !list(activity).canScrollVertically(-1));
    }

    @Test
    public void loadMoreAppendsPagesUntilAnEmptyOneAndRefreshStartsAgainAlsoAfterAFailure() throws Exception {
        MainActivity activity = startApp();
        failToLoadMore(activity);
        // After the failed attempt, the next load must still bring page 2, the server's items 9 to
        // 16, for 16 rows in all.
        reachEnd(activity, () -> rows(activity) == 16);
        assertEquals(16, rows(activity));
        // Page 3 skips 16 items, and the test expects only 2 more for this channel, so the list
        // stops at 18.
        reachEnd(activity, () -> rows(activity) == 18);
        // Page 4 skips 24 items and comes back empty, which must show the footer text 没有更多了
        // instead of adding rows.
        reachEnd(activity, () -> shown(activity, "没有更多了"));
        assertEquals(18, rows(activity));
        // A refresh while the server is down gives the same failure toast.
        failing(() -> list(activity).refresh());
        list(activity).refresh();
        // A successful refresh starts again from page 1, replacing the 18 rows with the first 8.
        runUntil(() -> rows(activity) == 8);
        assertEquals(8, rows(activity));
    }

    @Test
    public void aFailedOrEmptyFirstAnswerEndsTheSpinner() throws Exception {
        // With the server down before the app starts, the first request fails, and the spinner
        // must still end.
        server.stop();
        assertEquals(View.GONE, startApp().findViewById(R.id.ll_loading).getVisibility());
        // NewsServer's constructor reads exactly these three files, and an empty array in each
        // makes every JSON endpoint answer with an empty data array.
        Path empty = Files.createTempDirectory("empty");
        for (String name : new String[]{"channels.json", "articles.json", "comments.json"}) {
            Files.write(empty.resolve(name), "[]".getBytes());
        }
        // This server also goes into the inherited field, so @After stops it.
        server = StartApp.serve(new NewsServer(empty.toFile()));
        MainActivity activity = startApp();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_loading).getVisibility());
        // An empty first page ends the spinner and leaves no article rows.
        assertEquals(0, rows(activity));
    }

    @Test
    public void offlineTheHotTabShowsTheCacheAndOnlyAsksToConnect() throws Exception {
        // This first start, online, fills the cache with the hot page.
        startApp();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reports no connection while the server keeps running, so the 8
        // rows must come from the cache, and the count must stay 8 after the scroll.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity activity = startApp();
        assertEquals(8, rows(activity));
        list(activity).refresh();
        // The toast is checked with no wait after refresh(), so it must be shown within that call.
        assertEquals("请先连接网络", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        reachEnd(activity, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请先连接网络", ShadowToast.getTextOfLatestToast());
        // Load more also stops at the prompt, and no page is appended.
        assertEquals(8, rows(activity));
    }

    @Test
    public void rowsOpenTheArticleWithItsIdAndTitle() throws Exception {
        MainActivity activity = startApp();
        runUntil(() -> activity.findViewById(R.id.rl_news1) != null);
        // findViewById returns the first matching view in the tree, so each click hits the first
        // laid-out row that uses that layout.
        activity.findViewById(R.id.rl_news3).performClick();
        // getNextStartedActivity hands back started intents one at a time, in order, so the second
        // call below sees the second click.
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), text.getComponent().getClassName());
        // Article 1000 is the one titled 春季候鸟北迁, and the intent must carry both its id and that
        // title.
        assertEquals(1000, text.getIntExtra("id", -1));
        assertEquals("春季候鸟北迁", text.getStringExtra("title"));
        activity.findViewById(R.id.rl_news1).performClick();
        assertEquals(1001, shadowOf(activity).getNextStartedActivity().getIntExtra("id", -1));
    }

    @Test
    public void channelListShowsThatChannelAndBackLeavesFullScreenVideoFirst() throws Exception {
        // The intent carries the extras the channel screen reads: the channel id for its requests
        // and the name for its title bar.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryNewsActivity.class)
                .putExtra("id", 122).putExtra("name", "热点");
        ActivityController<CategoryNewsActivity> controller = Robolectric.buildActivity(CategoryNewsActivity.class, intent).setup();
        CategoryNewsActivity activity = controller.get();
        // setup() does not wait for the network, so the test waits for the first page of 8 rows.
        runUntil(() -> rows(activity) == 8);
        assertEquals("热点", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // Paging here must behave as on the hot tab: a failed load-more, then page 2 for 16 rows.
        failToLoadMore(activity);
        reachEnd(activity, () -> rows(activity) == 16);
        list(activity).scrollToPosition(4);
        runUntil(() -> activity.findViewById(R.id.videoplayer) != null);
        JCVideoPlayerStandard player = activity.findViewById(R.id.videoplayer);
        // Playing the video and going full screen creates the state that back must undo first.
        player.startVideo();
        player.fullscreenButton.performClick();
        Thread.sleep(400);
        // While the video is full screen, back must not close the screen; the title bar's back
        // button does.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noImageModeShowsPlaceholdersAndTheBroadcastRefreshesTheList() throws Exception {
        SpUtil.putBoolean(RuntimeEnvironment.getApplication(), "isShowImage", false);
        MainActivity activity = startApp();
        runUntil(() -> activity.findViewById(R.id.item1_pic) != null);
        ImageView picture = activity.findViewById(R.id.item1_pic);
        assertEquals(R.drawable.icon_normal, shadowOf(picture.getDrawable()).getCreatedFromResId());
        RecyclerView.Adapter<?> before = list(activity).getAdapter();
        activity.sendBroadcast(new Intent("IsShowImageReceiver"));
        runUntil(() -> list(activity).getAdapter() != before);
        assertNotSame(before, list(activity).getAdapter());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void imagesComeFromTheLocalCopyOrAreDownloadedAndSizesFollowTheDensity() throws Exception {
        String url = UrlUtils.BaseUrl + "files/pic2.png";
        // Downloaded pictures are stored under ImagePath, named by the MD5 of their URL plus .png,
        // and the test checks both that file and the shown bitmap.
        File copy = new File(UrlUtils.ImagePath + Md5Util.encoder(url) + ".png");
        ImageView downloaded = new ImageView(RuntimeEnvironment.getApplication());
        ImageUtils.loadImage(downloaded, url);
        runUntil(() -> copy.exists() && showsPicture(downloaded));
        assertTrue(copy.exists() && showsPicture(downloaded));
        // a picture the server does not have shows from its local copy
        String missing = UrlUtils.BaseUrl + "files/gone.png";
        // The server answers 404 for a file it lacks, so this picture can appear only from the
        // file named after that URL's MD5, and copying pic2 there supplies one.
        Files.copy(copy.toPath(), new File(UrlUtils.ImagePath + Md5Util.encoder(missing) + ".png").toPath());
        ImageView local = new ImageView(RuntimeEnvironment.getApplication());
        ImageUtils.loadImage(local, missing);
        runUntil(() -> showsPicture(local));
        assertTrue(showsPicture(local));
        // hdpi gives a density of 1.5: 3 dp times 1.5 is 4.5 px, which the test expects rounded to
        // 5.
        assertEquals(5, ImageUtils.dip2px(3));
        // Going back, 30 px divided by 1.5 is exactly 20 dp.
        assertEquals(20f, ImageUtils.px2dip(30), 0f);
    }
}

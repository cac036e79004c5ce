/*
 * Drives the 分类 tab of the running app against the server field. The tests open the grid, tap
 * cells with real touch events, page the banner by advancing the main looper clock and round-trip
 * through the channel chooser. In the grid, the cells start at adapter position 2 and the banner
 * sits at position 1. Each cell count passed to grid is the number of shown channels plus the
 * chooser cell.
 */
package cn.cyrenia.findnatural;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyrenia.findnatural.activity.CategoryActivity;
import cn.cyrenia.findnatural.activity.CategoryNewsActivity;
import cn.cyrenia.findnatural.activity.MainActivity;
import cn.cyrenia.findnatural.utils.CacheUtils;
import cn.cyrenia.findnatural.utils.Md5Util;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChannelTest extends ServerTest {

    /** Opens the 分类 tab and waits for its grid of cells (channels and the chooser cell). */
    private static XRecyclerView grid(MainActivity activity, int cells) throws InterruptedException {
        activity.findViewById(R.id.tv_tab_category).performClick();
        // Index 1 relies on MainActivity adding FragmentCategory as its second fragment.
        XRecyclerView grid = activity.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.recyclerview);
        // Waits for the item count of cells + 2, the two rows ahead of the cells, and for more
        // than two laid-out children so the cells can be tapped.
        runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == cells + 2 && grid.getChildCount() > 2);
        return grid;
    }

    /** Taps the grid cell at an adapter position, as a finger would. */
    private static void tap(XRecyclerView grid, int position) {
        View cell = grid.findViewHolderForAdapterPosition(position).itemView;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart, 5 px inside the cell, form a tap; idling 400 ms lets the
        // double-tap timeout pass so the tap is confirmed as single.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cell.getLeft() + 5, cell.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, cell.getLeft() + 5, cell.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void gridShowsTheShownChannelsUnderTheBannerAndComesFromTheCacheOfflineOrWhenTheServerFails() throws Exception {
        // Hides channel 62 (财经) before the app starts, so three channels plus the chooser cell
        // make 4 cells.
        CacheUtils.setImportantCache(Md5Util.encoder("userCategory"), "{data:[{chanel_id:62}]}");
        XRecyclerView grid = grid(startApp(), 4);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // With three spans, a banner more than twice a cell's width takes more than two spans of
        // the row.
        assertTrue(grid.findViewHolderForAdapterPosition(1).itemView.getWidth() > 2 * grid.findViewHolderForAdapterPosition(2).itemView.getWidth());
        assertEquals("科技", ((TextView) grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("体育", ((TextView) grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_name)).getText().toString());
        // The channel list is cached under the md5 of "category" with the hidden 财经 included.
        assertTrue(CacheUtils.getImportantCache(Md5Util.encoder("category")).contains("财经"));
        // With the server stopped, the grid must still fill from that cache and show the "缓存加载数据"
        // toast.
        server.stop();
        grid(startApp(), 4);
        assertTrue(ShadowToast.showedToast("缓存加载数据"));
        ShadowToast.reset();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same cache path is expected; after the reset, the latest
        // toast must be that message.
        shadowOf(manager).setActiveNetworkInfo(null);
        grid(startApp(), 4);
        assertEquals("缓存加载数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerPagesEveryFiveSecondsAndItsDotsFollow() throws Exception {
        // With nothing hidden, four channels and the chooser cell make 5.
        XRecyclerView grid = grid(startApp(), 5);
        ViewPager pager = (ViewPager) ((ViewGroup) grid.findViewHolderForAdapterPosition(1).itemView).getChildAt(0);
        LinearLayout dots = (LinearLayout) ((ViewGroup) pager.getParent()).getChildAt(1);
        assertEquals(5, dots.getChildCount());
        // Each 5 s of looper time moves the banner one page, 0 to 1 then 1 to 2; the selected dot
        // follows page 2 and dot 1 returns to normal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.indicator_selected, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.indicator_normal, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappingAChannelOpensItsList() throws Exception {
        MainActivity activity = startApp();
        // Position 3 is the second channel cell, 财经 with id 62, when nothing is hidden.
        tap(grid(activity, 5), 3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryNewsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(62, intent.getIntExtra("id", -1));
        assertEquals("财经", intent.getStringExtra("name"));
    }

    @Test
    public void theChooserHidesAndShowsChannelsAndTheGridReloadsWithoutTheHiddenOnes() throws Exception {
        MainActivity activity = startApp();
        XRecyclerView grid = grid(activity, 5);
        // Position 6 is the last cell, the chooser, after channel cells at positions 2 to 5.
        tap(grid, 6);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        CategoryActivity chooser = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        ListView channels = chooser.findViewById(R.id.lv_category);
        runUntil(() -> channels.getChildCount() == 4);
        ImageView tick = channels.getChildAt(1).findViewById(R.id.iv_check);
        assertEquals(R.drawable.icon_true, shadowOf(tick.getDrawable()).getCreatedFromResId());
        // Row 1 is 财经. The first tap hides it, showing icon_false and putting 财经 in the important
        // cache; the second shows it again; the third hides it before leaving.
        tick.performClick();
        assertEquals(R.drawable.icon_false, shadowOf(tick.getDrawable()).getCreatedFromResId());
        assertTrue(CacheUtils.getImportantCache(Md5Util.encoder("userCategory")).contains("财经"));
        tick.performClick();
        assertFalse(CacheUtils.getImportantCache(Md5Util.encoder("userCategory")).contains("财经"));
        tick.performClick();
        // Back finishes the chooser with result code 2.
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
        assertEquals(2, shadowOf(chooser).getResultCode());
        // The chooser's result is handed to MainActivity here, after which the grid reloads
        // without 财经: three channels plus the chooser cell, plus two rows, make 6 items.
        shadowOf(activity).receiveResult(intent, 2, shadowOf(chooser).getResultIntent());
        runUntil(() -> grid.getAdapter().getItemCount() == 6);
        assertEquals(6, grid.getAdapter().getItemCount());
    }
}

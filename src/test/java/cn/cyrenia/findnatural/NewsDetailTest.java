/*
 * Robolectric tests of the article screen and the picture viewer, run against the test server.
 * open builds NewsDetailActivity the way a list row starts it, with an article id and a fixed
 * title. The tests then wait on the loading dialog, the picture container and the comment list.
 * The viewer test builds ImageDetailActivity from the intent the detail screen started and reads
 * its private position field after each swipe.
 */
package cn.cyrenia.findnatural;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyrenia.findnatural.activity.ImageDetailActivity;
import cn.cyrenia.findnatural.activity.NewsDetailActivity;
import cn.cyrenia.findnatural.utils.UrlUtils;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsDetailTest extends ServerTest {

    private static NewsDetailActivity open(int id) {
        // The fixed title 标题 lets the tests tell the title bar, which shows this extra, from the
        // article's own title fetched from the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("id", id).putExtra("title", "标题");
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
    }

    private static String text(NewsDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theArticleShowsItsTextAndPicturesAndTheLoadingEndsEvenOnFailure() throws Exception {
        NewsDetailActivity activity = open(1002);
        // ShadowDialog keeps the latest dialog that was shown
        Dialog loading = ShadowDialog.getLatestDialog();
        // Waiting on this captured instance checks that the end of the load dismisses the dialog.
        runUntil(() -> !loading.isShowing());
        assertFalse(loading.isShowing());
        assertEquals("标题", text(activity, R.id.tv_title));
        assertEquals("山区梯田迎来插秧季", text(activity, R.id.tv_news_title));
        assertEquals("山野通讯", text(activity, R.id.tv_news_from));
        assertEquals("2026-12-15", text(activity, R.id.tv_news_time));
        assertTrue(text(activity, R.id.tv_news_content).startsWith("山区梯田迎来插秧季。"));
        // Article 1002 has three pictures, and each becomes one child of ll_pics.
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.ll_pics)).getChildCount());
        server.stop();
        // With the server down the request fails, and the new screen's dialog must still be
        // dismissed.
        open(1002);
        Dialog failing = ShadowDialog.getLatestDialog();
        // A different dialog makes sure the wait below watches the second screen's dialog and not
        // the first one.
        assertNotSame(loading, failing);
        runUntil(() -> !failing.isShowing());
        assertFalse(failing.isShowing());
    }

    @Test
    @Config(qualifiers = "h640dp")
    public void everyCommentShowsBelowAShortArticleAndNoneForAnArticleWithoutComments() throws Exception {
        // on a 640dp-high screen the text and one picture leave room for about one row under them
        NewsDetailActivity activity = open(1001);
        ViewGroup pictures = activity.findViewById(R.id.ll_pics);
        RecyclerView comments = activity.findViewById(R.id.rv_comment);
        runUntil(() -> pictures.getChildCount() == 1 && comments.getAdapter() != null);
        // Advancing the main looper by 100 ms lets the comment list lay out its rows after the
        // adapter is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // RecyclerView counts only laid-out children, so 5 means every comment the test expects
        // for article 1001 fit under the short text.
        assertEquals(5, comments.getChildCount());
        TextView user = comments.getChildAt(0).findViewById(R.id.comment_user);
        assertEquals("山风", user.getText().toString());
        assertEquals("2026-12-16 08:30", ((TextView) comments.getChildAt(0).findViewById(R.id.comment_time)).getText().toString());
        assertEquals("带孩子去过，很喜欢。", ((TextView) comments.getChildAt(4).findViewById(R.id.comment_content)).getText().toString());
        int icon = shadowOf(((ImageView) comments.getChildAt(2).findViewById(R.id.comment_icon)).getDrawable()).getCreatedFromResId();
        // The avatar may be any of four drawables, so the test accepts each of them rather than a
        // fixed one.
        assertTrue(Arrays.asList(R.drawable.usericon1, R.drawable.usericon2, R.drawable.usericon3, R.drawable.usericon4).contains(icon));
        RecyclerView none = open(1003).findViewById(R.id.rv_comment);
        runUntil(() -> none.getAdapter() != null);
        // An article without comments still gets an adapter, with zero items.
        assertEquals(0, none.getAdapter().getItemCount());
    }

    /**
     * A press at fromX and a release at toX 100 ms later at the same height, with no move events
     * between them; equal x values make a tap.
     */
    private static void swipe(ImageDetailActivity viewer, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void aTappedPictureOpensInTheViewerWhichSwipesBetweenThePicturesAndClosesOnATap() throws Exception {
        NewsDetailActivity activity = open(1002);
        ViewGroup pictures = activity.findViewById(R.id.ll_pics);
        runUntil(() -> pictures.getChildCount() == 3);
        pictures.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UrlUtils.BaseUrl + "files/pic2.png", intent.getStringExtra("imageUrl"));
        assertEquals(3, intent.getStringArrayListExtra("imageList").size());
        ImageDetailActivity viewer = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        // Tapping the second picture, child 1, opens the viewer at index 1.
        assertEquals(1, (int) ReflectionHelpers.getField(viewer, "position"));
        swipe(viewer, 300, 100);
        swipe(viewer, 300, 100);
        // The first swipe to the left goes from 1 to 2, and the second, at the last picture,
        // leaves it at 2.
        assertEquals(2, (int) ReflectionHelpers.getField(viewer, "position"));
        swipe(viewer, 100, 300);
        swipe(viewer, 100, 300);
        swipe(viewer, 100, 300);
        // Three swipes to the right go from 2 to 1 to 0, then stay at 0, the first picture.
        assertEquals(0, (int) ReflectionHelpers.getField(viewer, "position"));
        assertFalse(viewer.isFinishing());
        swipe(viewer, 200, 200);
        // A release at the press position counts as a tap and closes the viewer.
        assertTrue(viewer.isFinishing());
    }
}

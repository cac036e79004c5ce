/*
 * Starts the app against the test server and checks that the first answer fills one page,
 * NewsServer.PAGE_SIZE rows, and that item3_title shows the article title 春季候鸟北迁.
 */
package cn.cyrenia.findnatural;

import android.widget.TextView;

import cn.cyrenia.findnatural.activity.MainActivity;

import org.junit.Test;

import stubhost.NewsServer;

import static org.junit.Assert.assertEquals;

public class StartTest extends ServerTest {

    @Test
    public void startShowsTheHotListFromTheServer() throws Exception {
        MainActivity activity = startApp();
        assertEquals(NewsServer.PAGE_SIZE, rows(activity));
        runUntil(() -> activity.findViewById(R.id.item3_title) != null);
        assertEquals("春季候鸟北迁", ((TextView) activity.findViewById(R.id.item3_title)).getText().toString());
    }
}

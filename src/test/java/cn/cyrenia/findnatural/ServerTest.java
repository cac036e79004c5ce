package cn.cyrenia.findnatural;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import cn.cyrenia.findnatural.activity.MainActivity;
import cn.cyrenia.findnatural.utils.CacheUtils;
import cn.cyrenia.findnatural.utils.UrlUtils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubhost.NewsServer;

import static org.robolectric.Shadows.shadowOf;

/** Each test runs against its own stub news server, with the app's URLs pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected NewsServer server;

    @Before
    public void serve() throws Exception {
        // UrlUtils.BasePath keeps the folder of the first test, so each test starts it empty
        CacheUtils.deleteFolderFile(UrlUtils.BasePath, false);
        server = StartApp.serve();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void runUntil(BooleanSupplier done) throws InterruptedException {
        StartApp.runUntil(done);
    }

    /** Launches the app as the launcher does and waits for the hot list's first answer. */
    protected static MainActivity startApp() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View loading = activity.findViewById(R.id.ll_loading);
        runUntil(() -> loading.getVisibility() == View.GONE);
        return activity;
    }

    /** Whether a TextView on the activity's screen shows text. */
    protected static boolean shown(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.stream().anyMatch(View::isShown);
    }

    /** Whether the view shows a downloaded picture, not a placeholder from the app's resources. */
    protected static boolean showsPicture(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() == -1;
    }

    /** The app's rows in the activity's XRecyclerView, without the list's own header and footer views. */
    protected static int rows(Activity activity) {
        RecyclerView.Adapter<?> adapter = ((XRecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter();
        int rows = 0;
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            rows += adapter.getItemViewType(i) >= 0 ? 1 : 0;
        }
        return rows;
    }
}

package cn.cyrenia.findnatural;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyrenia.findnatural.activity.MainActivity;
import cn.cyrenia.findnatural.utils.UrlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubhost.NewsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the host here. This does the host's part and no more: it starts the
 * stub news server, points the app's URLs at it, launches MainActivity, lets the first answers
 * arrive, prints what the screen shows and saves it as target/start.png.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Starts the stub news server and points every URL field of UrlUtils at it. */
    public static NewsServer serve() throws IOException {
        return serve(new NewsServer());
    }

    /** Points every URL field of UrlUtils at the server. */
    public static NewsServer serve(NewsServer server) {
        String old = UrlUtils.BaseUrl;
        UrlUtils.BaseUrl = server.baseUrl();
        UrlUtils.CategoryUrl = UrlUtils.CategoryUrl.replace(old, UrlUtils.BaseUrl);
        UrlUtils.CategoryNewsUrl = UrlUtils.CategoryNewsUrl.replace(old, UrlUtils.BaseUrl);
        UrlUtils.NewsDetailUrl = UrlUtils.NewsDetailUrl.replace(old, UrlUtils.BaseUrl);
        UrlUtils.CommentlUrl = UrlUtils.CommentlUrl.replace(old, UrlUtils.BaseUrl);
        return server;
    }

    /** Runs the main looper, as the device would, until done is true or ten seconds have passed. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
    }

    @Test
    public void start() throws Exception {
        NewsServer server = serve();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View loading = activity.findViewById(R.id.ll_loading);
        runUntil(() -> loading.getVisibility() == View.GONE);
        runUntil(() -> false);
        View screen = activity.getWindow().getDecorView();
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start.png");
        server.stop();
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

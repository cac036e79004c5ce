/*
 * Stand-in for the GIF decoder of android-gif-drawable, whose native library is built for Android
 * only and cannot load on the JVM that hosts the app here. Registered in robolectric.properties,
 * it answers that a resource or URI is no GIF, so a GifImageView shows it as a plain ImageView
 * does; every picture this app ships and serves is a PNG.
 */
package stubhost;

import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "pl.droidsonroids.gif.GifViewUtils")
public class ShadowGifViewUtils {

    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }

    @Implementation
    protected static boolean setGifImageUri(ImageView imageView, Uri uri) {
        return false;
    }
}

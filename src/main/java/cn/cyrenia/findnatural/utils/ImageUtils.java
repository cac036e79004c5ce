/*
 * Downloads remote pictures into a local cache folder and binds them to ImageView widgets; it also
 * converts between dp and px and fetches a Bitmap over a plain HTTP connection. loadImage and
 * downloadImage agree on one cache name: ImagePath, then the MD5 of the url from Md5Util, then the
 * url's last four characters. A cached file is shown directly. Otherwise a worker thread starts
 * the download and meanwhile shows the picture from the network, so a later call for the same url
 * finds the file.
 */
package cn.cyrenia.findnatural.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import cn.cyrenia.findnatural.R;
import cn.cyrenia.findnatural.global.ITNewsApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 图片加载工具类
 * 
 *
 */
public class ImageUtils {
	
	/**
	 * 下载图片
	 * 
	 * @param url
	 */
	public static void downloadImage(final String url) {
		
		// The saved name keeps the url's last four characters as its extension, so a url ending in
		// "photo.jpg" is saved as its MD5 followed by ".jpg". A url shorter than four characters
		// makes substring throw.
		RequestParams requestParams = new RequestParams(url);
		//自定义保存路径，Environment.getExternalStorageDirectory()：SD卡的根目录
		requestParams.setSaveFilePath(UrlUtils.ImagePath+Md5Util.encoder(url)+url.substring(url.length()-4, url.length()));
		
		// get runs asynchronously and returns at once. The callbacks are empty, so the caller
		// never learns whether the save worked.
		x.http().get(requestParams, new Callback.CommonCallback<File>() {
			@Override                      
			public void onSuccess(File result) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * 图片加载方法
	 * 
	 */
	public static void loadImage(final ImageView imageView, final String url) {

		// 图片的配置项
		ImageOptions imageOptions = new ImageOptions.Builder()
				.setLoadingDrawableId(R.drawable.icon_normal) // 设置正在加载的默认图片
				.setFailureDrawableId(R.drawable.pic_error) // 设置加载失败的默认图片
				.build();

		// 判断文件是否存在，如果存在，就加载本地图片显示，否则重新下载
		File file = new File(UrlUtils.ImagePath+Md5Util.encoder(url)+url.substring(url.length()-4, url.length()));
		if (file.exists()) {
			// Only a url ending exactly in lowercase ".gif" takes the GifDrawable path; ".GIF" and
			// other endings go through x.image().
			if(url.substring(url.length()-4, url.length()).equals(".gif")) {
				try {
					GifDrawable gifFromFile = new GifDrawable(UrlUtils.ImagePath+Md5Util.encoder(url)+".gif");
					imageView.setImageDrawable(gifFromFile);
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				
				x.image().bind(imageView, UrlUtils.ImagePath+Md5Util.encoder(url)+url.substring(url.length()-4, url.length()), imageOptions);
			}
		} else {
			// A separate thread is needed because getSync below blocks until the whole GIF has
			// been read.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 本地不存在就联网下载
					downloadImage(url);
					//加载图片显示
					if(url.substring(url.length()-4, url.length()).equals(".gif")) {
						try {
							// The download above is still running, so the GIF is read from its url, and
							// it is set on the main thread.
							final GifDrawable gifFromUrl = new GifDrawable(x.http().getSync(new RequestParams(url), byte[].class));
							x.task().post(new Runnable() {
								@Override
								public void run() {
									imageView.setImageDrawable(gifFromUrl);
								}
							});
						} catch (Throwable e) {
							e.printStackTrace();
						}
					} else {
						
						// The download above is still running, so the picture is shown from its url.
						x.image().bind(imageView, url, imageOptions);
					}
				}
			}).start();
		}
	}
	
	/** 
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */  
    public static int dip2px(float dip) {  
    	// density is the screen's dp-to-px factor, and adding 0.5 before the int cast rounds the
    	// result. At density 1.5, 3 dp gives 4.5 + 0.5 = 5, and 10 dp gives 15.5, which is cast to
    	// 15.
    	float scale = ITNewsApplication.getContext().getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);  
    }  
  
    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
     */  
    public static float px2dip(int px) {  
    	float scale = ITNewsApplication.getContext().getResources().getDisplayMetrics().density;
        // There is no rounding here, so at density 2, 30 px returns 15.0 and 25 px returns 12.5.
        return px / scale;  
    }
    
    
    
    /** 
     * 获取网络图片
     * 
     * @param imageUrl
     * @return
     */  
    public static Bitmap getBitmap(String imageUrl) {  
    	// Returns null when the url is malformed, when connecting or reading fails, or when
    	// BitmapFactory cannot decode the stream.
    	URL fileUrl = null;  
        Bitmap bitmap = null; 
        
        try {  
            fileUrl = new URL(imageUrl);  
        } catch (MalformedURLException e) {  
            e.printStackTrace();  
        }
        
        // 地址无效时直接返回
        if (fileUrl == null) {
            return bitmap;
        }
        
        try {  
            // This is blocking network I/O, so Android requires it to run off the main thread.
            HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();  
            conn.setDoInput(true);  
            conn.connect();  
            InputStream is = conn.getInputStream();  
            bitmap = BitmapFactory.decodeStream(is);  
            is.close();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
          
        return bitmap; 
    }
}

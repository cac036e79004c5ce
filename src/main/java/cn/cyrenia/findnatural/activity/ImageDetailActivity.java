/*
 * Shows one image full screen from an Intent URL, steps through the Intent's image list on
 * horizontal swipes, and closes on a tap. onCreate finds the image's index in the list, and
 * onTouchEvent moves that index within bounds and rebinds the ImageView.
 */
package cn.cyrenia.findnatural.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.cyrenia.findnatural.R;

import java.util.ArrayList;

import org.xutils.x;

public class ImageDetailActivity extends AppCompatActivity {

    private ImageView iv_detail;
    private String imageUrl;
    private ArrayList<String> imageList;
    /**
     * Touch x positions at finger down and finger up; their difference decides the gesture.
     */
    float x1 = 0, x2 = 0;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagedetail);
        iv_detail = (ImageView) findViewById(R.id.iv_detail);
        Intent intent = getIntent();
        imageUrl = intent.getStringExtra("imageUrl");
        imageList = intent.getStringArrayListExtra("imageList");
        //拿到当前图片所在的集合的索引位置
        for (int i=0;i<imageList.size();i++){
            // If the URL occurs more than once the last match wins; if it is absent, position
            // stays 0.
            if (imageUrl.equals(imageList.get(i))){
                position = i;
            }
        }

        x.image().bind(iv_detail, imageUrl);
    }

    //左右滑动事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //手指碰到屏幕
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x1 = event.getX();
        }

        //手指抬起
        if (event.getAction() == MotionEvent.ACTION_UP) {
            x2 = event.getX();
            //左滑，显示下一张
            if (x1 - x2 > 50) {
                if (position<imageList.size()-1){
                    position = position+1;
                    x.image().bind(iv_detail,imageList.get(position));
                }
            }
            //右滑，显示上一张
            else if(x2 - x1 > 50){
                if (position>0){
                    position = position-1;
                    x.image().bind(iv_detail,imageList.get(position));
                }
            }
            //单击则关闭
            else{
                // Any release that moved 50 pixels or less in either direction counts as a tap and
                // closes the screen.
                finish();
            }
        }

        return super.onTouchEvent(event);
    }



    /**
     * Take care of popping the fragment back stack or finishing the activity
     * as appropriate.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}

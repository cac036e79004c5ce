/*
 * Shows the stored "username", or an empty name when none is stored. Logout sets "ISLOGIN" to
 * false and closes the screen; the username itself stays stored.
 */
package cn.cyrenia.findnatural.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import cn.cyrenia.findnatural.R;
import cn.cyrenia.findnatural.utils.SpUtil;

/**
 * 用户信息：显示用户名，退出登录
 */
public class UserInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        ((TextView) findViewById(R.id.tv_username)).setText(SpUtil.getString(getApplicationContext(), "username", ""));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bt_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() writes to disk in the background, but the in-memory preferences already
                // read false by the time finish() returns to the previous screen.
                SpUtil.putBoolean(getApplicationContext(), "ISLOGIN", false);
                finish();
            }
        });
    }
}

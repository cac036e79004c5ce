/*
 * The screen's one switch is the inverse of the stored "isShowImage" flag: checked means images
 * off. It starts from the stored flag, which defaults to true, so the switch starts unchecked.
 * Each change writes the inverted value and broadcasts the "IsShowImageReceiver" action.
 */
package cn.cyrenia.findnatural.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import cn.cyrenia.findnatural.R;
import cn.cyrenia.findnatural.utils.SpUtil;

/**
 * 设置：无图模式
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Switch sw_image = (Switch) findViewById(R.id.sw_image);
        // setChecked runs before the listener is attached, so filling in the stored state neither
        // writes it back nor broadcasts.
        sw_image.setChecked(!SpUtil.getBoolean(getApplicationContext(), "isShowImage", true));
        sw_image.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SpUtil.putBoolean(getApplicationContext(), "isShowImage", !isChecked);
                // 通知热点页面刷新
                sendBroadcast(new Intent("IsShowImageReceiver"));
            }
        });
    }
}

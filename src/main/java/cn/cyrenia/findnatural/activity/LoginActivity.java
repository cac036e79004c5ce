/*
 * Login screen that can switch to a registration layout, toggle password visibility and run a
 * 60-second countdown on the get-code button. Both fields are prefilled from SpUtil. The login
 * button accepts only the username and password "admin", stores both plus an ISLOGIN flag, then
 * closes, and it runs the same check in either mode. The timer is built before tv_getCode is
 * looked up; this works because its callbacks fire only after a click starts it, and onDestroy
 * cancels it.
 */
package cn.cyrenia.findnatural.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cyrenia.findnatural.R;
import cn.cyrenia.findnatural.utils.SpUtil;

public class LoginActivity extends AppCompatActivity {

    private ImageView iv_finish;
    private ImageView iv_pwd;
    /**
     * True while the password shows as plain text; each tap on iv_pwd flips it, and showRightPwd
     * applies the matching icon and transformation.
     */
    private boolean isShowPwd = false;
    private RelativeLayout rl_check;
    private Button bt_login;
    private TextView tv_welcome;
    private TextView tv_change;
    /**
     * True in login mode and false in registration mode; each tap on tv_change flips it.
     */
    private boolean isLogin = true;
    private EditText et_password;
    private EditText et_username;
    private CountDownTimer timer;
    private TextView tv_getCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        et_username.setText(SpUtil.getString(getApplicationContext(),"username",""));
        et_password.setText(SpUtil.getString(getApplicationContext(),"password",""));

        iv_finish = (ImageView) findViewById(R.id.iv_finish);
        iv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_pwd = (ImageView) findViewById(R.id.iv_pwd);
        iv_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowPwd = !isShowPwd;
                showRightPwd();
            }
        });
        rl_check = (RelativeLayout) findViewById(R.id.rl_check);
        bt_login = (Button) findViewById(R.id.bt_login);
        tv_welcome = (TextView) findViewById(R.id.tv_welcome);
        tv_change = (TextView) findViewById(R.id.tv_change);
        tv_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching modes clears both fields and swaps the hint, button text, headline and
                // link text; the verification row is visible only in registration mode.
                if (isLogin){
                    rl_check.setVisibility(View.VISIBLE);
                    et_password.setText("");
                    et_username.setText("");
                    et_username.setHint("请输入手机号");
                    bt_login.setText("注  册");
                    tv_welcome.setText("注册"+getResources().getString(R.string.app_name)+"账号");
                    tv_change.setText("已有账号，直接登录");
                    isLogin = isLogin?false:true;
                }else{
                    rl_check.setVisibility(View.GONE);
                    et_password.setText("");
                    et_username.setText("");
                    et_username.setHint("手机号/用户名");
                    bt_login.setText("登  录");
                    tv_welcome.setText("欢迎登录"+getResources().getString(R.string.app_name));
                    tv_change.setText("注册");
                    isLogin = isLogin?false:true;
                }
            }
        });

        // Counts down 60000 ms with a tick every 1000 ms; for example a tick with 59000 ms left
        // shows "59秒后重新获取", and the button stays disabled until onFinish.
        timer = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_getCode.setEnabled(false);
                tv_getCode.setTextColor(getResources().getColor(R.color.colorGray));
                tv_getCode.setText(millisUntilFinished/1000+"秒后重新获取");
            }

            @Override
            public void onFinish() {
                tv_getCode.setEnabled(true);
                tv_getCode.setTextColor(getResources().getColor(R.color.colorMainOn));
                tv_getCode.setText("获取验证码");
            }
        };

        tv_getCode = (TextView) findViewById(R.id.tv_getCode);
        tv_getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first onTick disables tv_getCode, so further taps have no effect until
                // onFinish enables it again.
                timer.start();
            }
        });

        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so leading or trailing spaces do not affect the match.
                String username = et_username.getText().toString().trim();
                String password = et_password.getText().toString().trim();

                if (username.equals("admin") && password.equals("admin")){
                    SpUtil.putString(getApplicationContext(),"username",username);
                    SpUtil.putString(getApplicationContext(),"password",password);
                    SpUtil.putBoolean(getApplicationContext(),"ISLOGIN",true);
                    finish();
                }else{
                    // On a mismatch only the password is cleared, so the user can retype it under
                    // the same username.
                    et_password.setText("");
                    Toast.makeText(LoginActivity.this,"用户名或密码错误",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //显示和隐藏明文密码
    private void showRightPwd() {
        if (isShowPwd){
            iv_pwd.setImageResource(R.drawable.pwd_show);
            // HideReturnsTransformationMethod shows the characters as typed, while
            // PasswordTransformationMethod masks them.
            et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else{
            iv_pwd.setImageResource(R.drawable.pwd_hide);
            et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would otherwise keep updating tv_getCode after the activity
        // is destroyed.
        timer.cancel();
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

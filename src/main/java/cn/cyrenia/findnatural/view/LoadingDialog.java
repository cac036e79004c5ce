/*
 * Wraps an Android Dialog that shows an animated image and a fixed message. The first showDialog
 * call builds the dialog, inflates the layout, loads the animation and keeps them in fields. Later
 * calls reuse them, only restarting the animation and showing the dialog again. dismiss stops the
 * animation and hides the dialog.
 */
package cn.cyrenia.findnatural.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyrenia.findnatural.R;

/**
 * 自定义加载进度对话框
 * 
 *
 */
public class LoadingDialog
{
	private Dialog loadingDialog;
	private ImageView iv_loading;
	private Animation animation;
	private String msg;
	private Context context;
	
	public LoadingDialog(Context context, String msg)
	{
		this.context = context;
		this.msg = msg;
	}
	
	public void showDialog()
	{
		if (loadingDialog == null)
		{
			loadingDialog = new Dialog(context, R.style.LoadingDialog);
			View v = View.inflate(context, R.layout.loading_dialog,null);
			
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
			iv_loading = (ImageView) v.findViewById(R.id.iv_loading);
			TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
			
			//加载动画
			animation = AnimationUtils.loadAnimation(context, R.anim.load_animation);
			
			loadingDialog.setCancelable(false); // 不可以用“返回键”取消
			// The back key is also disabled, so dismiss is the only way to close the dialog.
			loadingDialog.setCanceledOnTouchOutside(false);
			
			// 设置布局
			loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.MATCH_PARENT));
			
			// 设置动画
			iv_loading.startAnimation(animation);
			
			//设置文本
			tv_title.setText(msg);
			
			// 显示
			loadingDialog.show();
		}
		else
		{
			// dismiss clears the animation, so it has to be started again on every reshow.
			iv_loading.startAnimation(animation);
			loadingDialog.show();
		}
	}
	
	/**
	 * Call this only after showDialog, because iv_loading and loadingDialog stay null until then.
	 */
	public void dismiss()
	{
		// 关闭动画资源
		iv_loading.clearAnimation();
		loadingDialog.dismiss();
	}
	
}

/*
 * Static helpers that build app-wide UI pieces: a toast with a custom layout, system and custom
 * progress dialogs, a load-failure dialog that reacts to taps, intents that open the image and
 * album pager screens, and a drop-down list that writes the chosen option into a TextView. No
 * method keeps state between calls. Each dialog builder returns a dialog that is not yet shown, so
 * the caller decides when to show and dismiss it.
 */
package com.renvelor.aiyo.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.bean.Album;
import com.renvelor.aiyo.ui.activity.AlbumPagerActivity;
import com.renvelor.aiyo.ui.activity.ImagePagerActivity;
import com.renvelor.aiyo.widget.CustomLoadingFailureDialog;
import com.renvelor.aiyo.widget.CustomProgressDialog;

import java.util.ArrayList;

/** 
 * 更新UI的工具
 * 此类的所有方法尽量做到单用途，即一个方法只做一件事情
 * 如果要创建很多类型的对话框，尽量在外面封装一下create,show等方法
 */
public class UIHelper {
	/**
	 * 创建使用默认布局的Toast
	 */
	public static void makeDefaultToast(Context context, String text,boolean isCenter){
		// The text goes into the toast_text view of default_toast, and that inflated layout
		// becomes the toast's whole view.
		View view = LayoutInflater.from(context).inflate(R.layout.default_toast, null);
		TextView textView = (TextView) view.findViewById(R.id.toast_text);
		textView.setText(text);

		Toast toast = new Toast(context);
		// Without isCenter the toast keeps the platform's default position.
		if(isCenter)
			toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}
	
	/**
	 * 创建进度提示框
	 */
	public static ProgressDialog createProgressDialog(Context mContext,
			String title, boolean isIndeterminate) {
		ProgressDialog dialog = new ProgressDialog(mContext);
		// Indeterminate mode uses a spinner. Determinate mode uses a horizontal bar, which the
		// caller has to advance with setProgress.
		if (isIndeterminate) {
			dialog.setIndeterminate(true);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		} else {
			dialog.setIndeterminate(false);
			// set the progress style
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
		// The back key cancels the dialog but a touch outside does not, so it closes only on back,
		// cancel or dismiss.
		dialog.setCancelable(true);
		dialog.setInverseBackgroundForced(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(title);
		return dialog;
	}
	
	/**
	 * 创建带标题和内容的进度提示框
	 */
	public static ProgressDialog createProgressDialog(Context context, String title, String message, boolean isCancleByTouch){
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setInverseBackgroundForced(false);
		// Unlike the other overload, this one is always indeterminate and lets the caller choose
		// whether an outside touch cancels it.
		dialog.setCanceledOnTouchOutside(isCancleByTouch);
		dialog.setTitle(title);
		dialog.setMessage(message);
		return dialog;
	}

	/**
	 * 创建自定义的进度提示框
	 */
	public static CustomProgressDialog createCustomProgressDialog(Context context){
		return CustomProgressDialog.createDialog(context);
	}

	/**
	 * 创建加载失败的对话框，点击后回调clickListener
	 */
	public static CustomLoadingFailureDialog createCustomLoadingFailureDialog(Context context, View.OnClickListener clickListener){
		CustomLoadingFailureDialog dialog = CustomLoadingFailureDialog.createDialog(context);
		// The back key cannot close this dialog. The listener on the decor view makes a tap
		// anywhere in the dialog window call clickListener, and the dialog stays up until code
		// dismisses it.
		dialog.setCancelable(false);
		dialog.getWindow().getDecorView().setOnClickListener(clickListener);
		return dialog;
	}
	
	/**
	 * 跳转到图片浏览界面
	 */
	public static void skipImagePagerActivity(Context context, int position, ArrayList<String> mimgUrls){
		Intent intent = new Intent(context, ImagePagerActivity.class);
		// The URL list and start index travel under the keys middle_images and image_position, and
		// the receiving screen has to read them under the same keys.
		intent.putExtra("middle_images", mimgUrls);
		intent.putExtra("image_position", position);
		context.startActivity(intent);
	}
	
	/**
	 * 跳转到大图浏览界面
	 * @param context
	 * @param position
	 * @param albums 双击放大浏览的图片
	 */
	public static void skipAlbumPagerActivity(Context context, int position, ArrayList<Album> albums, String title,boolean isMine){
		Intent intent = new Intent(context, AlbumPagerActivity.class);
		// Uses the same two keys as the image pager and adds isMine and title.
		intent.putExtra("middle_images", albums);
		intent.putExtra("image_position", position);
		intent.putExtra("isMine",isMine);
		intent.putExtra("title",title);
		context.startActivity(intent);
	}
	
	/**
	 * 显示popupWindow，透明背景，点击外面消失
	 * @param context
	 * @param datas 选项内容
	 * @param tv 要改变内容的控件
	 * @param view popupWindow显示的位置
	 */
	public static void showDefaultPopupWindow(Context context,String[] datas,final TextView tv, View view){
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = mLayoutInflater.inflate(R.layout.popup_window, null);
		// The last argument makes the popup focusable, so it takes touches and the back key while
		// it is open.
		final PopupWindow mPopupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT , true);
		// A fully transparent background drawable. On older Android versions, touches outside the
		// popup only dismiss it when a background is set.
		ColorDrawable dw = new ColorDrawable(0x0000); // 设置背景
		mPopupWindow.setBackgroundDrawable(dw); 
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true); // 设置可以触摸弹出框以外的区域
		ListView lv = (ListView) popupView.findViewById(R.id.popwindow_lv);
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.popup_window_item, datas);
		lv.setAdapter(arrayAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Copies the chosen option, datas[position], into tv and then closes the popup.
				tv.setText(arrayAdapter.getItem(position));
				mPopupWindow.dismiss();
			}
		});
		// Shown below the anchor view, lined up with its left edge.
		mPopupWindow.showAsDropDown(view);
	}
}

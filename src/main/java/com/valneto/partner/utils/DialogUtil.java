/*
 * Static helpers that show alert, confirmation and loading dialogs and a sliding popup message.
 * The message and confirmation dialogs share one static slot, so showing any of them first
 * dismisses the one still on screen. The loading dialog has its own slot, which showLoadingDialog,
 * isDialogShowing and dismissLoadingDialog manage. Every show method skips an Activity that is
 * already finishing.
 */
package com.valneto.partner.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneto.partner.R;

public class DialogUtil {

	private static final String TAG = DialogUtil.class.getSimpleName();

	/**
	 * Holds the last message or confirmation dialog created here and keeps that reference after it
	 * is dismissed, which is why each show method checks isShowing before calling dismiss.
	 */
	private static Dialog m_DialogMsg;
	/**
	 * Current loading dialog, or null after dismissLoadingDialog.
	 */
	private static ProgressDialog progressDialog;
	
	
	public static Dialog showMessageDialog(final Context context, String Title, String Message, DialogInterface.OnClickListener onClickOk) {
		if(m_DialogMsg != null && m_DialogMsg.isShowing()) {
			m_DialogMsg.dismiss();
		}

	
		// Callers must handle a null result here, which is returned without showing anything.
		if(context instanceof Activity && ((Activity)context).isFinishing()) {
			return null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(Title)
				.setMessage(Message)
				.setPositiveButton("Ok", onClickOk);
		m_DialogMsg = builder.create();
		m_DialogMsg.show();
		
		return m_DialogMsg;
	}
	
	public static Dialog showMessageDialog(final Context context, final String Title, final String Message, String positiveOption, DialogInterface.OnClickListener onClickPositive, String neutralOption, DialogInterface.OnClickListener onClickNeutral) {
		if(m_DialogMsg != null && m_DialogMsg.isShowing()) {
			m_DialogMsg.dismiss();
		}
		

		if(context instanceof Activity && ((Activity)context).isFinishing()) {
			return null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(Title).setMessage(Message).setPositiveButton(positiveOption, onClickPositive)
				.setNeutralButton(neutralOption, onClickNeutral);		
		m_DialogMsg = builder.create();
		m_DialogMsg.show();

		return m_DialogMsg;
	}

	public static Dialog showConfirmationDialog(final Context context, final String Title, final String Message, DialogInterface.OnClickListener onPositiveBtnClick) {
		if(m_DialogMsg != null && m_DialogMsg.isShowing()) {
			m_DialogMsg.dismiss();
		}
	

		if(context instanceof Activity && ((Activity)context).isFinishing()) {
			return null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The built-in Cancel button only dismisses the dialog, so the caller learns of a choice
		// only through onPositiveBtnClick.
		builder.setTitle(Title).setMessage(Message).setPositiveButton("Yes", onPositiveBtnClick).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		m_DialogMsg = builder.create();
		m_DialogMsg.show();
				
		return m_DialogMsg;
	}

	public static Dialog showConfirmationDialog(final Context context, final String Title, final String Message, DialogInterface.OnClickListener onPositiveBtnClick, DialogInterface.OnClickListener onNegativeBtnClick) {
		if(m_DialogMsg != null && m_DialogMsg.isShowing()) {
			m_DialogMsg.dismiss();
		}
		
		if(context instanceof Activity && ((Activity)context).isFinishing()) {
			return null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(Title).setMessage(Message).setPositiveButton("Yes", onPositiveBtnClick).setNegativeButton("Cancel", onNegativeBtnClick);		
		m_DialogMsg = builder.create();
		m_DialogMsg.show();
				
		return m_DialogMsg;
	}
	
	public static void showLoadingDialog(final Context _context, String message) {

		try {
			// A new loading dialog replaces one already showing instead of stacking on top of it.
			if(isDialogShowing()) {
				dismissLoadingDialog();
			}
			
			if(_context instanceof Activity && ((Activity)_context).isFinishing()) {
				return;
			}

			// The content view is set after show() and replaces the default progress layout with
			// dialog_loading_box. That layout must contain tvProgress, which receives the message.
			progressDialog = new ProgressDialog(_context, R.style.DialogTheme);
			progressDialog.show();
			progressDialog.getWindow().getAttributes().dimAmount = 0.50f;
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			// Not cancelable, so the back key cannot close it and only dismissLoadingDialog
			// removes it.
			progressDialog.setCancelable(false);
			progressDialog.setContentView(R.layout.dialog_loading_box);

			final RelativeLayout dlgProgress = (RelativeLayout) progressDialog.findViewById(R.id.dlgProgress);
			progressDialog.findViewById(R.id.progress_wheel);

			final TextView tvProgress = (TextView) progressDialog.findViewById(R.id.tvProgress);
			tvProgress.setText(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The view must be a TextView because it is cast to set the text; a null view is ignored.
	 */
	public static void showShortPopupMsg(final View popupView, String msg, long displayTime) {
		if(popupView == null)
			return;

		popupView.setVisibility(View.VISIBLE);
		((TextView)popupView).setText(msg);
		// The height is read now, so a view not yet laid out reports 0 and both animations move it
		// by 0. For example, a height of 48 slides from -48 to 0 over 200 ms, then back to -48
		// after displayTime.
		final int popupViewHeight = popupView.getHeight();

		android.util.Log.i(TAG, "popupViewHeight: "+popupViewHeight);

		ObjectAnimator moveDownAnim = ObjectAnimator.ofFloat(popupView, "translationY", new float[] {-popupViewHeight, 0 });
		moveDownAnim.setDuration(200);
		moveDownAnim.setInterpolator(new DecelerateInterpolator());
		moveDownAnim.start();

		// The Handler binds to the calling thread's Looper, so this method needs a thread with a
		// Looper. After sliding up, the view stays VISIBLE, only shifted.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ObjectAnimator moveUpAnim = ObjectAnimator.ofFloat(popupView, "translationY", new float[] {0, -popupViewHeight });
				moveUpAnim.setDuration(200);
				moveUpAnim.setInterpolator(new DecelerateInterpolator());
				moveUpAnim.start();
			}
		}, displayTime);
	}
	
	
	/**
	 * Reports only on the loading dialog, not on the message dialog slot.
	 */
	public static boolean isDialogShowing(){
		   try {
				if(progressDialog == null) {
					return false;
				}
				return progressDialog.isShowing();
			} catch (Exception e) {
				return false;
			}
	}
	
	public static void dismissLoadingDialog() {
		try {
			if(progressDialog != null) {
				progressDialog.dismiss();
				// Clearing the field makes isDialogShowing return false afterwards.
				progressDialog = null;
			}
		} catch (Exception e) {
			android.util.Log.e(TAG, "dismissLoadingDialog:: error: "+e);
		}
	}
	
}

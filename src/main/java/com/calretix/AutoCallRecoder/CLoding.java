/*
 * Shows spinner-only loading dialogs from static fields: one that cannot be cancelled and one that
 * the back button can dismiss. Each show call reuses its stored dialog if one exists, otherwise it
 * builds one for the given Activity. The hide methods dismiss and clear their own field, and
 * dismissProgressDialog clears both.
 */
package com.calretix.AutoCallRecoder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class CLoding {

	public static Dialog m_loadingDialog = null;
	private static Dialog m_loadingDialogAd = null;

	// 로딩 표시 (취소 불가)
	public static void showLoading(Context context) {
		try {
			// A non-Activity context makes this cast throw ClassCastException. That is a
			// RuntimeException, so it is caught and logged, and nothing is shown.
			Activity a = (Activity) context;
			if (!a.isFinishing()) {
				// An existing dialog is shown again rather than rebuilt, so it stays tied to the
				// Activity it was built for until hideLoading or dismissProgressDialog clears the
				// field.
				if (m_loadingDialog == null) {
					m_loadingDialog = new Dialog(context, R.style.TransDialog);

					ProgressBar progressBar = new ProgressBar(context);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					m_loadingDialog.addContentView(progressBar, params);

					m_loadingDialog.setCancelable(false);
				}
				m_loadingDialog.show();


			}
		} catch (RuntimeException re) {
			Log.d("RuntimeException : ", re.toString());
		}
	}

	public static void hideLoading() {
		try {
			if (m_loadingDialog != null) {
				m_loadingDialog.dismiss();
				// Clearing the field makes the next showLoading build a fresh dialog for whatever
				// Activity it receives.
				m_loadingDialog = null;
			}
		} catch (Exception e) {
			Log.d("hideLoading", "hideLoading error ============> ");
		}
	}

	// 로딩 표시 (back 버튼으로 취소 가능)
	public static void showLoadingAd(Context context) {
		try {
			Activity a = (Activity) context;
			if (!a.isFinishing()) {
				if (m_loadingDialogAd == null) {
					m_loadingDialogAd = new Dialog(context, R.style.TransDialog);

					ProgressBar progressBar = new ProgressBar(context);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					m_loadingDialogAd.addContentView(progressBar, params);

					// Back dismisses this dialog, but the field keeps the dismissed instance, so a
					// later showLoadingAd shows that same dialog again.
					m_loadingDialogAd.setCancelable(true);
				}
				m_loadingDialogAd.show();


			}
		} catch (RuntimeException re) {
			Log.d("RuntimeException : ", re.toString());
		}
	}

	public static void hideLoadingAd() {
		try {


			if (m_loadingDialogAd != null) {
				m_loadingDialogAd.dismiss();
				m_loadingDialogAd = null;
			}
		} catch (Exception e) {
			Log.d("hideLoadingAd", "hideLoading error ============> ");
		}
	}


	/**
	 * Dismisses and clears the fields, so the next show call builds its dialog for the current
	 * Activity.
	 */
	public static void dismissProgressDialog() {
		// Each dialog is dismissed only if it is showing, but both fields are cleared either way.
		if (m_loadingDialog != null && m_loadingDialog.isShowing()) {
			m_loadingDialog.dismiss();
		}
		if (m_loadingDialogAd != null && m_loadingDialogAd.isShowing()) {
			m_loadingDialogAd.dismiss();
		}
		m_loadingDialog = null;
		m_loadingDialogAd = null;
	}




}

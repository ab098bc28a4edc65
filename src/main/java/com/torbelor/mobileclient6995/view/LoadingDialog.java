/*
 * A lazily created shared instance that holds at most one ProgressDialog at a time. show closes
 * any dialog it already holds and opens a new light-themed one. dismiss closes the current dialog
 * and drops it.
 */
package com.torbelor.mobileclient6995.view;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {

	private ProgressDialog progressDialog;
	private static LoadingDialog instance;

	private LoadingDialog() {

	}

	public static LoadingDialog getInstance() {
		if (instance == null) {
			instance = new LoadingDialog();
		}

		return instance;
	}

	public void show(Context context, String message, boolean cancelable) {
		// Any previous dialog is closed first, so repeated show calls never stack dialogs.
		if (progressDialog != null) {

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			progressDialog = null;
		}

		progressDialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public void dismiss() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Returns true whenever a dialog object is held, until dismiss clears it; it does not ask the
	 * dialog itself whether it is visible.
	 */
	public boolean isShowing() {
		if (progressDialog != null) {
			return true;
		}
		return false;
	}
}

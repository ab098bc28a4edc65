/*
 * A dialog that shows one message and closes on any touch. onCreate inflates the layout, finds the
 * views, fills in the text and attaches a dismissing touch listener to the root layout.
 */
package com.torbelor.mobileclient6995.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelor.mobileclient6995.R;

/**类似toast的dialog，触摸即关闭**/
public class ToastDialog extends Dialog {

	private Context context;
	private TextView messageView;
	private String message;
	private LinearLayout ll;

	public ToastDialog(Context context, String message) {
		super(context, R.style.FullHeightDialog);
		this.context = context;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dialog_toast);

		// bindView must run first, because initShow and bindListener use the views it finds.
		this.bindView();
		this.initShow();
		this.bindListener();
	}

	private void initShow() {
		// A null or empty message leaves the layout's own text in place.
		if (!TextUtils.isEmpty(this.message)) {
			messageView.setText(message);
		}
	}

	private void bindView() {
		this.messageView = (TextView) findViewById(R.id.dialog_content);
		this.ll = (LinearLayout) findViewById(R.id.dialog_ll);
	}

	private void bindListener() {

		// The listener is on the root LinearLayout, so a touch anywhere on it closes the dialog.
		ll.setOnTouchListener(new ToastDismissTouchListener(this));

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}



}

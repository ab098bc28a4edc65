/*
 * A dialog with a title, a message, a confirm button and a cancel button. The constructor inflates
 * the layout, finds the views and then lays them out by type. INFO and SURE hide the cancel button
 * and the divider. CONFIRM and UPDATE show cancel and make it dismiss the dialog. The confirm
 * button has no action until setConfirmListener is called.
 */
package com.torbelor.mobileclient6995.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torbelor.mobileclient6995.R;

public class TwoButtonDialog extends Dialog {

	private Button confirm;
	private Button cancel;
	private TextView content;
	private TextView title;
	private View v;
	public int mode = TYPE_INFO;

	private String tit;
	private String message;
	private int type;
	private Context context;
	public static final int TYPE_INFO = 0;
	public static final int TYPE_CONFIRM = 1;
	public static final int TYPE_UPDATE = 2;
	public static final int TYPE_SURE = 3;

	/**
	 * The views exist once the constructor returns, so the setters can be used before show.
	 */
	public TwoButtonDialog(Context context, String tit, String message, int type) {
		super(context, R.style.FilletDialog);
		this.context = context;
		this.message = message;
		this.tit = tit;
		this.type = type;
		setContentView(R.layout.dialog_fillet_two_btns);
		bindView();
		initShow();
	}

	private void bindView() {
		confirm = (Button) findViewById(R.id.dialog_confirm);
		cancel = (Button) findViewById(R.id.dialog_cancel);
		content = (TextView) findViewById(R.id.dialog_content);
		title = (TextView) findViewById(R.id.dialog_title);
		v = findViewById(R.id.view);
	}

	public void setConfirmListener(View.OnClickListener listener) {
		confirm.setOnClickListener(listener);
	}

	/**
	 * Replaces the dismissing listener that the CONFIRM and UPDATE types put on cancel.
	 */
	public void setCancelListener(View.OnClickListener listener) {
		cancel.setOnClickListener(listener);
	}

	public void setConfirmText(int resid) {
		confirm.setText(resid);
	}

	public void setConfirmText(String s) {
		confirm.setText(s);
	}

	public void setCancelText(int resid) {
		cancel.setText(resid);
	}

	public void setCancelText(String s) {
		cancel.setText(s);
	}

	private void initShow() {
		switch (type) {

		case TYPE_INFO:
			content.setText(message);
			title.setText(tit);
			title.setGravity(Gravity.CENTER_HORIZONTAL);
			content.setGravity(Gravity.CENTER);
			// Hiding the view found as R.id.view along with cancel leaves the confirm button
			// alone.
			cancel.setVisibility(View.GONE);
			v.setVisibility(View.GONE);
			break;
		case TYPE_CONFIRM:
			content.setText(message);
			title.setText(tit);
			title.setGravity(Gravity.CENTER_HORIZONTAL);
			content.setGravity(Gravity.CENTER);
			cancel.setVisibility(View.VISIBLE);
			cancel.setOnClickListener(new DismissClickListener(this));
			
			break;

		case TYPE_UPDATE:
		case TYPE_SURE:
			title.setText(tit);
			// UPDATE and SURE share the title step and then split. UPDATE uses left gravity and
			// resource texts for both buttons, while SURE uses a single sure button.
			if (type == TYPE_UPDATE) {
				setupUpdateCheck();
			} else if (type == TYPE_SURE) {
				setupConfirmOnly();
			}
			break;
		// An unknown type leaves the inflated layout as it is, with no title or message set.
		default:
			break;
		}

	}

	public void setContentText(String text) {
		content.setText(text);
	}

	/**
	 * Unlike INFO, this also sets the confirm text to the sure string resource.
	 */
	private void setupConfirmOnly() {
		content.setText(message);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		content.setGravity(Gravity.CENTER);
		confirm.setText(R.string.sure);
		cancel.setVisibility(View.GONE);
		v.setVisibility(View.GONE);
	}

	private void setupUpdateCheck() {
		content.setText(message);
		content.setGravity(Gravity.LEFT);
		title.setGravity(Gravity.LEFT);
		confirm.setText(context.getString(R.string.check_update_yes));
		cancel.setVisibility(View.VISIBLE);
		cancel.setText(context.getString(R.string.cancel));
		// Cancel only closes the dialog; any follow-up action belongs to the confirm listener.
		cancel.setOnClickListener(new UpdateDismissClickListener(this));
	}

}

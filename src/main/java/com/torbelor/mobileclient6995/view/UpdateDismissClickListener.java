/*
 * A click listener that dismisses the TwoButtonDialog it holds; that dialog's update type sets it
 * on the cancel button.
 */
package com.torbelor.mobileclient6995.view;

import android.view.View;

class UpdateDismissClickListener implements View.OnClickListener {
  final TwoButtonDialog dialog;

  UpdateDismissClickListener(TwoButtonDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
  }
}

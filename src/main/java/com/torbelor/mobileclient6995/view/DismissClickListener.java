/*
 * A click listener that dismisses the TwoButtonDialog it was built with; that dialog sets it on
 * its cancel button.
 */
package com.torbelor.mobileclient6995.view;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
  final TwoButtonDialog dialog;

  DismissClickListener(TwoButtonDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
  }
}

/*
 * A touch listener that dismisses its ToastDialog on the first event of any action and returns
 * true to consume it.
 */
package com.torbelor.mobileclient6995.view;

import android.view.MotionEvent;
import android.view.View;

class ToastDismissTouchListener implements View.OnTouchListener {
  final ToastDialog dialog;

  ToastDismissTouchListener(ToastDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    dialog.dismiss();
    return true;
  }
}

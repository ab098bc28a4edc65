/*
 * A click listener that finishes the activity it holds; TitleBarUtils.bindBackButton sets it on
 * the title bar's back button.
 */
package com.torbelor.mobileclient6995.view;

import android.app.Activity;
import android.view.View;

class FinishActivityListener implements View.OnClickListener {

  private final Activity activity;

  FinishActivityListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.finish();
  }

}

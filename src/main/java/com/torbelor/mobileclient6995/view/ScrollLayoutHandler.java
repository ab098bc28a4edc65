/*
 * A Handler that writes each message's what into the ScrollLayout and snaps it one screen back or
 * forward from currentScreen for two codes.
 */
package com.torbelor.mobileclient6995.view;

import android.os.Handler;
import android.os.Message;

class ScrollLayoutHandler extends Handler {
  final ScrollLayout scrollLayout;

  ScrollLayoutHandler(ScrollLayout scrollLayout) {
    this.scrollLayout = scrollLayout;
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    // Stored before the switch, so every message updates messageWhat, including codes the switch
    // ignores.
    scrollLayout.messageWhat = msg.what;
    // 273 moves to the previous screen, 274 to the next one
    switch (msg.what) {
      case 273:
        scrollLayout.snapToScreen(scrollLayout.currentScreen - 1);
        break;
      case 274:
        scrollLayout.snapToScreen(scrollLayout.currentScreen  + 1);
        break;
    }
  }
}

/*
 * Ends the pull-up animation 500 ms after RefreshListener turns down a load-more gesture.
 */
package com.torbelor.mobileclient6995.knowledge.ui;

/**
 * 上拉加载更多结束任务
 * 
 */
class PullUpCompleteTask implements Runnable {
	final RefreshListener refreshListener;

	PullUpCompleteTask(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public void run() {
		refreshListener.listActivity.listView.onRefreshComplete();
	}

}

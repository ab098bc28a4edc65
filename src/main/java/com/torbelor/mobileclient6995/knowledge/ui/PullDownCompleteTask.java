/*
 * Ends the pull-down animation when RefreshListener turns down a refresh because a request or the
 * first load is still running.
 */
package com.torbelor.mobileclient6995.knowledge.ui;

/**
 * 下拉刷新结束任务
 * 
 */
class PullDownCompleteTask implements Runnable {
	final RefreshListener refreshListener;

	PullDownCompleteTask(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public void run() {
		refreshListener.listActivity.listView.onRefreshComplete();
	}

}

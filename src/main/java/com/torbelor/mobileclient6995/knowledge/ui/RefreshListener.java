/*
 * Receives both pull gestures from the list. It starts a refresh or a load more only when the
 * activity's shared flags show no request in flight and the first load has finished. Otherwise it
 * just stops the animation after 500 ms.
 */
package com.torbelor.mobileclient6995.knowledge.ui;

import android.os.Handler;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	final KnowledgeListAC listActivity;

	RefreshListener(KnowledgeListAC listActivity) {
		this.listActivity = listActivity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 下拉刷新
		// 判断数据请求状态
		// 当前没有在请求数据，并且不是在加载更多以及不是在网络请求并且不是第一次加载
		if (listActivity.loadTask == null && !listActivity.loadingMore && !listActivity.firstLoad) {
			listActivity.refresh();
		} else {
			new Handler().postDelayed(new PullDownCompleteTask(this), 500);
		}

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 上拉加载更多
		// 判断数据请求状态
		// 当前没有在请求数据，并且已经还有更多数据，并且不是在刷新以及不是在网络请求并且不是第一次加载
		if (listActivity.loadTask == null && listActivity.hasMore && !listActivity.refreshing && !listActivity.firstLoad) {
			listActivity.loadMore();
		} else {
			new Handler().postDelayed(new PullUpCompleteTask(this), 500);
		}

	}

}

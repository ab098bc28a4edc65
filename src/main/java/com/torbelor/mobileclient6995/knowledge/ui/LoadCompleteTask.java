/*
 * Posted with a 500 ms delay when no page remains. It ends the pull-up animation and switches the
 * footer labels to no-more-data.
 */
package com.torbelor.mobileclient6995.knowledge.ui;

/**
 * 加载完成任务，停止刷新动画，修改标签内容
 * 
 */
class LoadCompleteTask implements Runnable {
	final KnowledgeListAC listActivity;

	LoadCompleteTask(KnowledgeListAC listActivity) {
		this.listActivity = listActivity;
	}

	@Override
	public void run() {
		listActivity.listView.onRefreshComplete();
		listActivity.setLoadLabels(false, listActivity.listView);
	}

}

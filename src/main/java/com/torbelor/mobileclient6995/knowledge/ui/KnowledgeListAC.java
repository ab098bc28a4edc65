/*
 * Lists knowledge entries page by page, with pull-down refresh, pull-up load more and a details
 * screen on tap. Every fetch goes through requestPage, which starts a KnowledgeListTask whose
 * result reaches ResultHandler on the main thread. The flags firstLoad, refreshing and loadingMore
 * record which kind of fetch is running. They are set before requestPage and cleared in the
 * handler. RefreshListener reads them, together with loadTask, to refuse overlapping requests.
 */
package com.torbelor.mobileclient6995.knowledge.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.torbelor.mobileclient6995.BaseActivity;
import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.knowledge.bean.KnowledgeItem;
import com.torbelor.mobileclient6995.knowledge.task.KnowledgeListTask;
import com.torbelor.mobileclient6995.netUtils.BaseNetHandler;
import com.torbelor.mobileclient6995.utils.Utils;
import com.torbelor.mobileclient6995.view.TitleBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KnowledgeListAC extends BaseActivity {
	private ProgressBar loadingBar;
	private TextView loadTipView;

	/** 上啦ListView */
	PullToRefreshListView listView;
	private KnowledgeAdapter adapter;

	private List<KnowledgeItem> knowledgeItems;

	/**
	 * Last page loaded so far. It is set to 1 when a first load or a refresh returns items, and it
	 * goes up by one when a load more returns items.
	 */
	private int pageNo;
	private final int pageSize = 10;

	/** 总的数据数量 */
	private int totalCount;

	/** 第一次加载 */
	boolean firstLoad = true;

	/** 判断是否是刷新 */
	boolean refreshing = false;

	/** 判断是否在加载更多 */
	boolean loadingMore = false;

	/** 是否还有剩余的数据 */
	boolean hasMore = true;

	/**
	 * Non-null from requestPage until ResultHandler handles the reply, and the pull listeners
	 * treat non-null as a request in flight.
	 */
	KnowledgeListTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_knowledge_list);

		initViews();
		bindListeners();
		initData();
	}

	private void initViews() {
		TitleBarUtils.setTitle(this, getString(R.string.main_household_ncyclopedia));
		TitleBarUtils.bindBackButton(this);
		loadingBar = (ProgressBar) this.findViewById(R.id.ac_knowledge_loading_pb);
		loadTipView = (TextView) this.findViewById(R.id.ac_knowledge_load_tip_tv);
		listView = (PullToRefreshListView) this.findViewById(R.id.ac_knowledge_ptrltv);
		setupListView(listView);// 设置ListView刷新模式

	}

	private void setupListView(PullToRefreshListView listView) {
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setScrollingWhileRefreshingEnabled(false);

		// 列表快速滑动时暂停加载图片
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

		// 设置上下啦标签文本
		setLoadLabels(true, listView);
	}

	/**
	 * 设置上下啦标签文本
	 * 
	 * @param canLoadMore
	 *            是否能加载更多
	 * @param listView
	 *            PullToRefreshListView
	 */
	final void setLoadLabels(boolean canLoadMore, PullToRefreshListView listView) {
		// Only the pull-up footer labels change here. With false, all three show the no-more-data
		// text until a refresh result restores them.
		if (canLoadMore) {
			listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_up_load_more));
			listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
			listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load_more));

		} else {
			listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.have_no_datas_to_load_more));
			listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.have_no_datas_to_load_more));
			listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.have_no_datas_to_load_more));

		}

	}

	private void bindListeners() {
		listView.setOnRefreshListener(new RefreshListener(this));
		listView.setOnItemClickListener(new ItemClickListener(this));
	}

	final void openDetail(KnowledgeItem item) {
		Intent it = new Intent(this, KnowledgeDetailsAC.class);
		it.putExtra("title", item.getTitle());
		it.putExtra("content", item.getContent());
		it.putExtra("sourceName", item.getSourceName());
		it.putExtra("insertTime", item.getInsertTime());
		it.putExtra("imagePath", item.getImagePath());
		startActivity(it);
	}

	/**
	 * 加载更多
	 */
	final void loadMore() {
		// 判断是否还有剩余的数据
		hasMore = hasMoreData();

		// When no page is left, no request is made. The pull-up animation stops after 500 ms and
		// the labels switch to no-more-data.
		if (hasMore) {
			// 设置标识
			refreshing = false;
			loadingMore = true;
			requestPage(pageNo + 1);
		} else {
			// 停止加载动画效果
			new Handler().postDelayed(new LoadCompleteTask(this), 500);
		}
	}

	/**
	 * 是否还有更多数据
	 */
	private boolean hasMoreData() {
		// Ceiling division. For example, totalCount 25 with pageSize 10 gives 2 full pages plus a
		// remainder of 5, so 3 pages. With pageNo at 3, nothing more is left.
		int pageCount = totalCount / pageSize;// 总页数

		if (totalCount % pageSize > 0) { // 判断是否还有多余的不够一页的数据
			pageCount++;
		}

		return pageNo < pageCount;
	}

	/**
	 * 刷新
	 */
	final void refresh() {
		// 设置标识
		refreshing = true;
		loadingMore = false;
		requestPage(1);
	}

	/**
	 * 请求指定页的数据
	 * 
	 * @param currentPage
	 *            当前请求的页码
	 */
	private void requestPage(int currentPage) {
		loadTask = new KnowledgeListTask(KnowledgeListAC.this, new ResultHandler());
		// The fifth argument, 10, is sent as the category id. Page and size are passed as strings
		// because the task takes String arguments.
		loadTask.execute(Utils.getCurrentLoginPhone(mSharedPre), Utils.getCurrentLoginToken(mSharedPre), currentPage + "", pageSize + "", 10 + "");
	}

	private void initData() {
		knowledgeItems = new ArrayList<KnowledgeItem>();
		adapter = new KnowledgeAdapter(this, knowledgeItems);
		listView.setAdapter(adapter);

		firstLoad = true;

		requestPage(1);
	}

	/**
	 * 知识列表请求Handler
	 */
	private class ResultHandler extends BaseNetHandler {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			HashMap<String, Object> dataMap = (HashMap<String, Object>) msg.obj;

			switch (msg.what) {
			case 0: // 获取成功
				ArrayList<KnowledgeItem> items = (ArrayList<KnowledgeItem>) dataMap.get("knowledgeList");

				// 获取数据总数量
				totalCount = Integer.parseInt((String) dataMap.get("count"));

				if (items != null && items.size() > 0) {
					// The active flag decides the page bookkeeping. A first load or a refresh
					// resets pageNo to 1, and a refresh also drops the old rows. A load more
					// advances pageNo. The new rows are appended in every case.
					if (firstLoad) {
						pageNo = 1;
					} else if (refreshing) {
						pageNo = 1;
						knowledgeItems.clear();
					} else if (loadingMore) {
						pageNo++;
					}

					knowledgeItems.addAll(items);

					adapter.notifyDataSetChanged();
				} else {
					// An empty reply with a total of zero replaces the list with the no-data tip.
					// An empty reply with a positive total leaves the screen as it was.
					if (totalCount <= 0) {
						loadTipView.setText(R.string.no_knowledge_datas);
						loadTipView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}

				break;

			// Status 1 comes either from the task's offline or exception path or from a server
			// status of 1, and it only shows the description as a toast. Other non-zero statuses
			// do nothing.
			case 1: // 系统异常/网络异常
				String resultDec = (String) dataMap.get("resultDec");
				Toast.makeText(KnowledgeListAC.this, resultDec, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

			// 处理列表上下拉刷新
			if (firstLoad) {
				// 隐藏加载进度条
				loadingBar.setVisibility(View.GONE);
				firstLoad = false;

				hasMore = true;
			} else if (refreshing) {
				hasMore = true;
				setLoadLabels(true, listView); // 重新设置上下拉刷新标签
				listView.onRefreshComplete(); // 停止刷新动画
			} else if (loadingMore) {
				listView.onRefreshComplete(); // 停止加载动画
			}

			// Clearing these flags and loadTask is what allows the pull listeners to start the
			// next request.
			refreshing = false;
			loadingMore = false;
			loadTask = null;
		}

	}

}

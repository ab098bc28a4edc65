/*
 * Backs the knowledge list view with a KnowledgeItem list that the list activity owns and changes.
 * The adapter keeps the same reference, so the activity only calls notifyDataSetChanged after a
 * change. Each row shows just the item title.
 */
package com.torbelor.mobileclient6995.knowledge.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.knowledge.bean.KnowledgeItem;

import java.util.List;

/**
 * 知识列表适配器
 * 
 */
public class KnowledgeAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private Context context;

	// 列表数据
	private List<KnowledgeItem> items;

	public KnowledgeAdapter(Context context, List<KnowledgeItem> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getKnowledgeItem(position);
	}

	public KnowledgeItem getKnowledgeItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are list positions, not the item's own id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row view when the list passes one in, and inflates the row layout only
		// when there is none.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ap_knowledge, null);
		}

		TextView titleView; // 标题

		titleView = (TextView) convertView.findViewById(R.id.ap_knowledge_title_tv);

		titleView.setText(items.get(position).getTitle());

		return convertView;
	}

}

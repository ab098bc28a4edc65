/*
 * Opens the details screen for a tapped row by fetching its KnowledgeItem through the adapter view
 * and handing it to the list activity.
 */
package com.torbelor.mobileclient6995.knowledge.ui;

import android.view.View;
import android.widget.AdapterView;

import com.torbelor.mobileclient6995.knowledge.bean.KnowledgeItem;

class ItemClickListener implements AdapterView.OnItemClickListener {
	final KnowledgeListAC listActivity;

	ItemClickListener(KnowledgeListAC listActivity) {
		this.listActivity = listActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		KnowledgeItem item = (KnowledgeItem) adapterView.getItemAtPosition(position);
		listActivity.openDetail(item);
	}
}

/*
 * Turns a list of OthersHelpInfo records into ListView rows with four texts: name, phone number,
 * group name and call-in time. A row is inflated and its views looked up only when the ListView
 * offers no recycled row; otherwise the holder saved in the row's tag is reused. The list is kept
 * by reference, so changes the caller makes show up on the next layout pass.
 */
package com.torbelor.mobileclient6995.warning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.warning.entity.OthersHelpInfo;

import java.util.ArrayList;

public class OthersHelpInfoAdapter extends BaseAdapter {

	private ArrayList<OthersHelpInfo> infos;
	private Context context;
	/**
	 * Working field that each getView call reassigns; no state passes between rows through it.
	 */
	private OthersHelpViewHolder holder;
	private LayoutInflater inflater;

	public OthersHelpInfoAdapter(Context context, ArrayList<OthersHelpInfo> infos) {
		this.infos = infos;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {

		return getHelpInfo(position);
	}

	public OthersHelpInfo getHelpInfo(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating and four findViewById calls happen only for a new row; recycled rows skip them
		// by reading the cached holder.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_others_warning_info, null);
			holder = new OthersHelpViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.others_warning_info_name);
			holder.phoneView = (TextView) convertView.findViewById(R.id.others_warning_info_phone);
			holder.groupNameView = (TextView) convertView.findViewById(R.id.others_warning_info_group_name);
			holder.dateView = (TextView) convertView.findViewById(R.id.others_warning_info_date);
			convertView.setTag(holder);
		} else {
			holder = (OthersHelpViewHolder) convertView.getTag();
		}
		// Every text is set again on each call, because a recycled row still shows the data of the
		// row it last displayed.
		OthersHelpInfo info = infos.get(position);
		holder.nameView.setText(info.getName());
		holder.phoneView.setText(info.getPhoneNum());
		holder.groupNameView.setText(info.getGroupName());
		holder.dateView.setText(info.getCallinTime());
		return convertView;
	}

	private class OthersHelpViewHolder {
		TextView nameView;
		TextView phoneView;
		TextView groupNameView;
		TextView dateView;
	}

}

/*
 * Turns a list of MyHelpInfo records into ListView rows showing the group name and call-in time.
 * Inflated rows are reused through a view holder stored as each row's tag. The list is kept by
 * reference, so the count and rows follow whatever the caller's list holds when the ListView asks.
 */
package com.torbelor.mobileclient6995.warning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.warning.entity.MyHelpInfo;

import java.util.ArrayList;

public class MyHelpInfoAdapter extends BaseAdapter{

	private ArrayList<MyHelpInfo> infos;
	private Context context;
	/**
	 * Working field that each getView call reassigns; it carries nothing from one row to the next.
	 */
	private MyHelpViewHolder holder;
	private LayoutInflater inflater;
	
	public MyHelpInfoAdapter(Context context ,ArrayList<MyHelpInfo> infos) {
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

	public MyHelpInfo getHelpInfo(int position) {
		return infos.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no recycled row, so the row is inflated and its two
		// TextViews are looked up once and cached in the tag. A recycled row reuses the holder
		// from its tag.
		if(null == convertView){
			convertView = inflater.inflate(R.layout.item_my_warning_info, null);
			holder = new MyHelpViewHolder();
			holder.groupNameView = (TextView) convertView.findViewById(R.id.my_warning_info_groupname);
			holder.dateView = (TextView) convertView.findViewById(R.id.my_warning_info_date);
			convertView.setTag(holder);
		}else{
			holder = (MyHelpViewHolder) convertView.getTag();
		}
		MyHelpInfo info = infos.get(position);
		holder.groupNameView.setText(info.getGroupName());
		holder.dateView.setText(info.getCallinTime());
		return convertView;
	}
	
	private class MyHelpViewHolder{
		TextView groupNameView;
		TextView dateView;
	}

}

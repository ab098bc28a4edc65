/*
 * Binds GroupInfo items to rows of the ap_group layout for a ListView. The list is held as passed
 * in, and getCount, getItem and getView all read it by position. getView recycles rows by caching
 * the row's three text views in a holder stored as the view's tag.
 */
package com.torbelor.mobileclient6995.group.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.group.bean.GroupInfo;

import java.util.List;

/**
 * 
 * 类名:GroupAdapter
 * 描述:群组Adapter
 */
public class GroupAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<GroupInfo> groups;
    
    public GroupAdapter(List<GroupInfo> groups,Context context){
    	this.groups = groups;
    	this.context = context;
    	this.inflater = LayoutInflater.from(this.context);
    }
    
	public int getCount() {
		// A null list counts as zero rows, so the ListView never asks getView for a position in
		// that case.
		return groups==null?0:groups.size();
	}

	public GroupInfo getGroup(int position) {
        return groups==null?null:groups.get(position);
    }
    
    public Object getItem(int position) {
        return getGroup(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so an id only stays valid while the list order is
        // unchanged.
        return position;
    }

    /**
     * Caches a row's text views so that recycled rows skip the findViewById lookups.
     */
    private class GroupViewHolder
    {
        private TextView nameTv;
        private TextView areaTv;
        private TextView peopleCountTv;
    }

    public View getView(int position, View contentView, ViewGroup parent) {
    	GroupViewHolder holder = null;
        // Only a freshly inflated row gets a new holder. A recycled row reuses the holder set as
        // its tag, so every row handed back must have come from this method.
        if (contentView == null) {
        	contentView = inflater.inflate(R.layout.ap_group, null);
            holder = new GroupViewHolder();
            holder.nameTv = (TextView) contentView.findViewById(R.id.ap_group_name_tv);
            holder.areaTv = (TextView)contentView.findViewById(R.id.ap_group_area_tv);
            holder.peopleCountTv = (TextView) contentView.findViewById(R.id.ap_group_people_count_tv);
            contentView.setTag(holder);
        } else {
            holder = (GroupViewHolder)contentView.getTag();
        }
        GroupInfo group = groups.get(position);
        holder.nameTv.setText(group.getName());
        holder.areaTv.setText(group.getArea());
        // Appending "" turns the count into text. Passing the int straight to setText would make
        // it look up a string resource with that id, so a count of 12 would look up resource 12.
        holder.peopleCountTv.setText(group.getPeopleCount()+"");
        return contentView;
    }
}

/*
 * Binds MemberInfo items to rows of the ap_member layout for a ListView. Counting and item lookups
 * read the list by position. getView recycles rows by caching the row's name, phone and role views
 * in a holder stored as the view's tag.
 */
package com.torbelor.mobileclient6995.group.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.group.bean.MemberInfo;

import java.util.List;

/**
 * 
 * 类名:MemberAdapter
 * 描述:群成员Adapter
 */
public class MemberAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MemberInfo> members;
    
    public MemberAdapter(List<MemberInfo> members,Context context){
    	this.members = members;
    	this.context = context;
    	this.inflater = LayoutInflater.from(this.context);
    }
    
	public int getCount() {
		// A null list counts as zero rows, so getView is never called with a position in that
		// case.
		return members==null?0:members.size();
	}

	public MemberInfo getMember(int position) {
        return members==null?null:members.get(position);
    }
    
    public Object getItem(int position) {
        return getMember(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so an id only stays valid while the list order is
        // unchanged.
        return position;
    }

    /**
     * Caches a row's text views so that recycled rows skip the findViewById lookups.
     */
    private class MemberViewHolder
    {
        private TextView nameTv;
        private TextView phoneTv;
        private TextView roleTv;
    }

    public View getView(int position, View contentView, ViewGroup parent) {
    	MemberViewHolder holder = null;
        // Only a freshly inflated row gets a new holder. A recycled row reuses the holder set as
        // its tag, so rows must come from this method.
        if (contentView == null) {
        	contentView = inflater.inflate(R.layout.ap_member, null);
            holder = new MemberViewHolder();
            holder.nameTv = (TextView) contentView.findViewById(R.id.ap_member_name_tv);
            holder.phoneTv = (TextView)contentView.findViewById(R.id.ap_member_phone_tv);
            holder.roleTv = (TextView) contentView.findViewById(R.id.ap_member_role_tv);
            contentView.setTag(holder);
        } else {
            holder = (MemberViewHolder)contentView.getTag();
        }
        MemberInfo member = members.get(position);
        holder.nameTv.setText(member.getName());
        holder.phoneTv.setText(member.getPhone());
        // Role is shown as the raw string stored on the member, with no mapping to a label.
        holder.roleTv.setText(member.getRole());
        return contentView;
    }
}

/*
 * Feeds an expandable list from one shared list of Remark records, where each record becomes a
 * group header with exactly one child row. The header shows the record's type and an icon that
 * follows the expanded state, and the child shows the record's content. Group and child ids both
 * come from the record's id, so a header and its child carry the same id.
 */
package com.nordenia.club.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.club.R;
import com.nordenia.club.vo.Remark;

import java.util.ArrayList;

public class RemarkAdapter extends BaseExpandableListAdapter {

	/**
	 * After the constructor runs, this is the caller's own list object, so setData and any outside
	 * edits to that list change what the adapter reports.
	 */
	private ArrayList<Remark> remarks = new ArrayList<Remark>();
	private Context ctx;
	private int groupResourceId;
	private int childResourceId;
	
	public RemarkAdapter(Context context,int groupResourceId,int childResourceId,ArrayList<Remark> remarks){
		this.ctx = context;
		this.groupResourceId = groupResourceId;
		this.childResourceId = childResourceId;
		this.remarks = remarks;
	}

	//重新设置数据
	public void setData(ArrayList<Remark> remarks) {
		// The list is cleared before copying, so the argument must be a different list from the
		// one held; passing the held list leaves it empty.
		this.remarks.clear();
		this.remarks.addAll(remarks);
	}
	@Override
	public int getGroupCount() {
		return remarks.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has one child, which displays the same record as its header.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return remarks.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return remarks.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		Remark remark = null;
		// With no records the id falls back to 0 instead of reading the list.
		if(remarks.size() > 0){
			remark = remarks.get(groupPosition);
		}
		return remark == null?0:remark.id;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		Remark remark = null;
		if(remarks.size() > 0){
			remark = remarks.get(groupPosition);
		}
		return remark == null?0:remark.id;
	}

	@Override
	public boolean hasStableIds() {
		// Ids come from Remark.id rather than from the position, so they stay with a record when
		// the list is reloaded.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(ctx);
			convertView = inflater.inflate(groupResourceId, null);
		}
		
		TextView remarkTypeText = (TextView) convertView.findViewById(R.id.text_remark_type);
		remarkTypeText.setText(remarks.get(groupPosition).remarkType);
		
		ImageView  remarkTypeImg = (ImageView) convertView.findViewById(R.id.img_remark_type);
		// Both branches set an icon because a recycled header may still show the other state.
		if(isExpanded){
			remarkTypeImg.setImageResource(R.drawable.icon_group_selected);
		}else{
			remarkTypeImg.setImageResource(R.drawable.icon_group_unselect);
		}
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(ctx);
			convertView = inflater.inflate(childResourceId, null);
		}
		TextView contentText = (TextView) convertView.findViewById(R.id.text_remark_content);
		contentText.setText(remarks.get(groupPosition).content);
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}

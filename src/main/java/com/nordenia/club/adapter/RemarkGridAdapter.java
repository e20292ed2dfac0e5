/*
 * Shows each Remark's type in a grid cell and tints the cells in a repeating cycle of six bar
 * colors by position. Cells are reused through a ViewHolder stored as the view's tag, so the text
 * view is looked up once per inflated cell. setData refills in place the list that was handed to
 * ArrayAdapter.
 */
package com.nordenia.club.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nordenia.club.R;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.vo.Remark;

import java.util.ArrayList;

public class RemarkGridAdapter<T> extends ArrayAdapter<Remark> implements BaseInfo {

	private ArrayList<Remark> remarks;
	private Context context;
	private int viewResourceId;
	private int[] imageId;
	private int length;
	
	public RemarkGridAdapter(Context context,int resourceId, ArrayList<Remark> remarks) {
		super(context, resourceId,remarks);
		this.remarks = remarks;
		this.context = context;
		this.viewResourceId = resourceId;
		// The six color resources that getView cycles through by position.
		imageId = new int[]{
				R.color.bar_1,R.color.bar_2,R.color.bar_3,R.color.bar_4,
				R.color.bar_5,R.color.bar_6};
		length = imageId.length;
	}
	
	//数据重新加载
	public void setData(ArrayList<Remark> newRemarks){
		// The held list is the one given to the ArrayAdapter constructor, so refilling it in place
		// changes the adapter's contents.
		remarks.clear();
		remarks.addAll(newRemarks);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			
			LayoutInflater inflater = LayoutInflater.from(context);
			holder = new ViewHolder();
			
			convertView = inflater.inflate(viewResourceId, null);
			
			holder.type = (TextView) convertView.findViewById(R.id.text_remark_type);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Remark record = remarks.get(position);
		// The color is chosen by position modulo six: position 7 gives index 1, bar_2, and
		// position 12 wraps back to bar_1.
		holder.type.setBackgroundResource(imageId[position % length]);
		
		holder.type.setText(record.remarkType);
		
		return convertView;
	}
	
	//静态内部类，声明一个器类元素的变量，这样节约了每次从布局里面获取图片和文字（findViewById()函数执行会影响性能）所需的CPU时间和内存
	public final static class ViewHolder {
		public TextView type;
	}
}

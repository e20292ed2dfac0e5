package com.nordenia.club.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.nordenia.club.to.SpinnerValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter whose item ids come from each pair's id field.
 */
public class SpinnerValuePairAdapter<T> extends ArrayAdapter<SpinnerValuePair> {
	
	private int resourceId;
	private List<SpinnerValuePair> valuePairs;
	private Context ctx;
	
	/**
	 * Constructor
	 * @param context The current context.
	 * @param textViewResourceId The resource ID for a layout file containing a TextView to use when
     *                 instantiating views.
	 * @param objects The objects to represent in the ListView.
	 */
	public SpinnerValuePairAdapter(Context context, int textViewResourceId,List<SpinnerValuePair> objects) {
		super(context, textViewResourceId, objects);
		this.ctx = context;
		this.resourceId = textViewResourceId;
		// getItem and getItemId read this list; it falls back to an empty list when none is given.
		if(objects != null){
			this.valuePairs = objects;
		}else{
			this.valuePairs = new ArrayList<SpinnerValuePair>();
		}
	}
	
	@Override
	public long getItemId(int position) {
		// Returns the pair's id, so a selection reports that id rather than the position.
		return valuePairs.get(position).id;
	}
	
	@Override
	public SpinnerValuePair getItem(int position) {
		return valuePairs.get(position);
	}
}

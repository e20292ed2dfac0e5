/*
 * Renders each Target as a row with two text views: its content after a separator string, and a
 * status line whose color and wording depend on the numeric status. For status 1 the status line
 * counts days against one "now" taken when the adapter is built. It uses the estimated end date,
 * or the add time when there is none. Statuses 2 and 3 show fixed strings. The adapter and
 * ArrayAdapter share one list, so setData refills what getView and getItemId read.
 */
package com.nordenia.club.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nordenia.club.R;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Target;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class TargetAdapter<T> extends ArrayAdapter<Target> implements BaseInfo{
    public TargetAdapter(Context context,
                         int viewResourceId,
                         ArrayList<Target> records) {
        super(context,viewResourceId,records);
        this.targets = records;
        this.context = context;
        this.viewResourceId = viewResourceId;
        // "Now" is fixed here, so the day counts for every row are measured from when the adapter
        // was constructed, not from when the row is drawn.
        date = new Date();
    }

    /**
     * Replaces the contents in place on the list given to the constructor, which ArrayAdapter also
     * holds; no change notification is sent here.
     */
    public void  setData(ArrayList<Target> records){
        targets.clear();
        targets.addAll(records);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // Inflation and findViewById run only for fresh rows; recycled rows get their TextViews
        // back from the tag.
        ViewHolder holder = null;
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(context);
            holder = new ViewHolder();
            convertView = inflater.inflate(viewResourceId, null);
            holder.content = (TextView)convertView.findViewById(R.id.text_target_content);
            holder.status = (TextView)convertView.findViewById(R.id.text_status);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        Target target = targets.get(position);
        String content = context.getString(R.string.str_split_sign) + target.content;
        holder.content.setText(content);
        switch (target.status){
            case 1:
                String estimatedEndDate = target.estimatedEndDate;
                String addTime = target.addTime;
                holder.status.setTextColor(Color.BLUE);
                // Stays empty if parsing fails or the add-time interval is exactly zero, which
                // leaves the status line blank.
                String text = "";
                try {
                    double dayInterval = 0.0;
                    if(estimatedEndDate == null || "".equals(estimatedEndDate)){
                        // With no end date, count days from when the target was added. addTime
                        // carries seconds, so it is parsed with the longer pattern. A past addTime
                        // makes dayInterval negative, hence the abs.
                        dayInterval = (CommonUtils.parseDate(addTime,"yyyy-MM-dd HH:mm:ss").getTime() - date.getTime())/(1000.0 * 3600 * 24);
                        int surplusDays = (int)Math.ceil(Math.abs(dayInterval));
                        if(dayInterval != 0){
                            text = context.getString(R.string.str_before_day).replace("{0}",String.valueOf(surplusDays));
                        }
                    }else {
                        dayInterval = (CommonUtils.parseDate(estimatedEndDate, "yyyy-MM-dd").getTime() - date.getTime()) / (1000.0 * 3600 * 24);
                        // For a future end date this is a ceiling: 2.3 days left gives 3, while
                        // exactly 2.0 stays 2. A past end date counts only whole days elapsed.
                        int surplusDays = (dayInterval > 0) ? (int)Math.ceil(dayInterval) : (int)(-dayInterval);
                        if(dayInterval > 0){
                            text = context.getString(R.string.str_still_day).replace("{0}",String.valueOf(surplusDays));
                        }else if(surplusDays > 0){
                            text = context.getString(R.string.str_over_day).replace("{0}",String.valueOf(surplusDays));
                        }else {
                            text = context.getString(R.string.str_over_today);
                        }
                    }
                }catch (ParseException e){
                    String errorInfo = CommonUtils.formatExceptionInfo(e);
                    Log.e("366Club", errorInfo);
                }

                holder.status.setText(text);
                break;
            case 2:
                holder.status.setTextColor(Color.RED);
                holder.status.setText(R.string.str_failure);
                break;
            case 3:
                holder.status.setTextColor(Color.GREEN);
                holder.status.setText(R.string.str_complete);
                break;
            // Any status other than 1, 2 or 3 clears the text but keeps whatever color a recycled
            // row last had.
            default:
                holder.status.setText("");
        }

        return convertView;
    }

    @Override
    public long getItemId(int position){
        // Row ids come from Target.id, so they follow the records rather than their positions.
        Target target = getItem(position);

        return target.id;
    }

    /**
     * Cached per inflated row through setTag.
     */
    private static final  class ViewHolder{
        public TextView content;
        public TextView status;
    }

    private Context context ;
    private ArrayList<Target> targets;
    private int viewResourceId;
    private Date date;
}

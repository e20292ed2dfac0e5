/*
 * Backs an expandable list in which each group is one TypeTO showing its name and an
 * expand/collapse icon, and each group has exactly one child row of three buttons. The buttons
 * start other screens by intent action: one edits the type and returns a result to the host, one
 * opens a report keyed by type name, and one runs a bill query over the current month. Group and
 * child ids both come from the TypeTO id. The buttons cast the context to Activity, so the adapter
 * must be built with one.
 */
package com.nordenia.club.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.club.R;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.to.TypeTO;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Bill;
import com.nordenia.club.vo.Type;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TypeAdapter extends BaseExpandableListAdapter implements BaseInfo {
    public TypeAdapter(Context context,
                       int groupResourceId,
                       int childResourceId,
                       ArrayList<TypeTO> typeTOs) {
        // The caller's list is held directly, and setData clears and refills it in place.
        this.typeTOs = typeTOs;
        this.ctx = context;
        this.groupResourceId = groupResourceId;
        this.childResourceId = childResourceId;
    }

    public void  setData(ArrayList<TypeTO> typeTOs){
        this.typeTOs.clear();
        this.typeTOs.addAll(typeTOs);
    }

    @Override
    public int getGroupCount() {
        return typeTOs.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each type has exactly one child, the button row, so getChild returns the group's own
        // TypeTO.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return typeTOs.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return typeTOs.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        TypeTO typeTO = null;
        // An empty list yields id 0 instead of indexing into it; a non-empty list still expects a
        // valid position.
        if(typeTOs.size() > 0 ){
            typeTO = typeTOs.get(groupPosition);
        }
        return typeTO == null ? 0 : typeTO.id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        TypeTO typeTO = null;
        if(typeTOs.size() > 0 ){
            typeTO = typeTOs.get(groupPosition);
        }
        return  typeTO == null ? 0 : typeTO.id;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are TypeTO ids rather than positions, so they move with their records.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if (convertView == null) {
            LayoutInflater inflater=LayoutInflater.from(ctx);
            holder = new ViewHolder();
            convertView = inflater.inflate(groupResourceId, null);
            holder.typeName=(TextView) convertView.findViewById(R.id.text_type_name);
            convertView.setTag(holder);
        }
        else {
            holder=(ViewHolder)convertView.getTag();
        }
        holder.typeName.setText(typeTOs.get(groupPosition).typeName);
        //根据展开、收起显示不同的图标效果
        ImageView groupImg=(ImageView) convertView.findViewById(R.id.img_group);
        if(isExpanded){
            groupImg.setImageResource(R.drawable.icon_group_selected);
        }else{
            groupImg.setImageResource(R.drawable.icon_group_unselect);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater=LayoutInflater.from(ctx);
            convertView = inflater.inflate(childResourceId, null);
        }
        // Captured as final on each bind; setting the listeners anew replaces any left on a
        // recycled row, so each button acts on the type at this groupPosition.
        final TypeTO choosedTypeTO = typeTOs.get(groupPosition);
        //为每个button绑定事件
        Button updateBtn=(Button) convertView.findViewById(R.id.btn_update);
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result returns to the hosting Activity with request code
                // CODE_REQUEST_UPDATE_TYPE. ctx must be an Activity for the casts in these
                // listeners.
                Intent intent=new Intent("com.nordenia.club.TYPE");
                intent.putExtra("key_id", choosedTypeTO.id);
                // Only the two types whose names match the other-account and cash string resources
                // are flagged as reserved for the edit screen.
                if(ctx.getString(R.string.str_other_account).equals(choosedTypeTO.typeName)||
                        ctx.getString(R.string.str_cash).equals(choosedTypeTO.typeName)){
                    intent.putExtra("key_is_reserved",true);
                }else{
                    intent.putExtra("key_is_reserved",false);
                }
                ((Activity)ctx).startActivityForResult(intent, CODE_REQUEST_UPDATE_TYPE);
            }
        });
        Button reportBtn=(Button) convertView.findViewById(R.id.btn_report);
        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts without a result; only the type name is passed.
                Intent intent=new Intent("com.nordenia.club.REPORT.REVENUS");
                intent.putExtra("key_type_name", choosedTypeTO.typeName);
                ((Activity)ctx).startActivity(intent);
            }
        });
        Button billBtn=(Button) convertView.findViewById(R.id.btn_bill);
        billBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                Intent intent=new Intent();
                // The Bill serves as a filter for the query screen: its date carries a year and
                // month label, its type carries the chosen name, and revenues and opType are set
                // to fixed values.
                Bill bill=new Bill();
                GregorianCalendar startCalendar=new GregorianCalendar();
                // The query spans the current month, from its first to its last day.
                startCalendar.set(Calendar.DAY_OF_MONTH, 1);
                bill.date=CommonUtils.formatDate(startCalendar,"yyyy\u5e74MM\u6708") ;

                bill.type=choosedTypeTO.typeName;
                bill.revenues=0;
                bill.opType=1;
                String startCalendarStr=CommonUtils.formatDate(startCalendar,"yyyy-MM-dd");
                // Stepped to the month's last day for the end date.
                startCalendar.add(Calendar.MONTH, 1);
                // Example: from day 1 of a 30-day month, one month forward and then one day back
                // lands on day 30 of the same month.
                startCalendar.add(Calendar.DATE, -1);
                String endCalendarStr=CommonUtils.formatDate(startCalendar,"yyyy-MM-dd");
                // This runs after both date strings are formatted, so it does not affect the
                // extras.
                startCalendar.add(Calendar.MONTH, -1);

                bundle.putSerializable("key_bill", bill);
                bundle.putString("key_start_date",startCalendarStr);
                bundle.putString("key_end_date", endCalendarStr);
                bundle.putBoolean("key_by_date", true);
                intent.setAction("com.nordenia.club.FINANCIAL.QUERY.RESULT");
                intent.putExtras(bundle);
                ((Activity)ctx).startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The child row itself is not selectable; clicks are handled by its buttons.
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Records the most recently expanded group; the buttons act on the group whose child row
        // holds them. It is null until some group has been expanded.
        choosedTypeTO = (TypeTO)getGroup(groupPosition);
        choosedPosition = groupPosition;
    }

    private Context ctx;
    private ArrayList<TypeTO> typeTOs;
    private int groupResourceId;
    private int childResourceId;
    private int choosedPosition;
    private Type choosedTypeTO;

    /**
     * Holds the group name view, attached with setTag so recycled group rows skip findViewById.
     */
    public static final class ViewHolder{
        public TextView typeName;
    }
}

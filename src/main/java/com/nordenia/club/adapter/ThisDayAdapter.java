/*
 * Shows a mixed list of Bill and Note records, one text view per row, each prefixed with a
 * bracketed label. The constructor precomputes the dates exactly one, two and three years before
 * today as "yyyy-MM-dd" strings. A record whose date string equals one of them gets a named label,
 * and any other record gets its month-day part. The year read from the record's date picks one of
 * three colors.
 */
package com.nordenia.club.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nordenia.club.R;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.vo.Bill;
import com.nordenia.club.vo.Note;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ThisDayAdapter<T> extends ArrayAdapter<Object> implements BaseInfo {
public ThisDayAdapter(Context context ,
                      ArrayList<Object> records){
    super(context,R.layout.this_day_list_item,records);
    // Kept as the same list handed to ArrayAdapter, so setData's clear and addAll change what both
    // see.
    this.records = records;
    ctx = context;
    GregorianCalendar today = new GregorianCalendar();
    currentYear = today.get(Calendar.YEAR);
    // Cloned so that today keeps the current year; temp then steps back one year per add, so each
    // of the three dates builds on the one before.
    GregorianCalendar temp = (GregorianCalendar)today.clone();
    temp.add(Calendar.YEAR, -1);
    lastYearDate = CommonUtils.formatDate(temp,"yyyy-MM-dd");
    temp.add(Calendar.YEAR, -1);
    beforeLastYearDate = CommonUtils.formatDate(temp,"yyyy-MM-dd");
    temp.add(Calendar.YEAR, -1);
    beforeYearDate = CommonUtils.formatDate(temp,"yyyy-MM-dd");
    Resources resources = context.getResources();
    lastYearColor = resources.getColor(R.color.pure_white);
    beforeLastYearColor = resources.getColor(R.color.blue_black);
    beforeYearColor = resources.getColor(R.color.dark_blue_black);
}
    public void  setData(ArrayList<Object> records){
        this.records.clear();
        this.records.addAll(records);
    }


@Override
public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
        LayoutInflater inflater=LayoutInflater.from(ctx);
        convertView = inflater.inflate(R.layout.this_day_list_item, null);
    }

    Object obj = records.get(position);
    TextView text = (TextView)convertView.findViewById(R.id.text_this_day_content);
    String content = "";
    // Stays 0 for objects that are neither Bill nor Note, which leaves the content empty and falls
    // to the default color below.
    int y=0;
    if(obj instanceof Bill){
        Bill bill = (Bill)obj;

        // Dates are expected as "yyyy-MM-dd": the first four characters give the year, and
        // substring(5) below gives "MM-dd".
        y=Integer.parseInt(bill.date.substring(0, 4));
        String billContent;
        if(bill.content == null){
            billContent = "";
        }else{
            billContent = bill.content;
        }
        // Matching is by exact string equality, so a record from one year back but on another day
        // gets its month-day label, though its year still selects the color below.
        if (lastYearDate.equals(bill.date)) {
            content = "[" + ctx.getString(R.string.str_this_day_last) + "] " + bill.type + " " + bill.money + " " + billContent;
        }
        else if(beforeLastYearDate.equals(bill.date)){
            content = "[" + ctx.getString(R.string.str_this_day_before_last) + "] " + bill.type + " " + bill.money + " " + billContent;
        }
        else if(beforeYearDate.equals(bill.date)){
            content = "[" + ctx.getString(R.string.str_this_day_before) + "] " + bill.type + " " + bill.money + " " + billContent;
        }
        else{
            // Example: a bill from four years back matches none of the three dates, so its label
            // is just its month and day.
            content = "[" + bill.date.substring(5) + "] " + bill.type + " " + bill.money + " " + billContent;
        }
    }else if (obj instanceof Note){
        Note note = (Note)obj;

        y=Integer.parseInt(note.date.substring(0, 4));
        if (lastYearDate.equals(note.date)) {
            content = "[" + ctx.getString(R.string.str_this_day_last) + "] " + note.content;
        }
        else if (beforeLastYearDate.equals(note.date)) {
            content = "[" + ctx.getString(R.string.str_this_day_before_last) + "] " + note.content;
        }
        else if (beforeYearDate.equals(note.date)) {
            content = "[" + ctx.getString(R.string.str_this_day_before) + "] " + note.content;
        }
        else {
            content = "[" + note.date.substring(5) + "] " + note.content;
        }
    }
    //不同的年份显示不同的颜色
    if(y==currentYear-1){
        text.setTextColor(lastYearColor);
    }
    else if(y==currentYear-2){
        text.setTextColor(beforeLastYearColor);
    }
    else if(y==currentYear-3){
        text.setTextColor(beforeYearColor);
    }
    else{
        text.setTextColor(lastYearColor);
    }

    text.setText(content);
    return convertView;
}

    private Context ctx;
    private ArrayList<Object> records;
    private int currentYear;
    private String lastYearDate;
    private String beforeLastYearDate;
    private String beforeYearDate;
    private int lastYearColor;
    private int beforeLastYearColor;
    private int beforeYearColor;
}

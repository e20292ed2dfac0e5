/*
 * Lists TypeTOs, each with its name, its balance and a horizontal bar whose width is that type's
 * share of the summed balances, scaled to the display width. The total is summed in the
 * constructor and again in setData, so it matches the shared list that getView reads. Bar colors
 * cycle through six color resources by position.
 */
package com.nordenia.club.adapter;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.club.R;
import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.to.TypeTO;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TypeReportAdapter<T> extends ArrayAdapter<TypeTO> implements BaseInfo {
    public TypeReportAdapter(Context context,
                             int viewResourceId,
                             Display display,
                             ArrayList<TypeTO> typeTOs){
        super(context,viewResourceId,typeTOs);
        this.typeTOs=typeTOs;
        this.ctx=context;
        this.viewResourceId=viewResourceId;
        // Display width in pixels, the full length of a bar for a type that holds the whole total.
        this.width=display.getWidth();
        this.allBalance=0;
        this.barColors=new int[]{R.color.bar_1,R.color.bar_2,R.color.bar_3,R.color.bar_4,R.color.bar_5,R.color.bar_6};
        this.length=barColors.length;
        for(TypeTO typeTO:typeTOs){
            allBalance+=typeTO.balance;
        }
    }

    public void  setData(ArrayList<TypeTO> typeTOs){
        // Reset before summing, since the new list replaces the old one rather than adding to it.
        allBalance = 0;
        this.typeTOs.clear();
        this.typeTOs.addAll(typeTOs);
        for(TypeTO typeTO : typeTOs){
            allBalance += typeTO.balance;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        if (convertView == null) {
            LayoutInflater inflater=LayoutInflater.from(ctx);
            convertView = inflater.inflate(viewResourceId, null);
        }
        TypeTO typeTO=typeTOs.get(position);

        TextView typeNameText=(TextView) convertView.findViewById(R.id.text_type_name);
        typeNameText.setText(typeTO.typeName);

        TextView typeBalanceText=(TextView) convertView.findViewById(R.id.text_type_balance);
        // A zero balance shows no text instead of "0.00"; any other balance gets two decimals, so
        // 3.5 shows as "3.50".
        if(typeTO.balance != 0.0) {
            DecimalFormat nf = new DecimalFormat("0.00");
            typeBalanceText.setText(nf.format(typeTO.balance));
        }else{
            typeBalanceText.setText("");
        }

        ImageView balanceBarImg=(ImageView) convertView.findViewById(R.id.img_banlance_bar);
        int w = 0;
        if(typeTO.revenues==1){
            // Example: a balance of 50 out of a total of 200 on a 1080-wide display gives 270; a
            // balance of 1 out of 1000 gives 1, which is raised to the 6-pixel minimum so a small
            // share stays visible.
            w= (int)(typeTO.balance / allBalance * width);
            if( typeTO.balance != 0.0) {
                balanceBarImg.setMinimumWidth(w < 6 ? 6 : w);
                balanceBarImg.setMaxWidth(w < 6 ? 6 : w);
            }else{
                balanceBarImg.setMinimumWidth(0);
                balanceBarImg.setMaxWidth(0);
            }

            // The bar height is fixed at 6 whatever its width.
            balanceBarImg.setMinimumHeight(6);
            balanceBarImg.setMaxHeight(6);
            // position % 6 picks the color, so the seventh row reuses the first color.
            balanceBarImg.setBackgroundResource(barColors[position%length]);
        }else{
            w = (int)(typeTO.balance / allBalance * width);
            if( typeTO.balance != 0.0) {
                balanceBarImg.setMinimumWidth(w < 6 ? 6 : w);
                balanceBarImg.setMaxWidth(w < 6 ? 6 : w);
            }else{
                balanceBarImg.setMinimumWidth(0);
                balanceBarImg.setMaxWidth(0);
            }

            balanceBarImg.setMinimumHeight(6);
            balanceBarImg.setMaxHeight(6);

            balanceBarImg.setBackgroundResource(barColors[position%length]);
        }
        return convertView;
    }

    private int[] barColors;
    private Context ctx;
    private ArrayList<TypeTO> typeTOs;
    private double allBalance;
    private int width;
    private int viewResourceId;
    private int length;

}

/*
 * Draws a monthly income and payout report as two horizontal bars per row, with the amounts
 * formatted to two decimals. Bar lengths are scaled against the largest income and the largest
 * payout in the current list. The constructor computes these maxima and setData recomputes them,
 * so both see the same records the rows show. The full bar width is chosen once from the display
 * width at construction.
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
import com.nordenia.club.to.ReportTO;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ReportReportAdapter<T> extends ArrayAdapter<ReportTO> implements BaseInfo {

	private ArrayList<ReportTO> reportTOs;
	private Context ctx;
	private int viewResourceId;
	/**
	 * Pixel length of a full bar, drawn for the row that holds the largest value.
	 */
	private int width;
	private double maxIncome;
	private double maxPayout;
	
	public ReportReportAdapter(Context context,int textViewResourceId,Display display, ArrayList<ReportTO> reportTOs) {
		super(context,textViewResourceId,reportTOs);
		
		this.reportTOs = reportTOs;
		this.ctx = context;
		this.viewResourceId = textViewResourceId;
		//设定柱型图的最大宽度
		if(display.getWidth() >= 480){
			// Displays at least 480 wide get 330; narrower displays get 170.
			width = 330;	
		}else{
			width = 170;
		}
		
		//计算最大收入
		maxIncome = 1.0;
		//计算最大支出
		maxPayout = 1.0;
		// Both maxima start at 1.0, so an empty or all-zero list never divides by zero, and
		// amounts below 1 are scaled against 1 rather than against themselves.
		double income;
		double payout;
		for (ReportTO reportTO : reportTOs) {
			income = reportTO.income;

			if(income > maxIncome){
				maxIncome = income;
			}
			
			payout = reportTO.payout;
			if(payout > maxPayout){
				maxPayout = payout;
			}
		}
	}

	//数据重新加载
	public void setData(ArrayList<ReportTO> newReportTOs){
		//重置得到最大收入
		maxIncome = 1.0;
		maxPayout = 1.0;
		
		reportTOs.clear();
		reportTOs.addAll(newReportTOs);
		
		// The scan reads the argument, whose contents now equal the held list, and rebuilds both
		// maxima from the reset value of 1.0.
		for (ReportTO reportTO : newReportTOs) {
			double income = reportTO.income;
			if(income > maxIncome){
				maxIncome = income;
			}
			
			double payout = reportTO.payout;
			if(payout > maxPayout){
				maxPayout = payout;
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(ctx);
			holder = new ViewHolder();
			
			convertView = inflater.inflate(viewResourceId, null);
			
			holder.month = (TextView) convertView.findViewById(R.id.text_report_month);
			holder.incomeBar = (ImageView) convertView.findViewById(R.id.img_income_bar);
			holder.payoutBar = (ImageView) convertView.findViewById(R.id.img_payout_bar);
			holder.income = (TextView) convertView.findViewById(R.id.text_income);
			holder.payout = (TextView) convertView.findViewById(R.id.text_payout);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		ReportTO reportTO = reportTOs.get(position);
		
		double income = reportTO.income; //收入
		double payout = reportTO.payout; //支出
		
		holder.month.setText(reportTO.month);	//月份
		
		// The scaling is linear and truncated: with width 330 and maxIncome 2000, an income of 500
		// gives 330*0.25=82.5, so 82 pixels, and the top earner gets the full 330.
		int incomeWidth = (int) (width * (income/maxIncome)); //计算收入柱型图宽度
		//当收入为0的时候，柱型图不显示。当收入不为0，且不足6px，就显示6px宽
		if(income != 0){
			if(incomeWidth < 6){
				// With width 330, maxIncome 2000 and an income of 10, the raw width is 1, which is
				// raised to 6 so small nonzero amounts stay visible.
				incomeWidth = 6;
			}
			// Setting the minimum and maximum to the same value pins the bar at that width. A
			// recycled row is reset in both branches.
			holder.incomeBar.setMinimumWidth(incomeWidth);
			holder.incomeBar.setMaxWidth(incomeWidth);
		}else{
			holder.incomeBar.setMinimumWidth(0);
			holder.incomeBar.setMaxWidth(0);
		}

		holder.incomeBar.setMinimumHeight(6);
		holder.incomeBar.setMaxHeight(6);
		holder.incomeBar.setBackgroundResource(R.drawable.icon_income_bar);
		
		// Payout uses the same scaling and 6-pixel floor as income, but against maxPayout.
		int payoutWidth = (int) (width * (payout/maxPayout));
		if(payout != 0){
			if(payoutWidth < 6){
				payoutWidth = 6;
			}
			holder.payoutBar.setMinimumWidth(payoutWidth);
			holder.payoutBar.setMaxWidth(payoutWidth);
		}else{
			holder.payoutBar.setMinimumWidth(0);
			holder.payoutBar.setMaxWidth(0);
		}
		holder.payoutBar.setMinimumHeight(6);
		holder.payoutBar.setMaxHeight(6);
		holder.payoutBar.setBackgroundResource(R.drawable.icon_payout_bar);

		// The pattern always prints two decimals: 82.5 shows as 82.50 and 0 as 0.00.
		DecimalFormat nf = new DecimalFormat("0.00");
		
		holder.income.setText(nf.format(income));
		holder.payout.setText(nf.format(payout));
		
		return convertView;
	}
	
	//静态内部类，声明一个器类元素的变量，这样节约了每次从布局里面获取图片和文字（findViewById()函数执行会影响性能）所需的CPU时间和内存
	private final static class ViewHolder {
		public TextView  month; //月份
		public ImageView incomeBar; //收入图
		public ImageView payoutBar; //支出图
		public TextView income; 	//收入数字
		public TextView payout;	//支出数字
	}
}

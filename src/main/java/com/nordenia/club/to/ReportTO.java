package com.nordenia.club.to;

/**
 * <p>
 * 报表统计对象.
 * </p>
 * 
 */
public class ReportTO {
    private static final long serialVersionUID = -3283502741152616178L;
    
    /**
     * 日报，月报，年报的标记，标记格式为：
     * 日报：yyyy-MM-dd
     * 周报：?
     * 月报：yyyy-MM
     * 年报：yyyy
     * 自定义报表：?
     */
    public String date;
    /**
     * Used for monthly reports. date holds the period key for every report kind, in the formats
     * listed above.
     */
    public String month;// 月报时
    
    /**
     * 总收入
     */
    public double income;
    /**
     * 总支出
     */
    public double payout;

    /**
     * start date of statist period. yyyy-MM-dd
     */
    public String startDate;
    /**
     * end date of statist period. yyyy-MM-dd
     */
    public String endDate;
}

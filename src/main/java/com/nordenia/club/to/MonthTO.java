/*
 * Serializable per-month summary holding the month number, an int revenues indicator and a double
 * balance.
 */
package com.nordenia.club.to;

import java.io.Serializable;

public class MonthTO implements Serializable {
    public int month;
    /**
     * 用于简明显示一个月的收支情况
     */
    public int revenues;
    /**
     * 在某个统计月内余额，在收入总额上加收入或减去支出
     */
    public double balance;
}

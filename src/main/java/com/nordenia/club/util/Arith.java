package com.nordenia.club.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Static helpers that turn each double into a BigDecimal, do the operation there and return a
 * double.
 */
public class Arith extends BigDecimal {
    private static final long serialVersionUID = 7657587525877277031L;

    public Arith(double val) {
        super(val);
    }

    /**
     * Arithmetic addition: two numeric variables, calculates their sum, return type will be
     * double (precision is consistent with the type of the incoming parameters)
     *
     * @param num1 加数
     * @param num2 被加数
     * @return 和
     */
    public static double add(double num1, double num2) {
        BigDecimal b1 = new BigDecimal(num1);
        BigDecimal b2 = new BigDecimal(num2);
        return b1.add(b2).doubleValue();
    }

    /**
     * Arithmetic division without rounding.
     *
     * @param num1     被除数
     * @param num2     除数
     * @return 商
     */
    public static double divide(double num1, double num2) {
        BigDecimal b1 = new BigDecimal(num1);
        BigDecimal b2 = new BigDecimal(num2);
        // Throws ArithmeticException when the divisor is zero or the quotient has no finite
        // decimal form, such as 1 / 3.
        return b1.divide(b2).doubleValue();
    }

    /**
     * Arithmetic division, and in the case of insufficient division, to accurate location
     * Rounding method adopt rounding, specify number of decimal places
     *
     * @param num1 被除数
     * @param num2 除数
     * @param accuracy 精确的位数
     * @return 商
     */
    public static double divide(double num1, double num2, int accuracy) {
        BigDecimal b1 = BigDecimal.valueOf(num1);
        BigDecimal b2 = BigDecimal.valueOf(num2);
        // Rounds half-up to accuracy places, so divide(2, 3, 2) gives 0.67.
        return b1.divide(b2, accuracy, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Arithmetic multiplication
     *
     * @param num1 乘数
     * @param num2 乘数
     * @return 积
     */
    public static double multiply(double num1, double num2) {
        BigDecimal b1 = new BigDecimal(num1);
        BigDecimal b2 = new BigDecimal(num2);
        return b1.multiply(b2).doubleValue();
    }

    /**
     * Arithmetic subtraction
     *
     * @param num1 被减数
     * @param num2 减数
     * @param accuracy 精确的位数
     * @return 差
     */
    public static double sub(double num1, double num2, int accuracy) {
        BigDecimal b1 = BigDecimal.valueOf(num1);
        BigDecimal b2 = BigDecimal.valueOf(num2);
        BigDecimal b3 = b1.subtract(b2);
        // Subtraction is the only operation here that rounds: sub(3.456, 1.2, 2) gives 2.26.
        return b3.setScale(accuracy, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Convert a number to a specific location when showing the string number
     *
     * @param num 要格式化的数
     * @param pattern 格式化保留的位数
     * @return 根据样式转换后的字符串
     */
    public static String format(double num, int pattern) {
        BigDecimal b = BigDecimal.valueOf(num);
        num = b.setScale(pattern, RoundingMode.HALF_UP).doubleValue();
        // Always a dot as the decimal separator, which the money fields accept, whatever the locale.
        NumberFormat formater = NumberFormat.getInstance(Locale.US);
        // Trailing zeros are dropped, so format(2.5, 2) gives "2.5".
        formater.setMaximumFractionDigits(pattern);
        // Without grouping, 1234.5 stays "1234.5" rather than "1,234.5".
        formater.setGroupingUsed(false);
        return formater.format(num);
    }
}

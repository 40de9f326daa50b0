package com.dorronor.common.utils;

import java.text.NumberFormat;

/**
 * Prices with two decimals, e.g. 12.5 gives "12.50".
 */
public class NumberFormatUtils {
    public static NumberFormat getInstance() {
        NumberFormat format = NumberFormat.getInstance();
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format;
    }
}

/*
 * Key names for the year and month fee numbers and codes, plus two fee names; all are mutable
 * static fields, not constants.
 */
package io.virtualapp.fee;

public class FeeKeys {
    public static String yearFeeNumberKey = "KEY_YEAR_FEE_NUMBER_";
    public static String monthFeeNumberKey = "KEY_MONTH_FEE_NUMBER";
    public static String yearFeeCodeKey = "KEY_YEAR_FEE_CODE";
    public static String monthFeeCodeKey = "KEY_MONTH_FEE_CODE";
    public static String newYearFeeName = "newyearFee";
    public static String monthFeeName = "monthFee";
}

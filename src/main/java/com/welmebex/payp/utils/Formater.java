/*
 * Formats a double with exactly two zero-padded decimals: 12 becomes "12.00" and 0.5 becomes
 * "0.50".
 */
package com.welmebex.payp.utils;

import java.text.DecimalFormat;

/**
 * 数字格式化
 *
 */
public class Formater {
	
	
	/**
	 * 格式到两位小数，不够补零
	 * @param value
	 * @return
	 */
	public static String format2Decimal(double value){
		
		DecimalFormat df = new DecimalFormat("0.00");
		
		return df.format(value);
		
	}

}

/*
 * Formats doubles with two decimals, e.g. 0.5 becomes "0.50" and 3.14159 becomes "3.14".
 */
package com.cyleza.utils;

import java.text.DecimalFormat;

public class DoubleFormat {
	private static DecimalFormat mFormat=new DecimalFormat();
	
	static{
		mFormat.applyPattern("#0.00");
	}
	
	public static String format2(double number){
		return mFormat.format(number);
	}
}

/*
 * Rounds to a digit count that starts after any leading zeros: with decimal 2, 3.14159 gives 3.14
 * and 0.00123 gives 0.0012.
 */
package com.solvovel.app.framework.util;

public class NumberUtil {

	/**
	 * 格式化小数点
	 */
	public static double formatDecimal(double num, int decimal) {
		double result = num;
		if (num != 0){
			double tempInt = 1;
			while(decimal > 0){
				tempInt = tempInt * 10;
				num = num * 10;
				if (Math.abs(num) >= 1){
					decimal--;
				}
			}
			result = (long)Math.rint(num) / tempInt;
		}
		return result;
	}
}

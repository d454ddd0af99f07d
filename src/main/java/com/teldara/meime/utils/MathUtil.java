package com.teldara.meime.utils;

import java.math.BigDecimal;

public class MathUtil {

	/**
	 * 按照指定的小数位数，对指定浮点数进行四舍五入
	 * 
	 * @param base
	 * @param accuracy 四舍五入的精度
	 * @return
	 */
	public static float round(float base, int accuracy) {
		// new BigDecimal(float) keeps the float's exact binary value, and HALF_UP rounds that
		// value, not the decimal text; round(1.642f, 2) gives 1.64.
		return new BigDecimal(base).setScale(accuracy,
				BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * 四舍五入后取字符串
	 * @param base
	 * @param accuracy
	 * @return
	 */
	public static String getRoundStr(float base, int accuracy) {
		return String.valueOf(new BigDecimal(base).setScale(accuracy,
				BigDecimal.ROUND_HALF_UP).floatValue());
	}

	/**
	 * 返回商（除数为0时返回0）
	 * 
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static float divide(float d1, float d2) {
		// A zero divisor returns 0 instead of Infinity or NaN.
		if (d2 != 0)
			return d1 / d2;
		else
			return 0;
	}

	/**
	 * 返回商（除数为0时返回0）
	 * 
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static float divide(int d1, int d2) {
		if (d2 == 0)
			return 0;
		// Multiplying by 1f forces float division, so 7 / 2 gives 3.5, not 3.
		return d1 * 1f / d2;
	}

	/**
	 * 返回商(精度,四舍五入)
	 * 
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static float divide(int d1, int d2, int accurate) {
		if (d2 == 0)
			return 0;
		return round(d1 * 1f / d2, accurate);
	}

	/**
	 * 取得真实值
	 * 
	 * @param base
	 * @param real
	 * @return
	 */
	public static int getRealCount(int base, int real, int counter,
			int boundary) {
		// For base 10, counter 4 and boundary 5: real 5 gives 10, real 6 gives ceil(10 / 4 * 6) =
		// 15. A base of 0 or less returns real.
		if (base > 0) {
			if (real <= boundary)
				return base;
			else
				return (int) Math.ceil(base * 1d / counter * real);
		}
		return real;
	}

	public static void main(String[] args) {
		System.out.println(round(1.642f, 2));
	}
}

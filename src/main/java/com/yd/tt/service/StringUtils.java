/*
 * Turns a byte count into a short size string, picking the largest binary unit the count reaches
 * and keeping at most two decimals.
 */
package com.yd.tt.service;

import java.text.DecimalFormat;

public class StringUtils {
	private static final long K  = 1024; // 1KB
	private static final long M  = K * K; // 1MB
	private static final long G  = M * K; // 1GB
	private static final long T  = G * K; // 1TB
	
	/**
	 * 文件大小转换为人类能识别的格式
	 * @param size  文件大小，单位：byte
	 */
	public static String bytesToHuman(long size) {
		// Divisors run largest first, so the first one the size reaches sets the unit; the final 1
		// catches any size of 1 or more, so result is never left null.
		long[] mDivisor = new long[] {T, G, M, K, 1};
		String[] mUnit = new String[] {"TB", "GB", "MB", "KB", "B"};
		
		if (size < 1) {
			return "0 " + mUnit[mUnit.length-1];
		}
		String result = null;
		int i = 0;
		int len = mDivisor.length;
		for (i = 0; i < len; i++) {
			long divisor = mDivisor[i];
			if (size >= divisor) {
				result = format(size, divisor, mUnit[i]);
				break;
			}
		}
		return result;
	}
	
	private static String format(long size, long divisor, String unit) {
		// Example: 1536 bytes gives "1.5 KB".
		double result = divisor > 1 ? (double) size / divisor : size;
		return new DecimalFormat("#.##").format(result) + " " + unit;
	}
}

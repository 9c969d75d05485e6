package com.lc.ibps.base.core.util.string;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * 字符串工具
 *
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	/**
	 * Joins the values with commas, as both SMS APIs take several numbers.
	 */
	public static String join(Object[] values) {
		return Arrays.stream(values).map(String::valueOf).collect(Collectors.joining(","));
	}

}

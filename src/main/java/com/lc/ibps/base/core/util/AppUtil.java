package com.lc.ibps.base.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 应用配置工具
 *
 */
public class AppUtil {

	private static final Properties PROPERTIES = new Properties();

	static {
		try (InputStream in = AppUtil.class.getResourceAsStream("/sms.properties")) {
			PROPERTIES.load(in);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * The JVM system property of that name when one is set, else the value from sms.properties.
	 */
	public static String getProperty(String key) {
		return System.getProperty(key, PROPERTIES.getProperty(key));
	}

}

package com.lc.ibps.components.sms;

import java.util.List;
import java.util.Map;

/**
 * 短信服务接口
 *
 */
public interface IShortMessage {

	/** Sends the message to each number, with the connection settings from the properties. */
	boolean sendSms(List<String> mobiles, String message);

	/** Sends the message to the comma-separated numbers, with the connection settings from the properties. */
	boolean sendSms(String mobiles, String message);

	/** Sends the message to each number, with the connection settings and template parameters in params. */
	boolean sendSms(List<String> mobiles, String message, Map<String, String> params);

	/** Sends the message to the comma-separated numbers, with the connection settings and template parameters in params. */
	boolean sendSms(String mobiles, String message, Map<String, String> params);

}

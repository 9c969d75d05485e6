/*
 * Names the six connection settings a caller may put in the params map, each with the string key
 * used there and a Chinese description.
 */
package com.lc.ibps.components.sms.alibaba;

/**
 * 阿里大鱼短信服务连接参数
 *
 */
public enum AlibabaSmsEnum {

	SERVER_URL("serverUrl", "短信接口地址"),
	APPKEY("appkey", "短信接口appkey"),
	SECRET("secret", "短信接口密钥"),
	TYPE("type", "短信接口类型"),
	SIGN_NAME("signName", "短信签名"),
	TEMPLATE_CODE("templateCode", "短信模板");

	private final String key;
	private final String desc;

	AlibabaSmsEnum(String key, String desc) {
		this.key = key;
		this.desc = desc;
	}

	/** The key of this setting in the params map. */
	public String key() {
		return key;
	}

	public String desc() {
		return desc;
	}

}

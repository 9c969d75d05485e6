/*
 * Stand-in for the Taobao TOP SDK, which no reachable registry serves: only the members this
 * project calls.
 */
package com.taobao.api.request;

import java.util.HashMap;
import java.util.Map;

/** The alibaba.aliqin.fc.sms.num.send call's own form fields. */
public class AlibabaAliqinFcSmsNumSendRequest {

	private final Map<String, String> textParams = new HashMap<String, String>();

	public void setSmsType(String smsType) {
		textParams.put("sms_type", smsType);
	}

	public void setSmsFreeSignName(String smsFreeSignName) {
		textParams.put("sms_free_sign_name", smsFreeSignName);
	}

	public void setSmsParamString(String smsParam) {
		textParams.put("sms_param", smsParam);
	}

	public void setRecNum(String recNum) {
		textParams.put("rec_num", recNum);
	}

	public void setSmsTemplateCode(String smsTemplateCode) {
		textParams.put("sms_template_code", smsTemplateCode);
	}

	public Map<String, String> getTextParams() {
		return textParams;
	}

}

/*
 * Sends SMS through the Taobao top client's Aliqin number-send request, in two ways. The
 * two-argument overloads read the endpoint, credentials, type, sign name and template code from
 * application properties through AppUtil, and wrap the text as a single message variable. The
 * three-argument overloads take all of these from the caller's params map instead: validation
 * checks the map first, then getSmsParamString strips the settings so the remaining entries become
 * template variables. The list overloads join the numbers with StringUtil.join and delegate to the
 * string form. Each send builds a fresh client, and it succeeds only when the response body holds
 * the alibaba_aliqin_fc_sms_num_send_response key.
 */
package com.lc.ibps.components.sms.alibaba;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.components.sms.IShortMessage;
import com.taobao.api.ApiException;
import com.taobao.api.DefaultTaobaoClient;
import com.taobao.api.TaobaoClient;
import com.taobao.api.request.AlibabaAliqinFcSmsNumSendRequest;
import com.taobao.api.response.AlibabaAliqinFcSmsNumSendResponse;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.LoggerFactory;

/**
 * 阿里大鱼短信服务实现
 *
 */
public class AlibabaMessageImpl implements IShortMessage {

	@Override
	public boolean sendSms(List<String> mobiles, String message) {
		// A null or empty list returns false without contacting the service.
		if (BeanUtils.isEmpty(mobiles)) {
			return false;
		}

		return this.sendSms(StringUtil.join(mobiles.toArray()), message);
	}

	@SuppressWarnings("unused")
	@Override
	public boolean sendSms(String mobiles, String message) {
		if (StringUtil.isEmpty(mobiles)) {
			return false;
		}
		// The URL is resolved in two steps, because the mode property names another property: if
		// sms.api.mode is "x", the endpoint is the value of property x.
		String smsApiMode = AppUtil.getProperty("sms.api.mode"); // 短信接口模式

		String smsApiUrl = AppUtil.getProperty(smsApiMode);
		
		String smsApiAppkey = AppUtil.getProperty("sms.api.appkey");
		String smsApiSecret = AppUtil.getProperty("sms.api.secret");

		String smsApiType = AppUtil.getProperty("sms.api.type");
		String smsApiSignName = AppUtil.getProperty("sms.api.notice.signName");
		String smsApiTemplateCode = AppUtil.getProperty("sms.api.notice.templateCode");

		TaobaoClient client = new DefaultTaobaoClient(smsApiUrl, smsApiAppkey, smsApiSecret);
		AlibabaAliqinFcSmsNumSendRequest req = new AlibabaAliqinFcSmsNumSendRequest();
		req.setSmsType(smsApiType);
		req.setSmsFreeSignName(smsApiSignName);
		// 传入参数json串，以JSON对象构造以转义特殊字符
		JSONObject smsParam = new JSONObject();
		// Only one template variable, named message, is sent, so the configured template must use
		// that name.
		smsParam.put("message", message);
		req.setSmsParamString(smsParam.toString());
		req.setRecNum(mobiles);
		req.setSmsTemplateCode(smsApiTemplateCode);
		AlibabaAliqinFcSmsNumSendResponse rsp;
		try {
			// A parsed body without that top-level key yields false. Only ApiException is caught,
			// so any other exception reaches the caller.
			rsp = client.execute(req);
			String body = rsp.getBody();
			JSONObject smsJsonObj = JSONObject.fromObject(body);

			if (smsJsonObj.containsKey("alibaba_aliqin_fc_sms_num_send_response")) {
				return true;
			} else {
				return false;
			}
		} catch (ApiException e) {
			LoggerFactory.getLogger(this.getClass()).error("阿里大鱼短信服务异常：{}", e.getMessage());
			return false;
		}

	}

	@Override
	public boolean sendSms(List<String> mobiles, String message, Map<String, String> params) {
		if (BeanUtils.isEmpty(mobiles)) {
			return false;
		}

		return this.sendSms(StringUtil.join(mobiles.toArray()), message, params);
	}

	@SuppressWarnings("unused")
	@Override
	public boolean sendSms(String mobiles, String message, Map<String, String> params) {
		if (StringUtil.isEmpty(mobiles)) {
			LoggerFactory.getLogger(this.getClass()).error("阿里大鱼短信服务异常：{}", "手机号码为空");
			return false;
		}

		// Validation must come before the reads below. It checks only that each key is present, so
		// a key mapped to null passes, and String.valueOf turns it into the text "null".
		if(!validation(params)){
			return false;
		}
		
		String smsApiUrl = String.valueOf(params.get(AlibabaSmsEnum.SERVER_URL.key()));//	短信接口地址
		String smsApiAppkey = String.valueOf(params.get(AlibabaSmsEnum.APPKEY.key()));//	短信接口appkey
		String smsApiSecret = String.valueOf(params.get(AlibabaSmsEnum.SECRET.key()));//	短信接口密钥
		String smsApiType = String.valueOf(params.get(AlibabaSmsEnum.TYPE.key()));//	短信接口类型
		String smsApiSignName = String.valueOf(params.get(AlibabaSmsEnum.SIGN_NAME.key()));//	短信签名
		String smsApiTemplateCode = String.valueOf(params.get(AlibabaSmsEnum.TEMPLATE_CODE.key()));//	短信模板
		
		TaobaoClient client = new DefaultTaobaoClient(smsApiUrl, smsApiAppkey, smsApiSecret);
		AlibabaAliqinFcSmsNumSendRequest req = new AlibabaAliqinFcSmsNumSendRequest();
		req.setSmsType(smsApiType);
		req.setSmsFreeSignName(smsApiSignName);
		// The call removes the six setting keys from the caller's map and adds message, so params
		// is changed afterwards. The settings above are read before this line for that reason.
		req.setSmsParamString(getSmsParamString(params, message));
		req.setRecNum(mobiles);
		req.setSmsTemplateCode(smsApiTemplateCode);
		AlibabaAliqinFcSmsNumSendResponse rsp;
		try {
			rsp = client.execute(req);
			String body = rsp.getBody();
			JSONObject smsJsonObj = JSONObject.fromObject(body);

			if (smsJsonObj.containsKey("alibaba_aliqin_fc_sms_num_send_response")) {
				return true;
			} else {
				return false;
			}
		} catch (ApiException e) {
			LoggerFactory.getLogger(this.getClass()).error("阿里大鱼短信服务异常：{}", e.getMessage());
			return false;
		}
	}

	/**
	 * 获取短信参数字符串{"message": "hello world", "name": "test"}，key是短信模板参数名称
	 * @param params
	 * @param message
	 * @return
	 */
	private String getSmsParamString(Map<String, String> params, String message) {
		// Stripping keeps the endpoint, key and secret out of the template JSON, and every other
		// entry becomes a template variable. For example, the six settings plus name "test" with
		// message "hi" give a JSON object with only name and message. The message put overwrites
		// any caller entry with that key.
		params.remove(AlibabaSmsEnum.SERVER_URL.key());
		params.remove(AlibabaSmsEnum.APPKEY.key());
		params.remove(AlibabaSmsEnum.SECRET.key());
		params.remove(AlibabaSmsEnum.TYPE.key());
		params.remove(AlibabaSmsEnum.SIGN_NAME.key());
		params.remove(AlibabaSmsEnum.TEMPLATE_CODE.key());
		params.put("message", message);
		
		return JSONObject.fromObject(params).toString();
	}
	
	private boolean validation(Map<String, String> params) {
		// result counts the missing keys. Every check runs, so each missing key gets its own log
		// line; with APPKEY and SECRET absent, result is 2 and the method returns false.
		int result = 0;
		
		// A null or empty map fails at once, before the per-key checks.
		if(BeanUtils.isEmpty(params)){
			LoggerFactory.getLogger(this.getClass()).error("阿里大鱼短信服务参数为空！");
			return false;
		}
		if(!params.containsKey(AlibabaSmsEnum.SERVER_URL.key())){
			LoggerFactory.getLogger(this.getClass()).error("阿里大鱼短信服务参数【" +  AlibabaSmsEnum.SERVER_URL.desc() +"】为空！");
			result += 1;
		}
		if(!params.containsKey(AlibabaSmsEnum.APPKEY.key())){
			LoggerFactory.getLogger(this.getClass()).error("阿里大鱼短信服务参数【" +  AlibabaSmsEnum.APPKEY.desc() +"】为空！");
			result += 1;
		}
		if(!params.containsKey(AlibabaSmsEnum.SECRET.key())){
			LoggerFactory.getLogger(this.getClass()).error("阿里大鱼短信服务参数【" +  AlibabaSmsEnum.SECRET.desc() +"】为空！");
			result += 1;
		}
		if(!params.containsKey(AlibabaSmsEnum.TYPE.key())){
			LoggerFactory.getLogger(this.getClass()).error("阿里大鱼短信服务参数【" +  AlibabaSmsEnum.TYPE.desc() +"】为空！");
			result += 1;
		}
		if(!params.containsKey(AlibabaSmsEnum.SIGN_NAME.key())){
			LoggerFactory.getLogger(this.getClass()).error("阿里大鱼短信服务参数【" +  AlibabaSmsEnum.SIGN_NAME.desc() +"】为空！");
			result += 1;
		}
		if(!params.containsKey(AlibabaSmsEnum.TEMPLATE_CODE.key())){
			LoggerFactory.getLogger(this.getClass()).error("阿里大鱼短信服务参数【" +  AlibabaSmsEnum.TEMPLATE_CODE.desc() +"】为空！");
			result += 1;
		}
		return result == 0;
	}

}

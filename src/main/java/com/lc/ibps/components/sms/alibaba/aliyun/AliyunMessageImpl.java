/*
 * Sends SMS through two Alibaba channels. The two-argument overloads use the Aliyun Dysmsapi SDK,
 * with the key, secret, sign name and template code taken from the enterprise.sms.api.*
 * properties, a fixed cn-hangzhou region and the dysmsapi.aliyuncs.com endpoint, and they count a
 * response code of "OK" as success. The three-argument overloads ignore those properties. They use
 * the Taobao top client with settings from the caller's params map, which validation checks and
 * getSmsParamString strips before the rest is sent as template variables. The list overloads join
 * the numbers with StringUtil.join and delegate. SDK exceptions that are caught are logged and
 * returned as false.
 */
package com.lc.ibps.components.sms.alibaba.aliyun;

import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsRequest;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.aliyuncs.profile.IClientProfile;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.components.sms.IShortMessage;
import com.lc.ibps.components.sms.alibaba.AlibabaSmsEnum;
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
 * 阿里云短信服务实现
 *
 */
public class AliyunMessageImpl implements IShortMessage {

	@Override
	public boolean sendSms(List<String> mobiles, String message) {
		// A null or empty list returns false without contacting the service.
		if (BeanUtils.isEmpty(mobiles)) {
			return false;
		}

		return this.sendSms(StringUtil.join(mobiles.toArray()), message);
	}

	@Override
	public boolean sendSms(String mobiles, String message) {
		if (StringUtil.isEmpty(mobiles)) {
			return false;
		}
		// These enterprise.sms.api.* keys are separate from the sms.api.* keys read by
		// AlibabaMessageImpl.
		String smsApiAppkey = AppUtil.getProperty("enterprise.sms.api.appkey");
		String smsApiSecret = AppUtil.getProperty("enterprise.sms.api.secret");

		String smsApiSignName = AppUtil.getProperty("enterprise.sms.api.notice.signName");
		String smsApiTemplateCode = AppUtil.getProperty("enterprise.sms.api.notice.templateCode");

		// 可自助调整超时时间
		System.setProperty("sun.net.client.defaultConnectTimeout", "10000");
		// These JDK networking properties are in milliseconds (10 s here). They are process-wide
		// system properties, set again on every send, so they do not apply only to this client.
		System.setProperty("sun.net.client.defaultReadTimeout", "10000");

		final String product = "Dysmsapi";
		final String domain = "dysmsapi.aliyuncs.com";

		try {
			// The profile and endpoint are registered on each call. Region, product and domain are
			// constants, so only the key, secret, sign name and template come from configuration.
			IClientProfile profile = DefaultProfile.getProfile("cn-hangzhou",smsApiAppkey, smsApiSecret);
			DefaultProfile.addEndpoint("cn-hangzhou", "cn-hangzhou", product, domain);
			IAcsClient acsClient = new DefaultAcsClient(profile);
			//组装请求对象
			SendSmsRequest request = new SendSmsRequest();
			request.setMethod(MethodType.POST);
			//使用post提交
			request.setPhoneNumbers(mobiles);//必填:待发送手机号
			request.setSignName(smsApiSignName);//必填:短信签名
			request.setTemplateCode(smsApiTemplateCode);//必填:短信模板
			// 模板参数，以JSON对象构造以转义特殊字符
			JSONObject templateParam = new JSONObject();
			// The template gets a single variable named message, so it must use that name.
			templateParam.put("message", message);
			request.setTemplateParam(templateParam.toString());
			//此处可能会抛出异常，注意catch
			SendSmsResponse sendSmsResponse = acsClient.getAcsResponse(request);
			// Only the exact code "OK" succeeds. A null or any other code is logged with the
			// service's message and returns false.
			if(sendSmsResponse.getCode() != null && sendSmsResponse.getCode().equals("OK")) {
				return true;
			}else{
				LoggerFactory.getLogger(this.getClass()).error("阿里大鱼短信服务异常：code {} message {}.", sendSmsResponse.getCode(), sendSmsResponse.getMessage());
				return false;
			}
		} catch (ServerException e) {
			// Server and client exceptions are logged here, then fall through to the final return.
			LoggerFactory.getLogger(this.getClass()).error("阿里大鱼短信服务异常：{}", e.getMessage());
		} catch (ClientException e) {
			LoggerFactory.getLogger(this.getClass()).error("阿里大鱼短信服务异常：{}", e.getMessage());
		}

		// This is reached only after a caught exception.
		return false;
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

		// Validation must precede the reads below. Presence alone passes, so a key mapped to null
		// becomes the text "null" through String.valueOf.
		if(!validation(params)){
			return false;
		}

		// Unlike the two-argument form, this overload sends through the Taobao top client to the
		// SERVER_URL endpoint, so params needs the same six keys that validation checks.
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
		// This call removes the six setting keys from the caller's map and puts message, which
		// changes params for the caller. The settings are read above before this happens.
		req.setSmsParamString(getSmsParamString(params, message));
		req.setRecNum(mobiles);
		req.setSmsTemplateCode(smsApiTemplateCode);
		AlibabaAliqinFcSmsNumSendResponse rsp;
		try {
			rsp = client.execute(req);
			String body = rsp.getBody();
			JSONObject smsJsonObj = JSONObject.fromObject(body);

			// Success means only that this top-level key is present in the parsed body; any other
			// body yields false.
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
		// message "hi" leave a JSON object with only name and message. The message put replaces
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
		// result counts missing keys, and no check stops early, so each absence is logged. Missing
		// SERVER_URL and TYPE gives result 2 and false.
		int result = 0;

		// A null or empty map fails immediately, before the per-key checks run.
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

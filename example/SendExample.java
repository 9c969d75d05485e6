/*
 * The README's example: one text to two numbers through each of the four jobs, printing what each
 * sendSms returned. The settings point at the stand-in gateway through -D properties.
 */
import com.lc.ibps.components.sms.alibaba.AlibabaMessageImpl;
import com.lc.ibps.components.sms.alibaba.AlibabaSmsEnum;
import com.lc.ibps.components.sms.alibaba.aliyun.AliyunMessageImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendExample {

	public static void main(String[] args) {
		List<String> mobiles = Arrays.asList("13800000001", "13800000002");
		System.out.println("1 Alibaba, settings: " + new AlibabaMessageImpl().sendSms(mobiles, "hello"));
		System.out.println("2 Alibaba, params: " + new AlibabaMessageImpl().sendSms(mobiles, "hello", params()));
		System.out.println("3 Aliyun, settings: " + new AliyunMessageImpl().sendSms(mobiles, "hello"));
		System.out.println("4 Aliyun, params: " + new AliyunMessageImpl().sendSms(mobiles, "hello", params()));
	}

	/** The connection for jobs 2 and 4, then one template parameter. */
	private static Map<String, String> params() {
		Map<String, String> params = new HashMap<String, String>();
		params.put(AlibabaSmsEnum.SERVER_URL.key(), System.getProperty("sms.api.url"));
		params.put(AlibabaSmsEnum.APPKEY.key(), "example-appkey");
		params.put(AlibabaSmsEnum.SECRET.key(), "example-secret");
		params.put(AlibabaSmsEnum.TYPE.key(), "normal");
		params.put(AlibabaSmsEnum.SIGN_NAME.key(), "example-sign");
		params.put(AlibabaSmsEnum.TEMPLATE_CODE.key(), "SMS_000001");
		params.put("name", "example");
		return params;
	}

}

/*
 * Starts one local SmsGateway for the whole class and sends every test's traffic to it, then
 * checks the lines it recorded as delivered. The URL goes into the sms.api.url system property and
 * the gateway is made the JVM's HTTP proxy, so requests that honour those properties reach it. The
 * four send tests cover each sender with settings and with params, and the last three check that
 * bad input, refused numbers and a closed port give false.
 */
package com.lc.ibps.components.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lc.ibps.components.sms.alibaba.AlibabaMessageImpl;
import com.lc.ibps.components.sms.alibaba.AlibabaSmsEnum;
import com.lc.ibps.components.sms.alibaba.aliyun.AliyunMessageImpl;

import gateway.SmsGateway;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each job through both senders against the stand-in gateway, then the error paths they rest on.
 */
public class ShortMessageTest {

	/**
	 * Both are 11 digits, as the gateway requires, and assertDelivered expects them in this order.
	 */
	private static final List<String> MOBILES = Arrays.asList("13800000001", "13800000002");

	private static SmsGateway gateway;
	private static String url;

	@BeforeClass
	public static void startGateway() throws IOException {
		// Port 0 lets the server pick a free port, read back on the next line.
		gateway = new SmsGateway(0);
		String port = String.valueOf(gateway.getListeningPort());
		url = "http://127.0.0.1:" + port + "/router/rest";
		// AppUtil.getProperty prefers system properties to sms.properties, so a lookup of this key
		// after this point gives the gateway's URL.
		System.setProperty("sms.api.url", url);
		// Proxying to the gateway itself routes plain-HTTP connections that use the default proxy
		// settings here, whatever host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
	}

	@AfterClass
	public static void stopGateway() {
		gateway.stop();
	}

	@Before
	public void clear() {
		// One gateway serves all tests, so its list is emptied to keep earlier deliveries out of
		// each test's assertions.
		gateway.delivered.clear();
	}

	/** The six connection keys, then one template parameter. */
	private static Map<String, String> params(String serverUrl) {
		// Any key other than the six AlibabaSmsEnum keys, here name, is expected to end up among
		// the template parameters, as the params tests show.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put(AlibabaSmsEnum.SERVER_URL.key(), serverUrl);
		params.put(AlibabaSmsEnum.APPKEY.key(), "key");
		params.put(AlibabaSmsEnum.SECRET.key(), "secret");
		params.put(AlibabaSmsEnum.TYPE.key(), "normal");
		params.put(AlibabaSmsEnum.SIGN_NAME.key(), "sign");
		params.put(AlibabaSmsEnum.TEMPLATE_CODE.key(), "SMS_1");
		params.put("name", "test");
		return params;
	}

	private static void assertDelivered(String signTemplateParam) {
		// The gateway records one line per number, such as "13800000001 sign SMS_1 {...}", with
		// the same sign, template and parameters for each.
		assertEquals(Arrays.asList(MOBILES.get(0) + " " + signTemplateParam, MOBILES.get(1) + " " + signTemplateParam), gateway.delivered);
	}

	@Test
	public void alibabaSendsWithSettings() {
		assertTrue(new AlibabaMessageImpl().sendSms(MOBILES, "hi"));
		// With no params, sign name and template code come from the settings and the message alone
		// forms the template parameters.
		assertDelivered("your-sign-name SMS_000000 {\"message\":\"hi\"}");
	}

	@Test
	public void alibabaSendsWithParams() {
		assertTrue(new AlibabaMessageImpl().sendSms(MOBILES, "hi", params(url)));
		assertDelivered("sign SMS_1 {\"name\":\"test\",\"message\":\"hi\"}");
	}

	@Test
	public void aliyunSendsWithSettings() {
		assertTrue(new AliyunMessageImpl().sendSms(MOBILES, "hi"));
		assertDelivered("your-sign-name SMS_000000 {\"message\":\"hi\"}");
	}

	@Test
	public void aliyunSendsWithParams() {
		assertTrue(new AliyunMessageImpl().sendSms(MOBILES, "hi", params(url)));
		assertDelivered("sign SMS_1 {\"name\":\"test\",\"message\":\"hi\"}");
	}

	@Test
	public void emptyNumbersOrMissingConnectionKeysSendNothing() {
		Map<String, String> incomplete = params(url);
		// Dropping just one of the six connection keys must make the send fail.
		incomplete.remove(AlibabaSmsEnum.TEMPLATE_CODE.key());
		for (IShortMessage sms : new IShortMessage[] {new AlibabaMessageImpl(), new AliyunMessageImpl()}) {
			// The cast picks the List overload, as a bare null would match both.
			assertFalse(sms.sendSms((List<String>) null, "hi"));
			assertFalse(sms.sendSms("", "hi"));
			assertFalse(sms.sendSms(Collections.<String>emptyList(), "hi", params(url)));
			assertFalse(sms.sendSms("", "hi", params(url)));
			assertFalse(sms.sendSms(MOBILES, "hi", incomplete));
			assertFalse(sms.sendSms(MOBILES, "hi", new HashMap<String, String>()));
		}
		assertTrue(gateway.delivered.isEmpty());
	}

	@Test
	public void refusedNumberGivesFalse() {
		// Seven digits fail the gateway's 11-digit check, so it answers with an error that the
		// senders must turn into false.
		assertFalse(new AlibabaMessageImpl().sendSms("1380000", "hi"));
		assertFalse(new AliyunMessageImpl().sendSms("1380000", "hi"));
		assertTrue(gateway.delivered.isEmpty());
	}

	@Test
	public void unreachableGatewayGivesFalse() throws IOException {
		String closed;
		// Binding and then closing a port gives one that, most likely, nothing listens on, so a
		// connection to it is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = String.valueOf(socket.getLocalPort());
		}
		assertFalse(new AlibabaMessageImpl().sendSms(MOBILES, "hi", params("http://127.0.0.1:" + closed + "/router/rest")));
		// The Aliyun call with settings reaches the gateway as the proxy, so moving the proxy port
		// makes it unreachable; the finally block restores it for later tests.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", closed);
		try {
			assertFalse(new AliyunMessageImpl().sendSms(MOBILES, "hi"));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

}

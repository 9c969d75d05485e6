/*
 * Stand-in for the Taobao TOP SDK, which no reachable registry serves: only the members this
 * project calls.
 */
package com.taobao.api;

import com.taobao.api.request.AlibabaAliqinFcSmsNumSendRequest;
import com.taobao.api.response.AlibabaAliqinFcSmsNumSendResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

/** Posts each request as a form to the server URL and hands back the answer's body. */
public class DefaultTaobaoClient implements TaobaoClient {

	private final String serverUrl;
	private final String appKey;

	/**
	 * The app secret is ignored in this stub, so no request signature is added, unlike the TOP SDK
	 * client, which signs each request with it.
	 */
	public DefaultTaobaoClient(String serverUrl, String appKey, String appSecret) {
		this.serverUrl = serverUrl;
		this.appKey = appKey;
	}

	@Override
	public AlibabaAliqinFcSmsNumSendResponse execute(AlibabaAliqinFcSmsNumSendRequest request) throws ApiException {
		Map<String, String> form = new TreeMap<String, String>(request.getTextParams());
		form.put("method", "alibaba.aliqin.fc.sms.num.send");
		form.put("app_key", appKey);
		form.put("v", "2.0");
		form.put("format", "json");
		form.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : form.entrySet()) {
				if (e.getValue() != null) {
					body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
				AlibabaAliqinFcSmsNumSendResponse response = new AlibabaAliqinFcSmsNumSendResponse();
				response.setBody(in.useDelimiter("\\A").hasNext() ? in.next() : "");
				return response;
			}
		} catch (IOException e) {
			throw new ApiException(e);
		}
	}

}

/*
 * Stand-in for the Taobao TOP SDK, which no reachable registry serves: only the members this
 * project calls.
 */
package com.taobao.api.response;

/** The server's answer, as the JSON body it sent. */
public class AlibabaAliqinFcSmsNumSendResponse {

	private String body;

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

}

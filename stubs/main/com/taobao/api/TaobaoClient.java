/*
 * Stand-in for the Taobao TOP SDK, which no reachable registry serves: only the members this
 * project calls.
 */
package com.taobao.api;

import com.taobao.api.request.AlibabaAliqinFcSmsNumSendRequest;
import com.taobao.api.response.AlibabaAliqinFcSmsNumSendResponse;

public interface TaobaoClient {

	AlibabaAliqinFcSmsNumSendResponse execute(AlibabaAliqinFcSmsNumSendRequest request) throws ApiException;

}

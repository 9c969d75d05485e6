/*
 * Stand-in for Alibaba's SMS servers, which can't be reached from here: one HTTP server on a
 * loopback port that answers the TOP call alibaba.aliqin.fc.sms.num.send (posted to its URL) and
 * the Dysmsapi call SendSms (reached as the JVM's HTTP proxy). It delivers an SMS by printing it
 * and keeping it in delivered.
 */
package gateway;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sf.json.JSONObject;

public class SmsGateway extends NanoHTTPD {

	/** One line a delivered SMS: number, sign name, template code, template parameters. */
	public final List<String> delivered = new CopyOnWriteArrayList<String>();

	/** Starts serving on the port, 0 for a free one. */
	public SmsGateway(int port) throws IOException {
		super("127.0.0.1", port);
		start(SOCKET_READ_TIMEOUT, false);
	}

	public static void main(String[] args) throws IOException {
		new SmsGateway(Integer.parseInt(args[0]));
		System.out.println("SMS gateway on 127.0.0.1:" + args[0]);
	}

	@Override
	public Response serve(IHTTPSession session) {
		Map<String, String> p = new HashMap<String, String>();
		try {
			session.parseBody(new HashMap<String, String>());
		} catch (Exception e) {
			return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.getMessage());
		}
		for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
			p.put(e.getKey(), e.getValue().get(0));
		}
		String id = UUID.randomUUID().toString();
		if ("SendSms".equals(p.get("Action"))) {
			String[] error = send(p.get("AccessKeyId"), p.get("PhoneNumbers"), p.get("SignName"), p.get("TemplateCode"), p.get("TemplateParam"));
			String result = error == null ? "<Code>OK</Code><Message>OK</Message><BizId>" + id + "</BizId>"
					: "<Code>" + error[0] + "</Code><Message>" + error[1] + "</Message>";
			return newFixedLengthResponse(Response.Status.OK, "text/xml;charset=UTF-8",
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?><SendSmsResponse><RequestId>" + id + "</RequestId>" + result + "</SendSmsResponse>");
		}
		if ("alibaba.aliqin.fc.sms.num.send".equals(p.get("method"))) {
			String[] error = send(p.get("app_key"), p.get("rec_num"), p.get("sms_free_sign_name"), p.get("sms_template_code"), p.get("sms_param"));
			JSONObject answer = new JSONObject();
			if (error == null) {
				JSONObject result = new JSONObject().element("err_code", "0").element("success", true);
				answer.put("alibaba_aliqin_fc_sms_num_send_response", new JSONObject().element("result", result).element("request_id", id));
			} else {
				answer.put("error_response", new JSONObject().element("code", 15).element("msg", error[1]).element("sub_code", error[0]));
			}
			return newFixedLengthResponse(Response.Status.OK, "application/json;charset=UTF-8", answer.toString());
		}
		return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "unknown call");
	}

	/** Delivers the SMS to each number and returns null, or returns {code, message} of why it is refused. */
	private String[] send(String key, String numbers, String signName, String templateCode, String param) {
		if (key == null || numbers == null || signName == null || templateCode == null) {
			return new String[] {"isv.MISSING_PARAMETERS", "missing required parameter"};
		}
		String[] mobiles = numbers.split(",");
		for (String number : mobiles) {
			if (!number.matches("\\d{11}")) {
				return new String[] {"isv.MOBILE_NUMBER_ILLEGAL", "illegal mobile number"};
			}
		}
		for (String number : mobiles) {
			String line = number + " " + signName + " " + templateCode + " " + param;
			System.out.println("delivered: " + line);
			delivered.add(line);
		}
		return null;
	}

}

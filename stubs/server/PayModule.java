/*
 * Stand-in for the SCJY school server's online pay (Pay.svc: GetPayList, GetAlipayConfig, GetPayState) and for
 * the notify address it hands to Alipay (Pay.svc/AlipayNotify, our name: the code takes it from the config).
 * The bills are seeded ("payBills": one payer SN each). GetAlipayConfig hands out the Alipay settings with a
 * private key this server makes (RSA, once per server): the app signs the order with it on the phone, as its
 * AlipayManager does. A bill becomes paid only when Alipay (its stand-in) notifies the server of a paid order
 * whose signature checks with that key and whose amount is the bill's.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayModule
{
	private final List<JSONObject> mBills = new ArrayList<JSONObject>();
	private KeyPair mKeys;

	public static void register(StubServer server)
	{
		PayModule module = new PayModule();
		JSONArray bills = server.store.seed.optJSONArray("payBills");
		for (int i = 0; i < bills.length(); i++) module.mBills.add(bills.optJSONObject(i));
		server.register("GetPayList", module::getPayList);
		server.register("GetAlipayConfig", module::getAlipayConfig);
		server.register("GetPayState", module::getPayState);
		server.register("AlipayNotify", module::alipayNotify);
	}

	private JSONObject bill(JSONObject payer, String orderId)
	{
		for (JSONObject bill : mBills)
		{
			if (bill.optString("OrderId").equals(orderId) && (payer == null || bill.optString("SN").equals(payer.optString("SN")))) return bill;
		}
		return null;
	}

	/** The payer's bills in the given states, newest (highest ID) first, below MaxId (-1: from the newest). */
	void getPayList(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		long maxId = Long.parseLong(call.param("MaxId"));
		int pageSize = Integer.parseInt(call.param("PageSize"));
		List<String> states = java.util.Arrays.asList(call.param("States").split(","));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject bill : mBills)
		{
			if (bill.optString("SN").equals(person.optString("SN")) && states.contains(bill.optString("PayState")) && (maxId < 0 || bill.getLong("ID") < maxId)) found.add(bill);
		}
		found.sort((a, b) -> Long.compare(b.optLong("ID"), a.optLong("ID")));
		JSONArray page = new JSONArray();
		for (int i = 0; i < found.size() && i < pageSize; i++)
		{
			JSONObject item = new JSONObject(found.get(i).toString());
			item.remove("SN");
			page.put(item);
		}
		call.ok(page);
	}

	void getAlipayConfig(StubServer.Call call) throws Exception
	{
		if (AccountModule.signedIn(call) == null) return;
		if (mKeys == null)
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			mKeys = generator.generateKeyPair();
		}
		JSONArray config = new JSONArray();
		String[] pairs = { "partner", "2088000000000001", "seller_email", "pay@school.example", "payment_type", "1", "input_charset", "utf-8",
				"sign_typeM", "RSA", "serviceM", "mobile.securitypay.pay", "notify_urlM", "http://" + call.server.getAddress() + "/Pay.svc/AlipayNotify",
				"PrivateKeyM", Base64.getEncoder().encodeToString(mKeys.getPrivate().getEncoded()) };
		for (int i = 0; i < pairs.length; i += 2) config.put(new JSONObject().put("KeyText", pairs[i]).put("KeyValue", pairs[i + 1]));
		call.ok(config);
	}

	void getPayState(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONObject bill = bill(person, call.param("OrderId"));
		if (bill == null) call.fail(1, "订单不存在");
		else call.ok(new JSONObject().put("OrderId", bill.optString("OrderId")).put("PayState", bill.optInt("PayState")));
	}

	/** Alipay's notice of a paid order (param "order": the signed order string the app handed to Alipay). */
	void alipayNotify(StubServer.Call call) throws Exception
	{
		String order = call.param("order");
		int at = order.indexOf("&sign=\"");
		boolean signed = false;
		if (mKeys != null && at > 0)
		{
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(mKeys.getPublic());
			signature.update(order.substring(0, at).getBytes("UTF-8"));
			try
			{
				signed = signature.verify(Base64.getMimeDecoder().decode(URLDecoder.decode(field(order, "sign"), "UTF-8")));
			}
			catch (IllegalArgumentException e)
			{
				signed = false;
			}
		}
		JSONObject bill = bill(null, field(order, "out_trade_no"));
		if (!signed || bill == null || !bill.optString("PayAmount").equals(field(order, "total_fee")))
		{
			call.fail(1, "fail");
			return;
		}
		bill.put("PayState", 1).put("PayDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		call.ok(null);
	}

	private static String field(String order, String name)
	{
		Matcher m = Pattern.compile("(?:^|&)" + name + "=\"([^\"]*)\"").matcher(order);
		return m.find() ? m.group(1) : "";
	}
}

/*
 * Turns a JSON array of key/value pairs, where each element holds a KeyText name and a KeyValue
 * string, into a set of payment settings. parseEntity walks the array once and copies each
 * recognised value into a string field that a getter exposes. Names it does not recognise are
 * ignored.
 */
package com.renrarix.scjy.data.entity.onlinepay;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlipayEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each field starts as an empty string, so a getter returns "" rather than null when no
	 * element carries the matching KeyText.
	 */
	private String mService = "";
	private String mPartner = "";
	private String mInputCharset = "";
	private String mPaymentType = "";
	private String mSellerId = "";
	private String mNotifyUrl = "";
	private String mSign = "";
	private String mSignType = "";

	public String getService() {
		return mService;
	}

	public String getPartner() {
		return mPartner;
	}

	public String getInputCharset() {
		return mInputCharset;
	}

	public String getPaymentType() {
		return mPaymentType;
	}

	public String getSellerId() {
		return mSellerId;
	}

	public String getNotifyUrl() {
		return mNotifyUrl;
	}

	public String getSign() {
		return mSign;
	}

	public String getSignType() {
		return mSignType;
	}

	/**
	 * An element whose KeyText or KeyValue is missing or null is skipped. An element that is not
	 * an object makes getJSONObject throw JSONException. If a name appears twice, the later
	 * element wins, because each match overwrites the field.
	 */
	@Override
	public void parseEntity(String jsonStr) throws JSONException {
		JSONArray array = new JSONArray(jsonStr);
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonItem = array.getJSONObject(i);
			if (!jsonItem.isNull("KeyText") && !jsonItem.isNull("KeyValue")) {
				String keyText = jsonItem.getString("KeyText");
				if ("partner".equals(keyText)) {
					mPartner = jsonItem.getString("KeyValue");
				}
				if ("payment_type".equals(keyText)) {
					mPaymentType = jsonItem.getString("KeyValue");
				}
				if ("input_charset".equals(keyText)) {
					mInputCharset = jsonItem.getString("KeyValue");
				}
				if ("seller_email".equals(keyText)) {
					mSellerId = jsonItem.getString("KeyValue");
				}
				// Names must match exactly, including case and the trailing M on sign_typeM,
				// PrivateKeyM, notify_urlM and serviceM. The PrivateKeyM value is stored in mSign
				// and the seller_email value in mSellerId.
				if ("sign_typeM".equals(keyText)) {
					mSignType = jsonItem.getString("KeyValue");
				}
				if ("PrivateKeyM".equals(keyText)) {
					mSign = jsonItem.getString("KeyValue");
				}
				if ("notify_urlM".equals(keyText)) {
					mNotifyUrl = jsonItem.getString("KeyValue");
				}
				if ("serviceM".equals(keyText)) {
					mService = jsonItem.getString("KeyValue");
				}
			}
		}
	}
}

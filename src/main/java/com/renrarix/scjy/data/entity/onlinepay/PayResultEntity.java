/*
 * Reduces a payment-status JSON object to a single success flag.
 */
package com.renrarix.scjy.data.entity.onlinepay;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean mPaySuccess;

	public boolean isPaySuccess() {
		return mPaySuccess;
	}

	public void setPaySuccess(boolean paySuccess) {
		this.mPaySuccess = paySuccess;
	}
	
	@Override
	public void parseEntity(String jsonStr) throws JSONException {			
		JSONObject jsonObj = new JSONObject(jsonStr);	
		// Only a PayState of exactly 1 counts as success, and 0, 2 or any other integer gives
		// false. A missing or null PayState leaves the flag unchanged, which is false on a new
		// instance.
		if (!jsonObj.isNull("PayState")) {
			mPaySuccess = jsonObj.getInt("PayState")==1?true:false;
		}	
	}
	
}

/*
 * Reads the number of unpaid items from the UnpayCount key of a JSON object.
 */
package com.renrarix.scjy.data.entity.onlinepay;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UnpayCountEntity  extends BaseEntity implements Serializable  {
	
	private static final long serialVersionUID = 1L;
	
	private int mUnpayCount;

	public int getUnpayCount() {
		return mUnpayCount;
	}

	public void setUnpayCount(int unpayCount) {
		this.mUnpayCount = unpayCount;
	}

	@Override
	public void parseEntity(String jsonStr) throws JSONException {			
		JSONObject jsonObj = new JSONObject(jsonStr);	
		// If UnpayCount is absent or null, the count keeps its prior value, 0 on a new instance. A
		// value that is not a number makes getInt throw JSONException.
		if (!jsonObj.isNull("UnpayCount")) {
			mUnpayCount = jsonObj.getInt("UnpayCount");
		}	
	}
}

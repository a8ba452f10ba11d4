/*
 * Parses a JSON array of payment objects into a list of OnlinePayEntity, one per element, in array
 * order.
 */
package com.renrarix.scjy.data.entity.onlinepay;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OnlinePayListEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<OnlinePayEntity> mOnlinePays = new ArrayList<OnlinePayEntity>();

	public List<OnlinePayEntity> getPays() {
		return mOnlinePays;
	}

	/**
	 * Results are appended to the existing list, so two calls on one instance accumulate both
	 * responses. getPays hands back this same list object.
	 */
	@Override
	public void parseEntity(String jsonStr) throws JSONException {
		JSONArray array = new JSONArray(jsonStr);
		for (int i = 0; i < array.length(); i++) {
			OnlinePayEntity pay = new OnlinePayEntity();
			String json = array.getString(i);
			pay.parseEntity(json);
			mOnlinePays.add(pay);
		}
	}
}

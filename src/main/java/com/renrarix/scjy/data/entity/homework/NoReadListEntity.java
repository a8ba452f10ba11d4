/*
 * Parses a JSON array of class entries into NoReadEntity items, keeping array order.
 */
package com.renrarix.scjy.data.entity.homework;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NoReadListEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<NoReadEntity> mNoReads = new ArrayList<NoReadEntity>();

	public List<NoReadEntity> getNoReads() {
		return mNoReads;
	}

	@Override
	public void parseEntity(String jsonStr) throws JSONException {
		JSONArray array = new JSONArray(jsonStr);
		for (int i = 0; i < array.length(); i++) {
			NoReadEntity item = new NoReadEntity();
			// Each element goes through getString and is parsed again; the results are appended to
			// the held list.
			item.parseEntity(array.getString(i));
			mNoReads.add(item);
		}
	}
}

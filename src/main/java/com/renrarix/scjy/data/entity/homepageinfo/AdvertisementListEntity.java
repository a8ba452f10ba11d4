/*
 * Parses a JSON array into AdvertisementEntity items, in array order.
 */
package com.renrarix.scjy.data.entity.homepageinfo;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AdvertisementListEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<AdvertisementEntity> mAdvertisements = new ArrayList<AdvertisementEntity>();

	public List<AdvertisementEntity> getAdvertisements() {
		return mAdvertisements;
	}

	@Override
	public void parseEntity(String jsonStr) throws JSONException {
		JSONArray array = new JSONArray(jsonStr);
		for (int i = 0; i < array.length(); i++) {
			AdvertisementEntity item = new AdvertisementEntity();
			// getString hands back each element as JSON text, which the item parses again; items
			// are appended, so a second parseEntity call adds to the earlier ones.
			item.parseEntity(array.getString(i));
			mAdvertisements.add(item);
		}
	}
}

/*
 * One home-page carousel advert parsed from a JSON object: name, target URL and image URL.
 */
package com.renrarix.scjy.data.entity.homepageinfo;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页轮播广告
 */
public class AdvertisementEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mADName = "";
	private String mADUrl = "";
	private String mImageUrl = "";

	public String getADName() {
		return mADName;
	}

	public String getADUrl() {
		return mADUrl;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	@Override
	public void parseEntity(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);

		// A missing or JSON-null key leaves the field at its empty-string default, so the getters
		// do not return null after parsing.
		if (!json.isNull("ADName")) {
			mADName = json.getString("ADName");
		}

		if (!json.isNull("ADUrl")) {
			mADUrl = json.getString("ADUrl");
		}

		if (!json.isNull("ImageUrl")) {
			mImageUrl = json.getString("ImageUrl");
		}
	}
}

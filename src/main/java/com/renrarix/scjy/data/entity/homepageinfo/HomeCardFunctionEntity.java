/*
 * One home-page function card parsed from a JSON object: identity, name, logo, title, image, memo,
 * creation date, a type code and a value. The type code is read as an int; all other fields are
 * kept as strings.
 */
package com.renrarix.scjy.data.entity.homepageinfo;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页功能卡片
 */
public class HomeCardFunctionEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The string fields default to "", so a card missing a key still gives non-null getters.
	 */
	private String mFunctionID = "";
	private String mFunctionName = "";
	private String mFunctionLogo = "";
	private String mFunctionTitle = "";
	private String mFunctionImage = "";
	private String mFunctionMemo = "";
	private String mFunctionCreateDate = "";
	private int mFunctionType;				//1 功能模块，3 网页（带token），4 网页
	private String mFunctionValue = "";

	public String getFunctionID() {
		return mFunctionID;
	}

	public String getFunctionName() {
		return mFunctionName;
	}

	public String getFunctionLogo() {
		return mFunctionLogo;
	}

	public String getFunctionTitle() {
		return mFunctionTitle;
	}

	public String getFunctionImage() {
		return mFunctionImage;
	}

	public String getFunctionMemo() {
		return mFunctionMemo;
	}

	public String getFunctionCreateDate() {
		return mFunctionCreateDate;
	}

	public int getFunctionType() {
		return mFunctionType;
	}

	public String getFunctionValue() {
		return mFunctionValue;
	}

	@Override
	public void parseEntity(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);

		// Each key is read only when it is present and not JSON null; otherwise the default stays.
		if (!json.isNull("FunctionID")) {
			mFunctionID = json.getString("FunctionID");
		}

		if (!json.isNull("FunctionName")) {
			mFunctionName = json.getString("FunctionName");
		}

		if (!json.isNull("FunctionLogo")) {
			mFunctionLogo = json.getString("FunctionLogo");
		}

		if (!json.isNull("FunctionTitle")) {
			mFunctionTitle = json.getString("FunctionTitle");
		}

		if (!json.isNull("FunctionImage")) {
			mFunctionImage = json.getString("FunctionImage");
		}

		if (!json.isNull("FunctionMemo")) {
			mFunctionMemo = json.getString("FunctionMemo");
		}

		if (!json.isNull("FunctionCreateDate")) {
			mFunctionCreateDate = json.getString("FunctionCreateDate");
		}

		if (!json.isNull("FunctionType")) {
			// getInt also accepts a numeric string such as "3"; a missing type leaves 0, which
			// matches none of the codes listed on the field.
			mFunctionType = json.getInt("FunctionType");
		}

		if (!json.isNull("FunctionValue")) {
			mFunctionValue = json.getString("FunctionValue");
		}
	}
}

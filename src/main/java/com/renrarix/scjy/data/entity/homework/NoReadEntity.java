/*
 * One class with its students who have not read a homework, parsed from JSON. The same type serves
 * both levels: a class entry fills ClassName and RealNameList, and each nested entry fills only
 * RealName.
 */
package com.renrarix.scjy.data.entity.homework;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业未读：一个班级及其未读的学生（学生项只有姓名）
 */
public class NoReadEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mClassName = "";
	private String mRealName = "";
	private List<NoReadEntity> mRealNameList = new ArrayList<NoReadEntity>();

	public String getClassName() {
		return mClassName;
	}

	public String getRealName() {
		return mRealName;
	}

	public List<NoReadEntity> getRealNameList() {
		return mRealNameList;
	}

	@Override
	public void parseEntity(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);

		if (!json.isNull("ClassName")) {
			mClassName = json.getString("ClassName");
		}

		if (!json.isNull("RealName")) {
			mRealName = json.getString("RealName");
		}

		if (!json.isNull("RealNameList")) {
			JSONArray array = json.getJSONArray("RealNameList");
			for (int i = 0; i < array.length(); i++) {
				NoReadEntity item = new NoReadEntity();
				// Each nested element is parsed as its own NoReadEntity and appended; the nesting
				// depth follows the JSON.
				item.parseEntity(array.getString(i));
				mRealNameList.add(item);
			}
		}
	}
}

/*
 * Holds either one selectable class or course (ID, name and a local checked flag) or, for the
 * combined reply, the raw JSON text of its class and course lists.
 */
package com.renrarix.scjy.data.entity.homework;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 布置作业可选的班级或科目；GetClassAndCourse 的应答（ClassInfos、CourseInfos 两个列表）也由它解析
 */
public class ClassAndCourseEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private long mID;
	private String mName = "";
	private boolean mChecked;

	/**
	 * The default "[]" lets a caller parse the list as an empty JSON array when the key is absent.
	 */
	private String mClassInfos = "[]";
	private String mCourseInfos = "[]";

	public long getID() {
		return mID;
	}

	public String getName() {
		return mName;
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
	}

	public String getClassInfos() {
		return mClassInfos;
	}

	public String getCourseInfos() {
		return mCourseInfos;
	}

	@Override
	public void parseEntity(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);

		if (!json.isNull("ID")) {
			mID = json.getLong("ID");
		}

		if (!json.isNull("Name")) {
			mName = json.getString("Name");
		}

		// getString on an array returns its JSON text, which is stored unparsed.
		if (!json.isNull("ClassInfos")) {
			mClassInfos = json.getString("ClassInfos");
		}

		if (!json.isNull("CourseInfos")) {
			mCourseInfos = json.getString("CourseInfos");
		}
	}
}

/*
 * Parses a JSON array of attendance records into AttendRecordEntity objects, one per element, kept
 * in array order.
 */
package com.renrarix.scjy.data.entity.register;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AttendRecordListEntity extends BaseEntity implements Serializable{

	private static final long serialVersionUID = 1L;

	private List<AttendRecordEntity> mAttendRecords = new ArrayList<AttendRecordEntity>();

	public List<AttendRecordEntity> getAttendRecordEntity() {
		return mAttendRecords;
	}

	/**
	 * Each call appends to the existing list, and getAttendRecordEntity returns that same mutable
	 * list. A malformed element throws JSONException after the earlier records have already been
	 * added.
	 */
	@Override
	public void parseEntity(String jsonStr) throws JSONException {
		JSONArray array = new JSONArray(jsonStr);
		for (int i = 0; i < array.length(); i++) {
			AttendRecordEntity attendRecord = new AttendRecordEntity();
			String json = array.getString(i);
			attendRecord.parseEntity(json);
			mAttendRecords.add(attendRecord);
		}
	}
}

/*
 * Parses a JSON array into ABGroupEntity objects kept in array order, handing each element's text
 * to ABGroupEntity.parseEntity.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ABGroupListEntity extends BaseEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private List<ABGroupEntity> mGroups;
	
	public ABGroupListEntity(){
		
		mGroups = new ArrayList<ABGroupEntity>();
	}

	public List<ABGroupEntity> getABGroupEntity() {
		return mGroups;
	}

	@Override
	public void parseEntity(String string) throws JSONException {
		// Appends to the existing list, so a second parse adds to the first results; a malformed
		// element throws and stops the loop, leaving the earlier groups in place.
		JSONArray array = new JSONArray(string);

		for (int i = 0; i < array.length(); i++) {

			ABGroupEntity group = new ABGroupEntity();
			
			String objectItem = array.getString(i);
			
			group.parseEntity(objectItem);
			
			mGroups.add(group);
		}
	}
}

/*
 * Parses a JSON array of groups the same way as ABGroupListEntity, but leaves out groups whose SN
 * has "13" at positions 5 and 6.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.normal.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ACABGroupListEntity extends BaseEntity implements Serializable{

private static final long serialVersionUID = 1L;
	
	private List<ABGroupEntity> mGroups;
	
	public ACABGroupListEntity(){
		
		mGroups = new ArrayList<ABGroupEntity>();
	}

	public List<ABGroupEntity> getABGroupEntity() {
		return mGroups;
	}
	
	/**
	 * A non-empty SN is kept only if characters 5 and 6 are not "13"; for instance "ABCDE13X" is
	 * dropped and "ABCDE12X" is kept. An SN shorter than 7 characters makes substring throw, and
	 * groups with an empty SN are always kept.
	 */
	private void addABGroup(ABGroupEntity group){
		if(!StringUtil.isEmpty(group.getSN())){
			if(!group.getSN().substring(5,7).equals("13")){
				mGroups.add(group);
			}
		}else{	
			mGroups.add(group);
		}
	}

	@Override
	public void parseEntity(String string) throws JSONException {
		JSONArray array = new JSONArray(string);

		for(int i = 0 ; i < array.length(); i++){

			ABGroupEntity group = new ABGroupEntity();
			
			String objectItem = array.getString(i);
			
			group.parseEntity(objectItem);
			
			addABGroup(group);
		}
	}
}

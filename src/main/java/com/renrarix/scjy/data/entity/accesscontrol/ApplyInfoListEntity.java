/*
 * Decodes a JSON array of application records into ApplyInfoEntity objects kept in array order, by
 * passing each element's string form to ApplyInfoEntity.parseEntity.
 */
package com.renrarix.scjy.data.entity.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ApplyInfoListEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private List<ApplyInfoEntity> mApplyInfos = new ArrayList<ApplyInfoEntity>();
	
	public ApplyInfoListEntity()
	{
		
	}

	public List<ApplyInfoEntity> getApplyInfos()
	{
		// Returns the list object itself, so changes a caller makes to it show up here.
		return mApplyInfos;
	}

	@Override
	public void parseEntity(String json) throws JSONException
	{
		JSONArray array = new JSONArray(json);
		// Results are appended to the existing list without clearing it, so a second call
		// accumulates. An element that fails to parse stops the loop, and the items added before
		// it are kept.
		for(int i = 0; i < array.length(); i ++)
		{
			ApplyInfoEntity entity = new ApplyInfoEntity();
			String itemJson = array.getString(i);
			entity.parseEntity(itemJson);
			mApplyInfos.add(entity);
		}
	}

}

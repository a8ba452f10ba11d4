/*
 * Turns a JSON array into ExpressEntity items in array order, each built from its element's string
 * form by ExpressEntity.parseEntity.
 */
package com.renrarix.scjy.data.entity.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ExpressListEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private List<ExpressEntity> mExpressInfos = new ArrayList<ExpressEntity>();
	
	public ExpressListEntity()
	{
		
	}

	public List<ExpressEntity> getExpressInfos()
	{
		return mExpressInfos;
	}

	@Override
	public void parseEntity(String json) throws JSONException
	{
		JSONArray array = new JSONArray(json);
		// The list is not cleared first, so repeated calls append. getExpressInfos returns this
		// same list, and an element that fails to parse leaves the earlier items in it.
		for(int i = 0; i < array.length(); i ++)
		{
			ExpressEntity entity = new ExpressEntity();
			String itemJson = array.getString(i);
			entity.parseEntity(itemJson);
			mExpressInfos.add(entity);
		}
	}
}

/*
 * Parses a JSON array text into SpMsgEntity objects, one per element, in array order.
 */
package com.renrarix.scjy.data.entity.sp;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SpMsgListEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID	= 1L;
	
	private List<SpMsgEntity> mSpMsgCells = new ArrayList<SpMsgEntity>();

	public List<SpMsgEntity> getSpMsgCells()
	{
		return mSpMsgCells;
	}
	
	@Override
	public void parseEntity(String jsonString) throws JSONException
	{
		JSONArray jsonArray = new JSONArray(jsonString);
		// Each element's text is parsed by SpMsgEntity and appended, so an exception stops the
		// loop with earlier messages already in the list; getSpMsgCells returns this same live
		// list.
		for(int i = 0; i < jsonArray.length(); i++)
		{
			SpMsgEntity msgCell = new SpMsgEntity();
			String json1 = jsonArray.getString(i);
			msgCell.parseEntity(json1);
			mSpMsgCells.add(msgCell);
		}
	}
}

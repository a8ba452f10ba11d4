/*
 * Turns a JSON array of person entry and exit records into a list, with one PersonOutInEntity per
 * element.
 */
package com.renrarix.scjy.data.entity.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PersonOutInListEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private List<PersonOutInEntity> mPersonOutIns;
	
	public PersonOutInListEntity()
	{
		super();
		
		mPersonOutIns = new ArrayList<PersonOutInEntity>();
	}
	
	public List<PersonOutInEntity> getPersonOutIns()
	{
		// The internal list is returned directly, so edits through it change this entity.
		return (mPersonOutIns);
	}

	@Override
	public void parseEntity(String entityText) throws JSONException
	{
		JSONArray json = new JSONArray(entityText);
		
		// Parsing appends to the list rather than replacing it. A bad element throws after the
		// earlier records have been added.
		for (int i = 0; i < json.length(); i++)
		{
			PersonOutInEntity personOutIn = new PersonOutInEntity();
			
			String text = json.getString(i);
			
			personOutIn.parseEntity(text);
			
			mPersonOutIns.add(personOutIn);
		}
	}

}

/*
 * Turns a JSON array of objects into a list of AboutInfoEntity, one per element and in array
 * order.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AboutInfoListEntity extends BaseEntity implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private List<AboutInfoEntity> mAboutInfos;
	
	public AboutInfoListEntity(){
		
		mAboutInfos = new ArrayList<AboutInfoEntity>();
	}

	public List<AboutInfoEntity> getAboutInfoEntity() {
		return mAboutInfos;
	}

	/**
	 * Adds to the list made in the constructor, so repeated calls accumulate; an element that is
	 * not a JSON object makes parsing throw, keeping the entries added before it.
	 */
	@Override
	public void parseEntity(String string) throws JSONException {
		
		JSONArray array = new JSONArray(string);

		for (int i = 0; i < array.length(); i++) {

			AboutInfoEntity aboutInfo = new AboutInfoEntity();
			
			String objectItem = array.getString(i);
			aboutInfo.parseEntity(objectItem);
			
			mAboutInfos.add(aboutInfo);
		}
		
	}
	
}

/*
 * Parses a JSON array of app entries and buckets them by function group, then answers whether any
 * bucket holds an entry with new information.
 */
package com.renrarix.scjy.data.entity;

import android.content.Context;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AppListEntity extends BaseEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Keys are the function group written as a decimal string, e.g. group 3 is "3"; each list
	 * keeps array order.
	 */
	private Map<String,List<AppEntity>> mApps;
	
	public AppListEntity(){
		
		mApps = new HashMap<String, List<AppEntity>>();
	}

	public Map<String,List<AppEntity>> getApps() {
		return mApps;
	}

	/**
	 * A JSON error is caught and printed, so entries parsed before the bad element stay in the map
	 * and the caller gets no exception.
	 */
	@Override
	public void parseEntity(String string) {

		try {
			JSONArray array = new JSONArray(string);

			for (int i = 0; i < array.length(); i++) {

				AppEntity app = new AppEntity();
				String objectItem = array.getString(i);
				app.parseEntity(objectItem);

				if(mApps.containsKey(String.valueOf(app.getFunctionGroup()))){
					
					mApps.get(String.valueOf(app.getFunctionGroup())).add(app);
				}else{
					
					List<AppEntity> appaList = new ArrayList<AppEntity>();
					appaList.add(app);
					mApps.put(String.valueOf(app.getFunctionGroup()), appaList);
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Checks buckets in HashMap key order and stops at the first entry whose isNewInfo is true; an
	 * empty map gives false.
	 */
	public boolean isNewInfo(Context context) {
		
		Object[] key = mApps.keySet().toArray(); 
		
		for(int i = 0 ; i < key.length; i++){
			
			List<AppEntity> appaList = mApps.get((String) key[i]);
			
			for(int n = 0; n < appaList.size(); n++){
				
				AppEntity app = appaList.get(n);
				
				if(app.isNewInfo(context)){
					
					return true;
				}
			}
		}
		return false;
	}
}

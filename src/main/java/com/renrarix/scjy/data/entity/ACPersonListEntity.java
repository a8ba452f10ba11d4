/*
 * Parses a JSON array into PersonEntity objects, skipping those whose class SN has "13" at
 * positions 5 and 6 and any whose SN is already in the list.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.normal.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ACPersonListEntity extends BaseEntity implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private List<PersonEntity> mPersons;
	
	public ACPersonListEntity(){
		
		mPersons = new ArrayList<PersonEntity>();
	}

	public List<PersonEntity> getPersons() {
		return mPersons;
	}
	
	/**
	 * Applies the same class SN filter as ACABGroupListEntity, and a class SN shorter than 7
	 * characters throws. A linear scan then drops duplicates by SN, so the first person with a
	 * given SN wins and n entries cost up to n squared comparisons.
	 */
	private void addPerson(PersonEntity person){
		if(!StringUtil.isEmpty(person.getClassSN())){
			if(!person.getClassSN().substring(5,7).equals("13")){
				for(PersonEntity item : mPersons){
					
					if(item.getSN().equals(person.getSN())){
						return;
					}
				}					
				mPersons.add(person);					
			}
		}else{			
			for(PersonEntity item : mPersons){
				
				if(item.getSN().equals(person.getSN())){
					return;
				}
			}					
			mPersons.add(person);			
		}
	}

	@Override
	public void parseEntity(String string) throws JSONException {
		
		JSONArray array = new JSONArray(string);

		for(int i = 0 ; i < array.length(); i++){

			PersonEntity person = new PersonEntity();
			
			String objectItem = array.getString(i);
			
			person.parseEntity(objectItem);
			
			addPerson(person);
		}
	}
}

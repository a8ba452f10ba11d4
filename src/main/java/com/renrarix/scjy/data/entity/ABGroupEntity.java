/*
 * Holds one group's SN, name, type and class id parsed from JSON, plus view state: whether it is
 * open, whether it is checked, and its PersonEntity members. getCount and the checked helpers read
 * the member list, which parseEntity never fills, so it has to be supplied through setPersons.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ABGroupEntity extends BaseEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String mSN = "";
	private String mName = "";
	private String mType = "";
	private int mClassID;
	private boolean mOpen;
	private boolean mCheck;
	private List<PersonEntity> mPersons;
	
	public ABGroupEntity(){
		
	}

	public int getClassID() {
		return mClassID;
	}

	public void setClassID(int ClassID) {
		mClassID = ClassID;
	}

	public String getSN() {
		return mSN;
	}

	public void setSN(String sn) {
		mSN = sn;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	public boolean isOpen() {
		return mOpen;
	}

	public void setOpen(boolean open) {
		mOpen = open;
	}

	public boolean isCheck() {
		return mCheck;
	}

	public void setCheck(boolean check) {
		mCheck = check;
	}

	public List<PersonEntity> getPersons() {
		return mPersons;
	}

	public void setPersons(List<PersonEntity> persons) {
		mPersons = persons;
	}
	
	/**
	 * Applies the flag to every member; does nothing when no list is set.
	 */
	public void setItemsChecked(boolean isChecked){
		if(mPersons != null){
			for(PersonEntity item : mPersons){
				item.setChecked(isChecked);
			}
		}
	}
	
	/**
	 * Returns 1, plus the member count only when the group is open and a list exists: open with 3
	 * members gives 4, and closed gives 1.
	 */
	public int getCount(){
		if(mOpen && mPersons != null){
			return mPersons.size() + 1;
		}else{
			return 1;
		}
	}
	
	/**
	 * True when no list is set, the list is empty, or every member is checked; it stops at the
	 * first unchecked member.
	 */
	public boolean isAllItemChecked(){
		
		boolean isAllItemChecked = true;
		
		if(mPersons != null){
			
			for(PersonEntity item : mPersons){
				
				if(!item.isChecked()){
					
					isAllItemChecked = false;
					break;
				}
			}
		}
		return isAllItemChecked;
	}

	/**
	 * Fields keep their current values when a key is missing or JSON null; a ClassID that is not a
	 * number makes getInt throw JSONException.
	 */
	@Override
	public void parseEntity(String string) throws JSONException {
		JSONObject object = new JSONObject(string);
		
		if(!object.isNull("SN")){
			
			mSN = object.getString("SN");
		}
		
		if(!object.isNull("Name")){
			
			mName = object.getString("Name");
		}
		
		if(!object.isNull("Type")){
			
			mType = object.getString("Type");
		}
		
		if(!object.isNull("ClassID")){
			
			mClassID = object.getInt("ClassID");
		}
	}
}

/*
 * Describes one app entry parsed from JSON, with name, value, id, function group, type and picture
 * id. AppListEntity groups these entries by function group. isNewInfo decides from the value code
 * whether the entry has something pending, asking GZNewSet for unread counts or ShareManager for
 * an unpaid count.
 */
package com.renrarix.scjy.data.entity;

import android.content.Context;

import com.renrarix.scjy.data.database.gradezone.GZNewSet;
import com.renrarix.scjy.data.entity.gradezone.GZUnreadEntity;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEntity extends BaseEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * String fields start empty and int fields start at zero, which is what remains when
	 * parseEntity finds no key.
	 */
	private String mName ="";
	private String mValue = "";
	private int mID;
	private int mFunctionGroup;
	private int mType;
	private String mPictureID = "";
	
	
	public AppEntity(){
		
	}


	public String getName() {
		return mName;
	}


	public void setName(String name) {
		mName = name;
	}


	public String getValue() {
		return mValue;
	}


	public void setValue(String value) {
		mValue = value;
	}


	public int getID() {
		return mID;
	}


	public void setID(int ID) {
		mID = ID;
	}


	public int getFunctionGroup() {
		return mFunctionGroup;
	}


	public void setFunctionGroup(int functionGroup) {
		mFunctionGroup = functionGroup;
	}


	public int getType() {
		return mType;
	}


	public void setType(int type) {
		mType = type;
	}


	public String getPictureID() {
		return mPictureID;
	}


	public void setPictureID(String pictureID) {
		mPictureID = pictureID;
	}


	/**
	 * Reads each key only when it is present and not JSON null; a non-numeric ID, FunctionGroup or
	 * Type makes getInt throw JSONException.
	 */
	@Override
	public void parseEntity(String string) throws JSONException {
		JSONObject object = new JSONObject(string);
		
		if(!object.isNull("Name")){
			
			mName = object.getString("Name");
		}
		
		if(!object.isNull("Value")){
			
			mValue = object.getString("Value");
		}
		
		if(!object.isNull("ID")){
			
			mID = object.getInt("ID");
		}
		
		if(!object.isNull("FunctionGroup")){
			
			mFunctionGroup = object.getInt("FunctionGroup");
		}
		
		if(!object.isNull("Type")){
			
			mType = object.getInt("Type");
		}
		
		if(!object.isNull("PictureID")){
			
			mPictureID = object.getString("PictureID");
		}
	}
	
	/**
	 * Only the value codes "0007" and "0013" can report new information; every other value returns
	 * false without calling GZNewSet or ShareManager.
	 */
	public boolean isNewInfo(Context context) {

		if ("0007".equals(mValue)) {	
			GZUnreadEntity unreadEntity = GZNewSet.getTotalUnreadCount(context);

			// Any unread blog or comment makes the sum positive and the entry new; for example, 0
			// blogs and 2 comments give 2.
			if(unreadEntity.getBlogCount() + unreadEntity.getCommentCount() > 0){					
				return true;					
			}
			
		}else if("0013".equals(mValue)){//缴费信息
			
			int total = ShareManager.getUnpayCount(context, GlobalManager.getSN(context), 0);
			if(total > 0){
				return true;
			}
		}
		return false;
	}
}

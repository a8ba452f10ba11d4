/*
 * Holds one online payment record, parsed from a single JSON object, with setters so callers can
 * also fill or change it directly. parseEntity copies each known key into its field only when that
 * key is present and not null. An absent key leaves the previous or default value in place.
 * OnlinePayListEntity builds one of these for each array element.
 */
package com.renrarix.scjy.data.entity.onlinepay;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlinePayEntity extends BaseEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * mID and mPayState default to 0 and mOrderId to null, while the other strings default to "".
	 * A response without OrderId therefore leaves getOrderId returning null.
	 */
	private  long mID;
	private  String mOrderId;
	private  String mProjectName="";
	private  String mTitle="";
	/**
	 * The date and the amount are kept as the raw strings from the server, and nothing here parses
	 * or formats them.
	 */
	private  String mPayEndDate="";
	private  String mPayAmount="";
	private  String mDuring="";
	private  String mInstruction="";
	private  int mPayState;
	
	public long getID() {
		return mID;
	}

	public void setID(long iD) {
		mID = iD;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public void setOrderId(String orderId) {
		mOrderId = orderId;
	}

	public String getProjectName() {
		return mProjectName;
	}

	public void setProjectName(String projectName) {
		this.mProjectName = projectName;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getPayEndDate() {
		return mPayEndDate;
	}

	public void setPayEndDate(String payEndDate) {
		this.mPayEndDate = payEndDate;
	}

	public String getPayAmount() {
		return mPayAmount;
	}

	public void setPayAmount(String payAmount) {
		this.mPayAmount = payAmount;
	}

	public String getDuring() {
		return mDuring;
	}

	public void setDuring(String during) {
		this.mDuring = during;
	}

	public String getInstruction() {
		return mInstruction;
	}

	public void setInstruction(String instruction) {
		this.mInstruction = instruction;
	}

	public int getPayState() {
		return mPayState;
	}

	public void setPayState(int payState) {
		this.mPayState = payState;
	}

	/**
	 * getLong and getInt also accept numeric strings such as "42". A value that is not a number
	 * throws JSONException, which stops parsing with the fields read before it already changed.
	 */
	@Override
	public void parseEntity(String jsonStr) throws JSONException {			
		JSONObject jsonObj = new JSONObject(jsonStr);		
		if (!jsonObj.isNull("ID")) {
			mID = jsonObj.getLong("ID");
		}	
		if (!jsonObj.isNull("OrderId")) {
			mOrderId = jsonObj.getString("OrderId");
		}
		if (!jsonObj.isNull("ProjectName")) {
			mProjectName = jsonObj.getString("ProjectName");
		}
		if (!jsonObj.isNull("Title")) {
			mTitle = jsonObj.getString("Title");
		}		
		if (!jsonObj.isNull("PayEndDate")) {
			mPayEndDate = jsonObj.getString("PayEndDate");
		}
		if (!jsonObj.isNull("PayAmount")) {
			mPayAmount = jsonObj.getString("PayAmount");
		}
		if (!jsonObj.isNull("During")) {
			mDuring = jsonObj.getString("During");
		}	
		if (!jsonObj.isNull("Instruction")) {
			mInstruction = jsonObj.getString("Instruction");
		}	
		if (!jsonObj.isNull("PayState")) {
			mPayState = jsonObj.getInt("PayState");
		}	
	}
}

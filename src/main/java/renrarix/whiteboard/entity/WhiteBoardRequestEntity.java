/*
 * Plain holder of string fields for a request between two parties. It has a token, plus a serial
 * number, name and avatar for each side, and a requestCid for the requester. It has no
 * serialization logic, and every field is read and written through its getter and setter.
 */
package renrarix.whiteboard.entity;

public class WhiteBoardRequestEntity {
	/**
	 * Every field starts as an empty string.
	 */
	private String token = "";
	private String requestSn = "";
	private String requestName = "";
	private String requestAvatar = "";
	private String requestCid = "";
	private String responseSn = "";
	private String responseName = "";
	private String responseAvatar = "";

	public WhiteBoardRequestEntity(String token, String requestSn,
			String requestName, String requestAvatar,
			String responseSn, String responseName, String responseAvatar) {
		this.token = token;
		this.requestSn = requestSn;
		this.requestName = requestName;
		this.requestAvatar = requestAvatar;
		// requestCid is not a constructor parameter, so this assigns the field to itself and
		// leaves it empty. setRequestCid is the only way to give it a value.
		this.requestCid = requestCid;
		this.responseSn = responseSn;
		this.responseName = responseName;
		this.responseAvatar = responseAvatar;
	}

	public String getRequestAvatar() {
		return requestAvatar;
	}

	public void setRequestAvatar(String requestAvatar) {
		this.requestAvatar = requestAvatar;
	}

	public String getRequestName() {
		return requestName;
	}

	public void setRequestName(String requestName) {
		this.requestName = requestName;
	}

	public String getRequestCid() {
		return requestCid;
	}

	public void setRequestCid(String requestCid) {
		this.requestCid = requestCid;
	}

	public String getRequestSn() {
		return requestSn;
	}

	public void setRequestSn(String requestSn) {
		this.requestSn = requestSn;
	}

	public String getResponseAvatar() {
		return responseAvatar;
	}

	public void setResponseAvatar(String responseAvatar) {
		this.responseAvatar = responseAvatar;
	}

	public String getResponseName() {
		return responseName;
	}

	public void setResponseName(String responseName) {
		this.responseName = responseName;
	}

	public String getResponseSn() {
		return responseSn;
	}

	public void setResponseSn(String responseSn) {
		this.responseSn = responseSn;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}

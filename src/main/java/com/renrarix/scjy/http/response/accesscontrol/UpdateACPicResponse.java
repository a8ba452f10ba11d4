/*
 * Carries one boolean flag given to the constructor and read back through isIDCardPhoto(), with no
 * setter.
 */
package com.renrarix.scjy.http.response.accesscontrol;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class UpdateACPicResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;
	
	private boolean isIDCardPhoto;
	
	public UpdateACPicResponse(boolean isIDCardPhoto) {
		
		// The this. prefix is needed because the parameter shadows the field.
		this.isIDCardPhoto = isIDCardPhoto;
	}

	public boolean isIDCardPhoto() {
		
		return isIDCardPhoto;
	} 
	
}

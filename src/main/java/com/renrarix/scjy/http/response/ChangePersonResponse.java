/*
 * Response holder that carries the PersonEntity given at construction, so code handling the reply
 * knows which person the change concerned.
 */
package com.renrarix.scjy.http.response;

import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.util.network.http.HttpResponse;

public class ChangePersonResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;
	
	private PersonEntity mPersonEntity;

	public ChangePersonResponse(PersonEntity personEntity) {
		this.mPersonEntity = personEntity;
	}

	public PersonEntity getPersonEntity() {
		return mPersonEntity;
	}
	
	

}

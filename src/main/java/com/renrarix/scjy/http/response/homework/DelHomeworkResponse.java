/*
 * Response that keeps the homework id it was built with, so getHomeWorkId can return it once the
 * reply arrives.
 */
package com.renrarix.scjy.http.response.homework;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class DelHomeworkResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private String mHomeWorkId;

	public DelHomeworkResponse(String homeWorkId) {
		this.mHomeWorkId = homeWorkId;
	}

	public String getHomeWorkId() {
		return mHomeWorkId;
	}

	
	
}

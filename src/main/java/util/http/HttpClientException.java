/*
 * HttpTask throws this for 4xx status codes, and printing its stack trace also logs a fixed error
 * line.
 */
package util.http;

import util.base.LogUtil;

@SuppressWarnings("serial")
public class HttpClientException extends Exception {
	@Override
	public void printStackTrace() {
		super.printStackTrace();
		LogUtil.e("HttpClientException", "HttpClientException");
	}
}

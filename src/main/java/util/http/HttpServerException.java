/*
 * HttpTask throws this for 5xx status codes, and printing its stack trace also logs a fixed error
 * line.
 */
package util.http;

import util.base.LogUtil;

@SuppressWarnings("serial")
public class HttpServerException extends Exception {
	@Override
	public void printStackTrace() {
		super.printStackTrace();
		LogUtil.e("HttpServerException", "HttpServerException");
	}
}

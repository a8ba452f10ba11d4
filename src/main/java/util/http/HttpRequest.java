/*
 * Describes one HTTP request in the abstract: address parts, method, header values and timeouts,
 * with the parameter text supplied by the subclass through getParamsText. getContentLength,
 * getFullUrl and write each call getParamsText anew, so each result rests on the text at that
 * call. For GET the parameters go after "?" in the URL; for POST they form the UTF-8 body, whose
 * byte count is reported as the content length.
 */
package util.http;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * 代表Http的请求：地址为hostAddress + hostAddressType + action，参数文本由子类组织。
 * GET时参数接在地址后，POST时参数文本写在请求体中
 */
public abstract class HttpRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * getMethod gives the method name as text.
	 */
	public enum HttpMethod {
		GET, POST;

		/**
		 * Anything other than POST, including null, maps to "GET".
		 */
		public static String getMethod(HttpMethod httpMethod) {
			return httpMethod == POST ? "POST" : "GET";
		}
	}

	// 服务器地址
	protected String hostAddress = "";

	// 服务地址类型（服务路径）
	protected String hostAddressType = "";

	// 请求的动作
	protected String action = "";

	protected HttpMethod httpMethod = HttpMethod.GET;

	protected boolean useCaches = false;

	protected String connection = "Keep-Alive";

	protected String accept = "*/*";

	protected String acceptCharset = "utf-8";

	protected String acceptEncoding;

	protected String acceptLanguage;

	protected String authorization;

	protected String userAgent;

	protected String contentEncoding;

	protected String contentLanguage;

	protected String contentType;

	/**
	 * Both timeouts are in milliseconds, 30 s by default.
	 */
	protected int connectTimeout = 30 * 1000;

	protected int readTimeout = 30 * 1000;

	protected boolean redirect = true;

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public boolean isUseCaches() {
		return useCaches;
	}

	public String getConnection() {
		return connection;
	}

	public String getAccept() {
		return accept;
	}

	public String getAcceptCharset() {
		return acceptCharset;
	}

	public String getAcceptEncoding() {
		return acceptEncoding;
	}

	public String getAcceptLanguage() {
		return acceptLanguage;
	}

	public String getAuthorization() {
		return authorization;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getContentEncoding() {
		return contentEncoding;
	}

	public String getContentLanguage() {
		return contentLanguage;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public boolean isRedirect() {
		return redirect;
	}

	/**
	 * 请求体的长度，GET时为0
	 */
	public String getContentLength() throws HttpClientException {
		// Every method except POST reports "0".
		if (httpMethod != HttpMethod.POST) {
			return "0";
		}
		// Counts UTF-8 bytes, not characters: "a=中" is 5 bytes.
		return getBytes(getParamsText()).length + "";
	}

	/**
	 * 实际连接的地址，GET时带参数
	 */
	public String getRequestUrl() throws HttpClientException {
		// POST goes to the base address with parameters in the body; otherwise the parameters are
		// appended to the URL.
		return httpMethod == HttpMethod.POST ? getBaseUrl() : getFullUrl();
	}

	/**
	 * 带参数的完整地址，标识一个请求
	 */
	public String getFullUrl() throws HttpClientException {
		String paramsText = getParamsText();
		// Without parameters no "?" is added; with hostAddress "H", hostAddressType "T/", action
		// "a" and params "u=1" the result is "HT/a?u=1".
		if (paramsText == null || paramsText.length() == 0) {
			return getBaseUrl();
		}
		return getBaseUrl() + "?" + paramsText;
	}

	private String getBaseUrl() {
		// Plain concatenation with no separators added, so each part must carry its own slashes.
		return hostAddress + hostAddressType + action;
	}

	/**
	 * 写出请求体
	 */
	public void write(OutputStream os) throws HttpClientException {
		try {
			// An IOException is rethrown as HttpClientException without the original cause.
			os.write(getBytes(getParamsText()));
		} catch (IOException e) {
			throw new HttpClientException();
		}
	}

	/**
	 * 请求体写完（如上传文件之后）时调用
	 */
	public void writeFinish(OutputStream os) throws HttpClientException {
	}

	private static byte[] getBytes(String text) throws HttpClientException {
		try {
			// Null text gives an empty body; UTF-8 is used whatever acceptCharset says.
			return text == null ? new byte[0] : text.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new HttpClientException();
		}
	}

	/**
	 * 参数文本
	 */
	protected abstract String getParamsText() throws HttpClientException;
}

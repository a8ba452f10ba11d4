/*
 * Runs one HTTP exchange for a request and response pair and reports the result through the
 * response's callbacks. taskExecute checks the network, fetches the body, parses it and then
 * stores it. The fetch and parse stages run only while the response still records no error and the
 * inherited interrupt flag is unset. Failures from these stages are saved as a TaskError on the
 * response instead of being thrown. The callbacks then run whether a stage failed or the task was
 * interrupted.
 */
package util.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import util.base.BaseTask;
import util.base.IOUtil;
import util.base.LogUtil;
import util.base.MobilePhoneUtil;
import util.base.StringUtil;

/**
 * http请求具体处理类
 * 
 */
public class HttpTask extends BaseTask {

	// 环境
	private Context context;

	// 此次处理请求对象
	private HttpRequest httpRequest;

	// 此次处理响应对象
	private HttpResponse httpResponse;

	public HttpRequest getHttpRequest() {
		return httpRequest;
	}

	public HttpResponse getHttpResponse() {
		return httpResponse;
	}

	public HttpTask(Context context, HttpRequest request, HttpResponse response) {
		this.context = context;
		this.httpRequest = request;
		this.httpResponse = response;
	}

	@Override
	protected void taskExecute() {
		String response = "";
		// The request is linked to the response first, so callbacks can read it even when the task
		// stops at the network check.
		httpResponse.setHttpRequest(httpRequest);

		// 判断网络是否打开
		if (!MobilePhoneUtil.isNetworkAvailable(context)) {
			// Once this error is set, both the fetch and the parse below are skipped.
			httpResponse.setTaskError(HttpResponse.TaskError.NETWORK_NOT_OPEN);
		}

		// 判断没有错误则继续执行请求
		if (httpResponse.getTaskError() == HttpResponse.TaskError.NONE) {
			try {
				// If interrupt is already set, response stays empty and the error stays NONE.
				// Parsing is then skipped only because it checks interrupt again.
				if (!interrupt) {
					LogUtil.e("url", httpRequest.getFullUrl());
					response = getHttpResponseString();
					LogUtil.e("response", "" + response);
				}
			} catch (IOException e) {
				// IOException covers connection failures, timeouts and a status of -1, while the
				// two custom exceptions come from 4xx and 5xx codes.
				httpResponse.setTaskError(HttpResponse.TaskError.SERVER_NO_RESPONSE);
				e.printStackTrace();
			} catch (HttpClientException e) {
				httpResponse.setTaskError(HttpResponse.TaskError.CLIENT_EXCEPTION);
				e.printStackTrace();
			} catch (HttpServerException e) {
				httpResponse.setTaskError(HttpResponse.TaskError.SEVER_EXCEPTION);
				e.printStackTrace();
			}
		}

		// 判断没有错误则继续解析响应的数据
		if (httpResponse.getTaskError() == HttpResponse.TaskError.NONE) {
			try {
				if (!interrupt) {
					httpResponse.parseResult(response);
				}
			} catch (Exception e) {
				// Any parse failure becomes SERVER_DATA_EXCEPTION, including a failed entity
				// construction or text the entity cannot parse.
				httpResponse.setTaskError(HttpResponse.TaskError.SERVER_DATA_EXCEPTION);
				e.printStackTrace();
			}
		}

		// 自定义响应的数据保存到本地数据库
		try {
			// Saving needs a parsed entity that reports success. Errors from storage are only
			// printed and leave the task error unchanged, so callbacks cannot see that a save
			// failed.
			if (!interrupt
					&& httpResponse.getTaskError() == HttpResponse.TaskError.NONE
					&& httpResponse.getBaseEntity().isSuccess()) {
				httpResponse.saveDataToDB(context, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Callbacks also run after a network, fetch or parse failure, or an interrupt, when the
		// entity may still be null. They should check getTaskError before reading it.
		httpResponse.callback(this);
	}

	/**
	 * 获得服务器端响应的字符串文本
	 *
	 * @return
	 * @throws IOException
	 * @throws HttpClientException
	 * @throws HttpServerException
	 */
	private String getHttpResponseString() throws IOException, HttpClientException, HttpServerException {
		// These start as null so that the finally block closes only what was actually opened.
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			URL url = new URL(httpRequest.getRequestUrl());
			conn = (HttpURLConnection) url.openConnection();
			String method = HttpRequest.HttpMethod.getMethod(httpRequest.getHttpMethod());
			conn.setRequestMethod(method);
			conn.setUseCaches(httpRequest.isUseCaches());
			conn.setRequestProperty("Connection", httpRequest.getConnection());
			conn.setRequestProperty("Accept", httpRequest.getAccept());
			if (!StringUtil.isEmpty(httpRequest.getAcceptCharset())) {
				conn.setRequestProperty("Accept-Charset", httpRequest.getAcceptCharset());
			}
			if (!StringUtil.isEmpty(httpRequest.getAcceptEncoding())) {
				conn.setRequestProperty("Accept-Encoding", httpRequest.getAcceptEncoding());
			}
			if (!StringUtil.isEmpty(httpRequest.getAcceptLanguage())) {
				conn.setRequestProperty("Accept-Language", httpRequest.getAcceptLanguage());
			}
			if (!StringUtil.isEmpty(httpRequest.getAuthorization())) {
				conn.setRequestProperty("Authorization", httpRequest.getAuthorization());
			}
			if (!StringUtil.isEmpty(httpRequest.getUserAgent())) {
				conn.setRequestProperty("UserAgent", httpRequest.getUserAgent());
			}
			if (!StringUtil.isEmpty(httpRequest.getContentEncoding())) {
				conn.setRequestProperty("Content-Encoding", httpRequest.getContentEncoding());
			}
			if (!StringUtil.isEmpty(httpRequest.getContentLanguage())) {
				conn.setRequestProperty("Content-Language", httpRequest.getContentLanguage());
			}
			// Content-Length is always set from the request, unlike the optional headers above,
			// which are skipped when empty.
			conn.setRequestProperty("Content-Length", httpRequest.getContentLength());
			if (!StringUtil.isEmpty(httpRequest.getContentType())) {
				conn.setRequestProperty("Content-Type", httpRequest.getContentType());
			}
			conn.setConnectTimeout(httpRequest.getConnectTimeout());
			conn.setReadTimeout(httpRequest.getReadTimeout());
			conn.setInstanceFollowRedirects(httpRequest.isRedirect());
			// Only POST enables a request body; every other method sends none.
			conn.setDoOutput(httpRequest.getHttpMethod() == HttpRequest.HttpMethod.POST);
			conn.setDoInput(true);
			// Once connected, headers can no longer be set, so every request property has to be
			// set before this call.
			conn.connect();

			// 是否是POST请求，写出数据
			if (httpRequest.getHttpMethod() == HttpRequest.HttpMethod.POST) {
				os = conn.getOutputStream();
				// The body format is left to the request's write method.
				httpRequest.write(os);
				os.flush();
				os.close();
			}

			// 检查响应码
			if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
				LogUtil.e("responseCode", "" + conn.getResponseCode());
				if (conn.getResponseCode() >= 400 && conn.getResponseCode() < 500) {
					throw new HttpClientException();
				} else if (conn.getResponseCode() >= 500 && conn.getResponseCode() < 600) {
					throw new HttpServerException();
				} else if (conn.getResponseCode() == -1) {
					throw new IOException();
				}
			}

			// 读取反馈信息
			is = conn.getInputStream();

			// 将inputstream保存成String
			String response = IOUtil.getStringByInputStream(is, "utf-8");
			is.close();
			return response;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

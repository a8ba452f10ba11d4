/*
 * Base for response entities. parseResponse takes the server text, sets success from
 * parseHeadInfo, then sets message from parseMessage; subclasses define all three parse steps.
 */
package util.http;

import java.io.Serializable;

/**
 * Http响应数据的实体类，由HttpResponse创建并解析服务器返回的文本
 */
public abstract class HttpEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	// 请求是否成功
	private boolean success = false;

	// 服务器返回的提示信息
	private String message = "";

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 解析服务器返回的文本：先解析头信息（是否成功，成功时由子类解析实体），再解析提示信息
	 *
	 * @param data
	 * @throws Exception
	 */
	public void parseResponse(String data) throws Exception {
		// The success flag is set before the message is parsed. If parseHeadInfo throws, neither
		// field changes; if parseMessage throws, success is already updated but message keeps its
		// old value.
		success = parseHeadInfo(data);
		message = parseMessage(data);
	}

	/**
	 * 解析头信息，返回请求是否成功
	 */
	protected abstract boolean parseHeadInfo(String headInfo) throws Exception;

	/**
	 * 解析提示信息
	 */
	protected abstract String parseMessage(String headInfo) throws Exception;

	/**
	 * 解析实体数据
	 */
	protected abstract void parseEntity(String data) throws Exception;
}

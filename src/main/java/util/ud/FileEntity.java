/*
 * Describes one file transfer: its HTTP request, target directory and file name, resume offset,
 * cancel flag, progress, status and the listeners told about changes. The tag set in each
 * constructor is the key the download queue uses, so entities with equal tags count as the same
 * request.
 */
package util.ud;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import util.base.BaseUniqueEntity;
import util.http.HttpClientException;
import util.http.HttpRequest;
import util.http.HttpResponse;

public class FileEntity extends BaseUniqueEntity implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	protected String fileName;
	protected String path;
	public boolean cancel = false;
	/**
	 * Byte offset already written to disk, from which a download resumes. The download task resets
	 * it to 0 when it does not match the file length.
	 */
	public long range = 0;
	private int progress;
	private HttpRequest httpRequest;
	private HttpResponse httpResponse;
	private FileStatus fileStatus = FileStatus.NONE;
	private List<FileCallback> fileCallbacks = new ArrayList<FileCallback>();

	public enum FileStatus {

		/** 无状态 */
		NONE,
		/** 等待下载 */
		WAITING,
		/** 下载中 */
		DOING,
		/** 下载取消 */
		CANCEL,
		/** 下载成功 */
		SUCCESS,
		/** 下载失败 */
		FAIL,
	}

	/**
	 * Constructor
	 *
	 * @param httpRequest
	 * @param path
	 * @param fileName
	 * @throws HttpClientException
	 */
	public FileEntity(HttpRequest httpRequest, String path, String fileName) throws HttpClientException {
		// The tag is the URL alone, so two entities fetching one URL into different files share a
		// queue key.
		tag = httpRequest.getFullUrl();

		this.path = path;
		this.fileName = fileName;
		this.httpRequest = httpRequest;
	}

	/**
	 * Constructor
	 * 
	 * @param httpRequest
	 * @param httpResponse
	 * @param path
	 * @param fileName
	 * @throws HttpClientException
	 */
	public FileEntity(HttpRequest httpRequest, HttpResponse httpResponse, String path, String fileName) throws HttpClientException {
		// The tag includes the destination, so the same URL saved to different files gives
		// distinct keys.
		tag = httpRequest.getFullUrl() + path + fileName;

		this.path = path;
		this.fileName = fileName;
		this.httpRequest = httpRequest;
		this.httpResponse = httpResponse;
	}

	public FileStatus getFileLoadStatus() {
		return fileStatus;
	}

	public void setFileLoadStatus(FileStatus fileStatus) {
		this.fileStatus = fileStatus;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		// Reporting progress also marks the transfer DOING. Values above 100 are clamped to 100.
		this.fileStatus = FileStatus.DOING;
		this.progress = progress >= 100 ? 100 : progress;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public long getRange() {
		return range;
	}

	public void setRange(long range) {
		this.range = range;
	}

	public List<FileCallback> getFileCallbacks() {
		return fileCallbacks;
	}

	public synchronized void addFileCallback(FileCallback fileCallback) {
		fileCallbacks.add(fileCallback);
	}

	public synchronized void removeFileCallback(FileCallback fileCallback) {
		fileCallbacks.remove(fileCallback);
	}

	public HttpRequest getHttpRequest() {
		return httpRequest;
	}

	public void setHttpRequest(HttpRequest httpRequest) {
		this.httpRequest = httpRequest;
	}

	public HttpResponse getHttpResponse() {
		return httpResponse;
	}

	public void setHttpResponse(HttpResponse httpResponse) {
		this.httpResponse = httpResponse;
	}

	public void notifyFileStatus() {
		// Iterating from the end means a callback that removes itself during the call does not
		// cause another to be skipped.
		for (int i = fileCallbacks.size() - 1; i >= 0; i--) {
			FileCallback item = fileCallbacks.get(i);
			item.notifyFileStatus(this);
		}
	}

	public String getFullPath() {
		// Plain concatenation with no separator, so path must end with one, as in "/sdcard/dl/" +
		// "a.apk".
		return path + fileName;
	}
}

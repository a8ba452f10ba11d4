/*
 * Builds a multipart/form-data POST that uploads one local file to an upload host, read from the
 * whiteboard.upload system property with a fixed default. The constructor stores the token, key
 * and file name as form fields and the path as the only file. write sends the text of the form
 * fields and file-part headers. writeFinish sends the closing boundary. getContentLength adds
 * those two texts to the file's size.
 */
package renrarix.whiteboard.http.request;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import util.base.IOUtil;
import util.base.LogUtil;
import util.base.StringUtil;
import util.http.HttpClientException;
import util.http.HttpRequest;
import util.http.HttpRequestN;

/**
 * 文件上传请求
 */
public class QNUploadFileRequest extends HttpRequestN {
    public static final String BOUNDARY = "---------------------------7d4a6d158c9";// 数据分隔线

    public QNUploadFileRequest(String key,String uptoken,String fileName,String path) {
        hostAddress=System.getProperty("whiteboard.upload", "http://upload.qiniu.com");
        httpMethod = HttpRequest.HttpMethod.POST;
        contentType = "multipart/form-data; boundary=" + BOUNDARY;
        // Appending "" turns a null argument into the text "null" instead of failing.
        params.put("token", uptoken + "");
        params.put("key", key + "");
        params.put("file", fileName + "");
        List<String> files = new ArrayList<>();
        files.add(path);
        // Only one path is stored, and getContentLength reads the size from files.get(0) alone.
        this.files = files;

    }

    @Override
    public void write(OutputStream os) throws HttpClientException {
        String paramsText = getParamsText();
        LogUtil.e("params", paramsText);
        if (!StringUtil.isEmpty(paramsText)) {
            try {
                os.write(paramsText.getBytes());
            } catch (IOException e) {
                throw new HttpClientException();
            }
        }
    }

    @Override
    protected String getParamsText() throws HttpClientException {
        // The result ends with the file part's headers and a blank line, so the next bytes on the
        // stream count as the file content.
        String result = "";
        String boundaryLine = "--" + BOUNDARY;
        String dispositionStart = "Content-Disposition:       form-data; name=\"";
        String dispositionEnd = "\"" + "\r\n\r\n";
        String fileHeaders = "Content-Type:              application/octet-stream" + "\n"
                + "Content-Transfer-Encoding: binary";
        String line = "\r\n";
        result += boundaryLine + line;
        result += dispositionStart + "token" + dispositionEnd + params.get("token") + line;
        result += boundaryLine + line;
        result += dispositionStart + "key" + dispositionEnd + params.get("key") + line;
        result += boundaryLine + line;
        result += dispositionStart + "file\"" + "; filename=\"" + params.get("file") + "\"" + line;
        result += fileHeaders + line + line;
        return result;
    }

    @Override
    public void writeFinish(OutputStream os) throws HttpClientException {
        try {
            String last = "\r\n--" + BOUNDARY + "--\r\n";
            LogUtil.e("last", last);
            os.write(last.getBytes());
        } catch (IOException e) {
            throw new HttpClientException();
        }
    }

    @Override
    public String getContentLength() throws HttpClientException {
        String last = "\r\n--" + BOUNDARY + "--\r\n";
        // Both counts use getBytes, as write and writeFinish do. The total matches the bytes sent
        // only while the texts here and in writeFinish stay the same.
        long length = getParamsText().getBytes().length;
        length += IOUtil.getFileLength(files.get(0));
        length += last.getBytes().length;
        LogUtil.e("length", length + "");
        return length + "";
    }
}

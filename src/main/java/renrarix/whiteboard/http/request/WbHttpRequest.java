/*
 * Base for the session requests: each subclass inherits a POST with a JSON body, sent to a base
 * address from the whiteboard.api system property, and then sets only its action and path segment.
 */
package renrarix.whiteboard.http.request;

import android.content.Context;
import android.os.Build;

import util.base.ApplicationUtil;
import util.base.JsonParser;
import util.http.HttpRequest;
import util.http.HttpRequestJ;

/**
 * 白板 c网络 请求
 */
public class WbHttpRequest extends HttpRequestJ {
    public WbHttpRequest(Context context, JsonParser jsonParser) {
        super(jsonParser);
        httpMethod = HttpRequest.HttpMethod.POST;
        // The property is read each time a request is built, so setting it before construction
        // redirects every later request, and without it the built-in default is used.
        hostAddress = System.getProperty("whiteboard.api", "http://203.0.113.72:8080/v1/api/");
        setContentType("application/json");
        // The user agent joins the app version name from ApplicationUtil, the device board name
        // and the Android release, in the form name/version(board;android release).
        setUserAgent("EXAMPLECO_wbapp/" + ApplicationUtil.getVersionName(context) + "(" + android.os.Build.BOARD + ";android " + Build.VERSION.RELEASE + ")");
    }
}

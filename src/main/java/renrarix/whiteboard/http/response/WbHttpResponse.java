/*
 * Base for all whiteboard responses: it keeps the Context passed in and uses it to replace the
 * inherited errsMsg list with five localized strings from app resources, so each subclass shows
 * the same error texts.
 */
package renrarix.whiteboard.http.response;

import android.content.Context;

import com.renrarix.scjy.R;

import java.util.ArrayList;
import java.util.List;

import util.http.HttpEntity;
import util.http.HttpResponse;

/**
 * 白板 网络 响应
 */
public class WbHttpResponse extends HttpResponse {
    private Context context;
    public WbHttpResponse(Class<? extends HttpEntity> httpEntityClass, Context context) {
        super(httpEntityClass);
        this.context = context;
        // Runs after context is assigned, because setErrsMsg reads it through getString.
        setErrsMsg();
    }

    @Override
    public void setErrsMsg() {
        // Built as a new list on each call in a fixed order: unavailable network, client
        // exception, no service response, service exception, service data exception.
        List<String> errorsMsg = new ArrayList<>();
        errorsMsg.add(context.getString(R.string.whiteboard_http_err_unavailable_network));
        errorsMsg.add(context.getString(R.string.whiteboard_http_err_client_exception));
        errorsMsg.add(context.getString(R.string.whiteboard_http_err_service_no_response));
        errorsMsg.add(context.getString(R.string.whiteboard_http_err_service_exception));
        errorsMsg.add(context.getString(R.string.whiteboard_http_err_service_data_exception));
        errsMsg = errorsMsg;
    }
}

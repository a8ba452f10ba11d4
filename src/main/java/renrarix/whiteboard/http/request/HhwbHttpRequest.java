package renrarix.whiteboard.http.request;

import android.content.Context;
import android.content.SharedPreferences;

import util.http.HttpRequestN;

/**
 * 通信 请求
 */
public class HhwbHttpRequest extends HttpRequestN {

    public HhwbHttpRequest(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("renrarix.pre", Context.MODE_PRIVATE);
        hostAddress = preferences.getString("http_host_address", "");
        hostAddress += "/";
    }
}

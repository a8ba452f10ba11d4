/*
 * Keeps one shared registry of running HttpTask threads, keyed by each request's full URL, so a
 * URL already in the registry is not started again. startRequest builds the callback list, hands
 * it to the response, then registers and starts the task. onHttpComplete interrupts a finished
 * task and removes its entry. cancelAllRequest and destory interrupt every registered task and
 * clear the map. Every access to the map holds the class lock.
 */
package util.http;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Http请求的管理类，具体处理Http请求
 * 
 */
public class HttpManager implements HttpCallback {
    private static HttpManager httpManager;
    private Context context;
    private Map<String, HttpTask> httpTasks = new HashMap<String, HttpTask>();

    private HttpManager(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold a shorter-lived context.
        this.context = context.getApplicationContext();
    }

    public static synchronized HttpManager getInstance(Context context) {
        if(httpManager == null) {
            httpManager = new HttpManager(context);
        }
        return httpManager;
    }

    public static synchronized void startRequest(Context context, HttpRequest httpRequest, HttpResponse httpResponse, HttpCallback... httpCallback) {
        if(context == null || httpRequest == null || httpResponse == null) {
            return;
        }
        List<HttpCallback> httpCallbacks = new ArrayList<HttpCallback>();
        // The manager itself goes first in the list so that its onHttpComplete can drop the
        // finished task from the map; null extra callbacks are skipped.
        httpCallbacks.add(HttpManager.getInstance(context));
        int callbackCount = httpCallback.length;
        for(int i = 0; i < callbackCount; i++) {
            if(httpCallback[i] != null) {
                httpCallbacks.add(httpCallback[i]);
            }
        }
        HttpTask httpTask = new HttpTask(context, httpRequest, httpResponse);
        httpResponse.setHttpCallbacks(httpCallbacks);
        try {
            // A second request for a URL that is still registered is dropped without starting. If
            // getFullUrl throws, the task is neither registered nor started.
            if(!HttpManager.getInstance(context).httpTasks.containsKey(httpTask.getHttpRequest().getFullUrl())) {
                HttpManager.getInstance(context).httpTasks.put(httpTask.getHttpRequest().getFullUrl(), httpTask);
                httpTask.start();
            }
        } catch (HttpClientException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void cancelAllRequest() {
        if(httpManager == null) {
            return;
        }
        for (Map.Entry<String, HttpTask> e : httpManager.httpTasks.entrySet()) {
            HttpTask task = e.getValue();
            task.interrupt();
        }
        httpManager.httpTasks.clear();
    }

    public static synchronized void destory() {
        if(httpManager == null) {
            return;
        }
        HttpManager.cancelAllRequest();
        httpManager = null;
    }

    @Override
    public void onHttpComplete(HttpTask httpTask) {
        // Takes the same class lock as the static methods. After destory, the null check makes
        // this do nothing.
        synchronized (HttpManager.class) {
        if(httpManager == null) {
            return;
        }
        httpTask.interrupt();
        try {
            httpManager.httpTasks.remove(httpTask.getHttpRequest().getFullUrl());
        } catch (HttpClientException e) {
            e.printStackTrace();
        }
        }
    }

}

/*
 * Receives the finished HttpTask after its fetch, parse and save steps end.
 */
package util.http;

public interface HttpCallback {
	public void onHttpComplete(HttpTask httpTask) ;
}

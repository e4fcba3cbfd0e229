/*
 * Callback that receives either the response text or the exception that ended the request.
 */
package beckett.kuso.net;

/**
 * 请求监听
 *
 */
public interface RequestListener {
	public void onComplete(String response);
	public void onError(Exception e);
}

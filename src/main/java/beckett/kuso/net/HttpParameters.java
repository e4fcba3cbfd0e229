/*
 * Keeps request fields in insertion order for HttpManager. int values are stored as their text.
 */
package beckett.kuso.net;

import java.util.LinkedHashMap;

/**
 * 请求参数，值为String或byte[]（byte[]按文件上传）
 */
public class HttpParameters extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public void put(String key, int value) {
		put(key, String.valueOf(value));
	}
}

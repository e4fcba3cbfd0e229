/*
 * Turns the recognizer's JSON into plain text by walking the ws array and taking the w of the
 * first cw entry in each segment. Any parse failure is printed and swallowed, so the caller always
 * gets a string, never null.
 */
package beckett.kuso.mirror;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the dictation result of the speech recognizer.
 */
public class JsonParser {

	/**
	 * Joins the first candidate word of every segment, e.g.
	 * {"ws":[{"cw":[{"w":"你好"}]},{"cw":[{"w":"镜子"}]}]} gives "你好镜子". Text that is not such
	 * JSON gives what was read before the error, at least "".
	 */
	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONObject joResult = new JSONObject(json);
			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				// 转写结果词，默认使用第一个结果
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				JSONObject obj = items.getJSONObject(0);
				ret.append(obj.getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}

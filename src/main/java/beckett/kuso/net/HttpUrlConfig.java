/*
 * Builds the addresses the client requests from the servlet and the image host. Servlet addresses
 * go through getUrl, which joins the base from the kuso.server setting, an action name and an
 * optional query string. Image addresses join the kuso.image.server host with a folder and a file
 * name. Both settings are read again on every call, so nothing is cached and no call order is
 * needed. Two methods return no address at all but StringUtils.MD5_1 of a key built from an id.
 */
package beckett.kuso.net;

import beckett.kuso.system.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取服务端的url地址，
 * 地址格式：根据接口不同而不同，
 */
public class HttpUrlConfig {

	/**
	 * The servlet host comes from the setting kuso.server.
	 * Ends with "/" so that an appended action becomes the last path segment.
	 */
	private static String baseUrl() {
		// Read on each call, so a later change to kuso.server applies to the next address built;
		// the default is used when the setting is absent.
		return System.getProperty("kuso.server", "http://203.0.113.54:8080") + "/KusoServlet/";
	}
	
	/**
	 * The image host, from the setting kuso.image.server.
	 */
	private static String imageHost() {
		// Shared by every image folder below, so one setting moves all icon, box and open images
		// together.
		return System.getProperty("kuso.image.server", "http://203.0.113.54:8899");
	}
	
	private static String imageBaseUrl() {
		// The trailing "/" lets getImageIconUrl and getIconUrl append a bare file name.
		return imageHost() + "/kuso_image/icon/";
	}
	
	/**
	 * 获取视频列表的服务端接口地址
	 * @param page
	 * @return
	 */
	public static String getVideoListUrl(int page, int order, int requestType) {
		return getUrl("videoList", null);
	}
	/**
	 * 获取图片列表的服务端接口地址
	 * @param page
	 * @return
	 */
	public static String getImageListUrl(int page, int order, int requestType) {
		return getUrl("imageNewList", null);
	}
	
	/**
	 * 获取视频热门列表的服务端接口
	 * @param page
	 * @return
	 */
	public static String getVideoHotListUrl(int page) {
		return getUrl("videoHotList", null);
	}
	/**
	 * 获取图片热门列表的服务端接口
	 * @param page
	 * @return
	 */
	public static String getImageHotListUrl(int page) {
		return getUrl("imageHotList", null);
	}
	/**
	 * 获取视频最新列表的服务端接口。
	 * @param last_id 最后一个视频id。
	 * @param order 是否是更多新视频，即请求最新视频中的第二页，1是新视频第一页，其他是后面的页数。
	 * @return servlet地址。
	 */
	public static String getVideoNewListUrl(int last_id, int order) {
		// Pairs are written in list order, so last_id comes before order: getVideoNewListUrl(120,
		// 1) gives the base, then videoNewList?last_id=120&order=1.
		List<NameValuePair> nValuePairs = new ArrayList<NameValuePair>();
		nValuePairs.add(new BasicNameValuePair("last_id", String.valueOf(last_id)));
		nValuePairs.add(new BasicNameValuePair("order", String.valueOf(order)));
		return getUrl("videoNewList", nValuePairs);
	}
	
	public static String getVideoMoreListUrl(int start_id, int order) {
		return getUrl("videoMoreList", null);
	}
	
	public static String getImageMoreListUrl() {
		return getUrl("imageMoreList", null);
	}
	/**
	 * 获取登录的服务端接口
	 * @param user_email
	 * @param user_pwd
	 * @return
	 */
	public static String getLoginUrl(String user_email, String user_pwd) {
		return getUrl("userLogin", null);
	}
	
	public static String getKfSettings() {
		return getUrl("kfSetting", null);
	}
	/**
	 * 获取更新密码的服务端接口
	 * @param user_id
	 * @param user_pwd
	 * @return
	 */
	public static String getUpdatePasswordUrl(int user_id, String user_pwd) {
		return getUrl("userUpdate", null);
	}
	/**
	 * 获取更新用户昵称的服务端接口
	 * @param user_id
	 * @param user_nickname
	 * @return
	 */
	public static String getUpdateNickNameUrl(int user_id, String user_nickname) {
		return getUrl("userUpdate", null);
	}
	/**
	 * 获取注册的服务端接口
	 * @param user_pwd
	 * @param user_email
	 * @return
	 */
	public static String getRegisterUrl(String user_pwd,String user_email) {
		return getUrl("userRegister", null);
	}
	
	/**
	 * 获取忘记密码的服务端接口
	 * @return
	 */
	public static String getPwdForgetUrl() {
		return getUrl("userPwdForget", null);
	}
	/**
	 * 获取收藏视频的地址
	 * @param user_id
	 * @param video_id
	 * @return
	 */
	public static String getVideoCollectUrl(int user_id,int video_id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		return getUrl("videoCollect", null);
	}
	
	public static String getImageCollectUrl() {
		return getUrl("imageCollect", null);
	}
	
	public static String getImageShowForAppUrl(int image_id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// For image_id 42 the result ends in showImageForApp?id=42.
		params.add(new BasicNameValuePair("id", String.valueOf(image_id)));
		return getUrl("showImageForApp", params);
	}
	
	public static String getImageDing() {
		return getUrl("imageDing", null);
	}
	/**
	 * 获取我的收藏视频列表的地址
	 * @param user_id
	 * @return
	 */
	public static String getVideoCollectListUrl(int user_id) {
		return getUrl("videoCollectList", null);
	}
	
	public static String getImageCollectListUrl(int user_id) {
		return getUrl("imageCollectList", null);
	}
	
	/**
	 * kuso盒子列表的请求地址
	 * @return
	 */
	public static String getBoxListUrl() {
		return getUrl("kusoBox", null);
	}
	
	public static String getImageIconUrl(String iconName) {
		return imageBaseUrl() + iconName;
	}
	
	/**
	 * 根据请求的action，以及请求参数列表，返回需要的完整url地址。
	 * 组合后形式为：BASE_URL + action +（xxx=xxx&xxx=xxx...）
	 * @param action
	 * @param params
	 * @return
	 */
	public static String getUrl(String action, List<NameValuePair> params) {
		StringBuilder url = new StringBuilder();
		// The action becomes the last path segment because baseUrl ends with "/".
		url.append(baseUrl()).append(action);
		// A null list adds nothing after the action, while an empty list still adds a lone "?"
		// because the loop runs zero times.
		if (params != null) {
			url.append("?");
			NameValuePair nvp = null;
			for (int i = 0; i < params.size(); i++) {
				nvp = params.get(i);
				// Names and values are appended as given, with no encoding step here.
				url.append(nvp.getName()).append("=").append(nvp.getValue());
				// Puts "&" between pairs but not after the last, so two pairs give a=1&b=2.
				if (i != params.size() - 1) {
					url.append("&");
				}
			}
			return url.toString();
		} else {
			return url.toString();
		}
	}
	
	/**
	 * 根据基础地址、请求的action，以及请求参数列表，返回需要的完整url地址。
	 * 组合后形式为：baseUrl + action +（xxx=xxx&xxx=xxx...）
	 * @param baseUrl
	 * @param action
	 * @param params
	 * @return
	 */
	public static String getUrl(String baseUrl, String action, List<NameValuePair> params) {
		StringBuilder url = new StringBuilder();
		// The caller's base is joined to the action as is, so it must end with its own separator.
		url.append(baseUrl).append(action);
		if (params != null) {
			url.append("?");
			NameValuePair nvp = null;
			for (int i = 0; i < params.size(); i++) {
				nvp = params.get(i);
				url.append(nvp.getName()).append("=").append(nvp.getValue());
				if (i != params.size() - 1) {
					url.append("&");
				}
			}
			return url.toString();
		} else {
			return url.toString();
		}
	}
	
	public static String getImageUrl(int video_id) {
		StringBuilder builder = new StringBuilder();
		// For video_id 7 the key is "image_7_lhw_".
		builder.append("image_").append(video_id).append("_").append("lhw_");
		// Returns only the StringUtils.MD5_1 result of the key, with no host or folder added.
		return StringUtils.MD5_1(builder.toString());
	}
	
	public static String getVideoUrl(int video_id) {
		StringBuilder builder = new StringBuilder();
		// For video_id 7 the key is "_video_7_whl", and only its StringUtils.MD5_1 result is
		// returned.
		builder.append("_video_").append(video_id).append("_").append("whl");
		return StringUtils.MD5_1(builder.toString());
	}
	
	public static String getMyOpenAdUrl() {
		return getUrl("openAd", null);
	}
	
	public static String getInterstitialAdUrl() {
		return getUrl("interstitialAd", null);
	}
	
	public static String getNewAdUrl() {
		// Same text as getUrl("newAdUrl", null), built without the query step.
		return baseUrl() + "newAdUrl";
	}
	
	public static String getIconUrl(String iconName) {
		return imageBaseUrl() + iconName;
	}
	
	public static String getGameUrl() {
		return getUrl("gameAd", null);
	}
	
	public static String getShopUrl() {
		return getUrl("shopAd", null);
	}
	
	public static String getNoticeImageUrl() {
		return getUrl("imageNotice", null);
	}
	
	public static String getBoxListIconUrl(String listIcon) {
		// Box list icons and box head icons come from sibling folders on the image host, not from
		// the icon folder.
		return imageHost() + "/kuso_image/box/list/" + listIcon;
	}
	
	public static String getBoxHeadIconUrl(String headIcon) {
		return imageHost() + "/kuso_image/box/top/" + headIcon;
	}
	
	public static String getOpenIconUrl(String headIcon) {
		// Open images sit in their own folder under the same image host.
		return imageHost() + "/kuso_image/open/" + headIcon;
	}
}

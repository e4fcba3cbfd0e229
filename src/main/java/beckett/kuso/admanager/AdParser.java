/*
 * Turns the server's JSON replies into ad settings. Each method copies a field only when its key
 * is present, so a missing key leaves the default 0 or null. A JSONException, from malformed text
 * or a value of the wrong type, is printed, and the object is still returned with whatever was set
 * before the failure.
 */
package beckett.kuso.admanager;

import org.json.JSONException;
import org.json.JSONObject;

public class AdParser {

	/**
	 * Example: for {"ad_show":1,"open_screen_type":"x"}, adShow is set to 1, then getInt throws on
	 * "x". openScreenType and every later field then stay at 0 or null.
	 */
	public Ad parserAd(String result){
		Ad ad = new Ad();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if(jsonObject.has("ad_show")){
				ad.adShow=jsonObject.getInt("ad_show");
			}
			if(jsonObject.has("open_screen_type")){
				ad.openScreenType = jsonObject.getInt("open_screen_type");
			}
			if(jsonObject.has("open_screen_ad_url")){
				ad.openScreenAdUrl = jsonObject.getString("open_screen_ad_url");
			}
			if(jsonObject.has("image_banner_ad_show")){
				ad.imageBannerAdShow = jsonObject.getInt("image_banner_ad_show");
			}
			if(jsonObject.has("banner_ad_type")){
				ad.bannerAdType = jsonObject.getInt("banner_ad_type");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ad;
	}
	
	public InterstitialAd parserInterstitialAd(String result){
		InterstitialAd interstitialAd = new InterstitialAd();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if(jsonObject.has("open_type")){
				interstitialAd.openType = jsonObject.getInt("open_type");
			}
			if(jsonObject.has("down_url")){
				interstitialAd.downLoadUrl = jsonObject.getString("down_url");
			}
			if(jsonObject.has("detail_url")){
				interstitialAd.detailUrl = jsonObject.getString("detail_url");
			}
			if(jsonObject.has("image_url")){
				interstitialAd.imageUrl = jsonObject.getString("image_url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return interstitialAd;
	}
	
	/**
	 * Returns null when the reply has no game_ad_url or cannot be parsed. parseShopAdUrl follows
	 * the same rule for shop_ad_url.
	 */
	public String parseGameAdUrl(String result){
		String url = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			if(jsonObject.has("game_ad_url")){
				url = jsonObject.getString("game_ad_url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	public String parseShopAdUrl(String result){
		String url = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			if(jsonObject.has("shop_ad_url")){
				url = jsonObject.getString("shop_ad_url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}
}

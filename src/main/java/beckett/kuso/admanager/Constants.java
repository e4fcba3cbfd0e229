/*
 * Fixed identifiers for the ad SDKs and a web address for the wall. AdManager reads GDTAPPId and
 * GDTBannerId when it builds its BannerView.
 */
package beckett.kuso.admanager;

public class Constants {

	/**
	 * 广点通的ID
	 */
	//广点通的应用宝开屏ID
	public static final String GDTOpenScreenId = "YOUR_GDT_OPEN_SCREEN_ID";
	
	//广点通的插页ID
	public static final String GDTInterstitialId = "YOUR_GDT_INTERSTITIAL_ID";
	
	//广点通的应用墙ID
	public static final String GDTAPPWallId = "YOUR_GDT_APP_WALL_ID";
	
	//广点通的ID
	public static final String GDTAPPId = "YOUR_GDT_APP_ID";
	
	//banner
	public static final String GDTBannerId = "YOUR_GDT_BANNER_ID";
	
	/**
	 * 淘宝的ID
	 * 
	 */
	public static final String TANXAppWallId = "YOUR_TANX_APP_WALL_ID";
	
	public static final String TANXTaoBaoWallId = "YOUR_TANX_TAOBAO_WALL_ID";
	
	public static final String TANXBannerId = "YOUR_TANX_BANNER_ID";
	
	public static final String TANXWebUrl = "http://r.m.taobao.com/m3?p=YOUR_TANX_PID&c=1005";
	
	public static final String ADMOBID= "YOUR_ADMOB_AD_UNIT_ID";
	
}

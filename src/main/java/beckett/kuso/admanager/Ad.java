/*
 * Plain holder for the ad settings that AdParser.parserAd reads from JSON.
 */
package beckett.kuso.admanager;

public class Ad {

	public int openScreenType;//开屏广告的类型
	public String openScreenAdUrl;//开屏广告的地址
	public int adShow;//是否显示广告
	public int imageBannerAdShow;//图片广告是否显示
	public int bannerAdType;//头部广告的类型
	
}

/*
 * Serializable holder for an interstitial ad's click type and links, filled by
 * parserInterstitialAd.
 */
package beckett.kuso.admanager;

import java.io.Serializable;

public class InterstitialAd implements Serializable{
	public int openType;//点击的类型
	public String downLoadUrl;//下载地址
	public String detailUrl;//跳转的URL地址
	public String imageUrl;//图片地址
}

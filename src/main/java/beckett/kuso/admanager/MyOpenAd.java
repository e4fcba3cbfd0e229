/*
 * Serializable, so LoadingActivity can carry it in a Message bundle to its handler.
 */
package beckett.kuso.admanager;

import java.io.Serializable;

public class MyOpenAd implements Serializable{
	public int openType;//开屏时点击的类型（1：直接下载  其他：跳转到对应的URL地址）
	public String url;//下载地址或者是打开一个URL的地址
	public String iconUrl;//开屏的图片地址
}

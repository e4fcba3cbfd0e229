/*
 * Stand-in for com.qq.e.ads.banner.ADSize of the GDT ad SDK, which is not served.
 */
package com.qq.e.ads.banner;

public enum ADSize {
	BANNER
}

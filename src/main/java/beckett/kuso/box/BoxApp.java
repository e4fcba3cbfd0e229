/*
 * A plain record of one app entry, held in public fields, with no methods or checks.
 */
package beckett.kuso.box;

/**
 * 盒子的app
 */
public class BoxApp {

	public int id;
	public String appName;
	/**
	 * 描述
	 */
	public String appDes;
	/**
	 * 大小
	 */
	public String size;
	/**
	 * app类型
	 */
	public int type;
	public int state;
	public String downUrl;
	public String iconUrl;
	/**
	 * 打开类型
	 */
	public int openType;
}

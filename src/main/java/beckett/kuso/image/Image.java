/*
 * Serializable record of one image entry, filled by KusoJsonParser.getImageList and handed between
 * screens as a whole list inside a Bundle.
 */
package beckett.kuso.image;

import java.io.Serializable;

public class Image implements Serializable{
	
	public int id;
	public String iconUrl;//图片缩略图
	public String imageUrl;//图片组
	public String des;//图片描述
	public String name;//图片名称
	public int collected;
	public String playTimes;
	public String backImageUrl;
	public int width;//图片宽度
	public int heigth;//图片高度
	public int type;
	public long size;
	public int state;
	public long completeSize;
	public int currentPage;
	public int totalPage;
	public boolean isNew;
	public long ding;
	public boolean hasDing;

}

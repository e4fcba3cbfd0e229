package beckett.kuso.box;

/**
 * 盒子实体
 */
public class BoxEntity {

	/** id */
	public int id;
	/** 名字 */
	public String name;
	/** 包名 */
	public String pkgName;
	/** 描述 */
	public String des;
}

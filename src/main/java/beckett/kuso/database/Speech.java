/*
 * One mirror line and its picture path, held as a plain bean with getters and setters and no
 * checks.
 */
package beckett.kuso.database;

/**
 * 内涵映镜的一条台词和它对应的图片路径（bKuso_mirror 表的一行）
 */
public class Speech {

	private String content;// 台词
	private String photo;// 图片路径

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}

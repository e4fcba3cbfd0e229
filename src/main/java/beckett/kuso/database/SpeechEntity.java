package beckett.kuso.database;

/**
 * A row of SqlDataManage: a phrase and the path of its picture.
 */
public class SpeechEntity {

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

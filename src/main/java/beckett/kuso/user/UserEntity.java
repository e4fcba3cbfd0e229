/*
 * Plain holder returned by KusoJsonParser.getUser, with a result code, a server message, a user id
 * and a nickname.
 */
package beckett.kuso.user;

public class UserEntity {

	public int userId,code;
	
	public String nickName,msg;
	 
	 
}

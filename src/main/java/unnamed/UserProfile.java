/*
 * Holds a user's profile and login fields. The single constructor assigns all eight fields, so the
 * initial defaults are always replaced by the constructor's arguments.
 */
package unnamed;

public final class UserProfile {

	public String userId = "";

	public String nickname = "";

	public String signature = "懒人一个,什么也没留下.";

	public String age = "保密";

	public String birthYear = "";

	public int gender = 0;

	public String loginName = "";

	public String password = "";

	public UserProfile(String userId, String nickname, String signature, String age, String birthYear, int gender, String loginName, String password) {
		this.userId = userId;
		this.nickname = nickname;
		this.signature = signature;
		this.age = age;
		this.birthYear = birthYear;
		this.gender = gender;
		this.loginName = loginName;
		this.password = password;
	}
}

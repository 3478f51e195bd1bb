package unnamed;

/**
 * Plain holder for profile fields. The constructor replaces every field default with its
 * arguments, including null if null is passed.
 */
public final class UserProfile {

	public String userId = "";

	public String account = "";

	public String signature = "懒人一个,什么也没留下.";

	public String privacyLevel = "保密";

	public String birthYear = "";

	public int gender = 0;

	public String birthday = "";

	public String avatarUrl = "";

	public UserProfile(String userId, String nickname, String signature, String age, String birthYear, int gender, String loginName, String password) {
		this.userId = userId;
		this.account = nickname;
		this.signature = signature;
		this.privacyLevel = age;
		this.birthYear = birthYear;
		this.gender = gender;
		this.birthday = loginName;
		this.avatarUrl = password;
	}
}

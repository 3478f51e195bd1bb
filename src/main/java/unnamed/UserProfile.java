package unnamed;

/**
 * Plain holder for profile fields. The constructor replaces every field default with its
 * arguments, including null if null is passed.
 */
public final class UserProfile {

	public String nickname = "";

	public String account = "";

	public String signature = "懒人一个,什么也没留下.";

	public String privacyLevel = "保密";

	public String region = "";

	public int gender = 0;

	public String birthday = "";

	public String avatarUrl = "";

	public UserProfile(String nickname, String account, String signature, String privacyLevel, String region, int gender, String birthday, String avatarUrl) {
		this.nickname = nickname;
		this.account = account;
		this.signature = signature;
		this.privacyLevel = privacyLevel;
		this.region = region;
		this.gender = gender;
		this.birthday = birthday;
		this.avatarUrl = avatarUrl;
	}
}

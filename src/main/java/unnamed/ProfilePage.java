/*
 * Shows the current user's profile once a response arrives: nickname, signature wrapped to screen
 * width, login name, gender, age, an optional notice, then two selectable tabs. OK on tab 0 opens
 * EditProfileForm and on tab 1 opens EditAccountForm, and both receive this page. The single
 * option goes back to the given previous page or to a new main menu.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class ProfilePage extends BaseScreen
		implements Screen {

	private UserProfile profile;

	private String notice;

	private Screen backPage;

	public ProfilePage(GameCanvas canvas, Display display) {
		// Used when no return page is known, so back leads to the main menu.
		this(canvas, display, null);
	}

	public ProfilePage(GameCanvas canvas, Display display,
			Screen previousPage) {
		super(canvas, display);
		this.notice = "";
		this.title = "个人资料";
		this.options = (new String[] {
				"返回"
		});
		this.backPage = previousPage;
	}

	public final void paint(Graphics g) {
		super.paint(g);
		g.translate(0, this.scrollOffset);
		int nextTab = 0;
		int y = 0;
		y = UiRenderer.drawTitleBar(g, y, this.title, "");
		// Until handleInput fills profile, only the title bar is drawn and itemCount stays 0.
		if (this.profile != null) {
			UiRenderer.drawCenteredText(g, y, this.profile.nickname,
											   16776960);
			y += UiRenderer.rowHeight;
			// A literal "null" signature is replaced by a default phrase, and the change stays in
			// the profile object.
			if (this.profile.signature.equals("null"))
				this.profile.signature = "懒人一个,什么也没留下.";
			String[] lines = UiRenderer.splitToWidth(
					this.profile.signature, UiRenderer.screenWidth);
			for (int i = 0; i < lines.length; i++) {
				UiRenderer.drawLeftText(g, y, lines[i],
												 16777215);
				y += UiRenderer.rowHeight;
			}
			UiRenderer.drawLeftText(g, y,
										"登录用户名：" + this.profile.loginName,
											 16777215);
			y += UiRenderer.rowHeight;
			// Gender 0 shows female and any other value shows male; age sits on the same row at
			// the right.
			if (this.profile.gender == 0)
				UiRenderer.drawLeftText(g, y, "性别：女",
												 16777215);
			else
				UiRenderer.drawLeftText(g, y, "性别：男",
												 16777215);
			UiRenderer.drawRightText(g, y,
											 "年龄：" + this.profile.age,
											 16777215);
			y += UiRenderer.rowHeight;
			if (!this.notice.equals("")) {
				lines = UiRenderer.splitToWidth(this.notice,
						UiRenderer.screenWidth);
				for (int i = 0; i < lines.length; i++) {
					UiRenderer.drawLeftText(g, y, lines[i],
													 16776960);
					y += UiRenderer.rowHeight;
				}
			}
			// autoScroll runs before each tab with that tab's y and index. drawCenteredTab returns
			// the index for the next tab, and getOkScreen treats the two tabs as 0 and 1.
			autoScroll(y, 0);
			nextTab = UiRenderer.drawCenteredTab(g, y, 16777215,
					"编辑个人信息", this.selectedIndex, 0);
			y += UiRenderer.rowHeight;
			autoScroll(y, nextTab);
			nextTab = UiRenderer.drawCenteredTab(g, y, 16777215,
					"修改用户名密码", this.selectedIndex, nextTab);
			y += UiRenderer.rowHeight;
		}
		this.contentHeight = y;
		this.itemCount = nextTab;
	}

	public final Screen getOkScreen() {
		// With no profile the tabs were never drawn, so OK does nothing.
		if (this.profile != null)
			switch (this.selectedIndex) {
			default:
				break;
			case 0:
				display.setCurrent(new EditProfileForm(this.client, this.display,
						this, this.profile));
				return null;
			case 1:
				display.setCurrent(new EditAccountForm(this.client, this.display,
						this, this.profile.loginName, this.profile.password));
				return null;
			}
		return this;
	}

	public final Screen getBackScreen() {
		switch (this.selectedOption) {
		default:
			break;
		case 0:
			if (this.backPage != null)
				return this.backPage;
			return new MainMenuScreen(this.client, this.display);
		}
		return this;
	}

	public final void handleInput(GcData response) {
		// An empty response leaves the previous profile and notice in place.
		if (response.dataCount <= 0)
			return;
		String[] parts = UiRenderer.splitString(response.datas[0], "||");
		if (parts.length == 8) {
			// The arguments are not in field order: parts 5 and 4 are swapped, part 3 is parsed as
			// an int, and 7 comes before 6. Rows with other field counts are ignored.
			this.profile = new UserProfile(parts[0],
					parts[1], parts[2],
					parts[5], parts[4],
					GcData.toInt(parts[3]), parts[7],
					parts[6]);
		} else if (parts.length == 9) {
			// a ninth field carries the result of an account change
			if (parts[8].equals("1"))
				this.notice = "登录帐户修改成功，请牢记。";
			else if (parts[8].equals("0"))
				this.notice = "修改失败。此登录名已经被使用。";
			// Any other ninth value leaves notice unchanged; the profile is built exactly as for
			// eight fields.
			this.profile = new UserProfile(parts[0],
					parts[1], parts[2],
					parts[5], parts[4],
					GcData.toInt(parts[3]), parts[7],
					parts[6]);
		}
	}

}

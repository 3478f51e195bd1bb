/*
 * Shows the result of a login request. handleInput decides success from the response and takes the
 * credentials from the first record. paint draws either the credentials, a hint and one tab, or a
 * failure title and one tab, setting itemCount from the tab call. getOkScreen puts a form on the
 * display for index 0, and otherwise returns a main-menu screen.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class LoginResultScreen extends BaseScreen implements Screen {

	private boolean loggedIn = true;

	private String userName = "";

	private String password = "";

	public LoginResultScreen(GameCanvas client, Display display) {
		super(client, display);
	}

	public final void paint(Graphics gfx) {
		int y;
		int h;
		if (this.loggedIn) {
			// If handleInput supplied no credentials, falls back to the configured user id and a
			// fixed password.
			if (this.userName.equals("") && this.password.equals("")) {
				this.userName = GameConfigLoader.userId;
				this.password = "123456";
			}

			y = UiRenderer.drawTitleBar(gfx, 0, "登录成功", "");
			String[] lines = UiRenderer.splitToWidth("这是您首次登录，为方便记忆，建议您立即修改以上信息。", UiRenderer.screenWidth);
			UiRenderer.drawLeftText(gfx, y, "登录用户名：" + this.userName, 16776960);
			y += UiRenderer.rowHeight;
			UiRenderer.drawLeftText(gfx, y, "登录密码：" + this.password, 16776960);
			y += UiRenderer.rowHeight;
			for (int idx = 0; idx < lines.length; idx++) {
				UiRenderer.drawLeftText(gfx, y, lines[idx], 52479);
				y += UiRenderer.rowHeight;
			}
			y += UiRenderer.rowHeight;
			h = UiRenderer.drawCenteredTab(gfx, y, 16777215, "修改用户名和密码", this.selectedIndex, 0);
		}else {
			// Runs on every paint while in the failed state.
			GameConfigLoader.enabled = true;
			y = UiRenderer.drawTitleBar(gfx, 0, "登录失败", "");
			y += UiRenderer.rowHeight;
			h = UiRenderer.drawCenteredTab(gfx, y, 16777215, "重新登录", this.selectedIndex, 0);
		}
		this.contentHeight = y;
		// Whatever drawCenteredTab returns becomes the item count that bounds selectNext.
		this.itemCount = h;
	}

	public final Screen getOkScreen() {
		if (this.loggedIn) {
			switch (this.selectedIndex) {
			case 0:
				// After setting the form as current, it falls through to return a new
				// MainMenuScreen.
				this.display.setCurrent(new EditAccountForm(this.client, this.display, this, this.userName, this.password));
				break;
			case 1:
				return new MainMenuScreen(this.client, this.display);
			default:
				return this;
			}
			return new MainMenuScreen(this.client, this.display);
		}
		switch (this.selectedIndex) {
		case 0:
			this.display.setCurrent(new LoginForm(this.client, this.display));
			break;
		case 1:
			return new MainMenuScreen(this.client, this.display);
		default:
			return this;

		}
		return new MainMenuScreen(this.client, this.display);
	}

	public final Screen getBackScreen() {
		return this;
	}

	public final void handleInput(GcData response) {
		super.handleInput(response);
		// An empty response marks the login as failed.
		if (response.dataCount <= 0) {
			this.loggedIn = false;
		} else {
			String[] strs;
			// Expects exactly three fields: "a||b||c" gives password b and user name c. Any other
			// count leaves loggedIn and the credentials unchanged.
			if ((strs = UiRenderer.splitString(response.datas[0], "||")).length == 3) {
				this.userName = strs[2];
				this.password = strs[1];
				this.loggedIn = true;
			}
		}
	}
}

/*
 * A waiting screen with two modes, chosen by whether the message starts with the 服务请求中 prefix. In
 * that mode the constructor starts a RepaintThread on the canvas, and paint shows a randomly
 * chosen tip with an animated dot suffix. Otherwise the message itself is wrapped and centred
 * between two line images. OK and back both return this same screen.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends BaseScreen implements Screen {

	private String message = "";

	private String[] tips = { "游戏互联-单机游戏新玩法", "游戏结朋友，兴趣相互通", "挑战好友成绩，增添更多乐趣", "占据排行榜首位，就有机会获得奖哦", "玩家们都在玩什么游戏呢？快关注吧", "使用导航键的左右键即可翻页", "还没有昵称？快去个人资料里添加吧！", "请牢记登录用户名与密码！", "注意一下您有没有新的留言与好友申请", "很多功能都在选项里哦！" };

	private int tipIndex = 0;

	public LoadingScreen(GameCanvas client, Display display, String message) {
		super(client, display);
		this.message = message;
		// nextInt gives an index from 0 up to tips.length - 1, fixed for this instance.
		this.tipIndex = new Random().nextInt(this.tips.length);
		// Only request mode starts the thread; the plain-message mode draws nothing that changes
		// between frames.
		if (this.message.startsWith("服务请求中")) {
			new RepaintThread(client).start();
		}
	}

	public final void paint(Graphics gfx) {
		UiRenderer.drawLogoHeader(gfx);
		if (this.message.startsWith("服务请求中")) {
			// Leaves a margin the width of two characters in smallFont.
			String[] lines = UiRenderer.splitToWidth(this.tips[this.tipIndex], UiRenderer.screenWidth - UiRenderer.smallFont.stringWidth("北京"));
			// Centres the block vertically: screenHeight 220 with two 20-pixel lines gives (220 -
			// 40) / 2 = 90.
			int y = (UiRenderer.screenHeight - UiRenderer.rowHeight * lines.length) / 2;
			UiRenderer.drawLineImage(gfx, y - UiRenderer.rowHeight);
			for (int i = 0; i < lines.length; i++) {
				UiRenderer.drawCenteredText(gfx, y, lines[i], 16777215);
				y += UiRenderer.rowHeight;
			}
			UiRenderer.drawLineImage(gfx, y);
			// cycle the trailing dots from none up to three
			// Each paint appends a dot, so the animation speed follows the repaint rate.
			this.message = this.message + ".";
			if (this.message.equals("服务请求中....")) {
				this.message = "服务请求中";
			}
			// The x position is measured from the three-dot form, so the text's left edge stays
			// fixed as the dots change.
			UiRenderer.drawTextAt(gfx, (UiRenderer.screenWidth - UiRenderer.measureText(gfx, "服务请求中...")) / 2, y + UiRenderer.rowHeight, this.message, 16777215);
			return;
		}
		String[] lines = UiRenderer.splitToWidth(this.message, UiRenderer.screenWidth);
		int y = (UiRenderer.screenHeight - UiRenderer.rowHeight * lines.length) / 2;
		UiRenderer.drawLineImage(gfx, y - UiRenderer.rowHeight);
		for (int i = 0; i < lines.length; i++) {
			UiRenderer.drawCenteredText(gfx, y, lines[i], 16777215);
			y += UiRenderer.rowHeight;
		}
		// The bottom line sits one row lower than in request mode.
		UiRenderer.drawLineImage(gfx, y + UiRenderer.rowHeight);
	}

	public final Screen getOkScreen() {
		return this;
	}

	public final Screen getBackScreen() {
		return this;
	}
}

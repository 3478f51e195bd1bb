/*
 * Renders fixed help text as numbered sections, each a heading followed by a wrapped body, inside
 * the BaseScreen frame. paint rewraps every section on each frame and stores the total height in
 * contentHeight. selectNext and selectPrevious use that height to scroll one row at a time instead
 * of moving a selection. Both OK and back return this same screen.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends BaseScreen implements Screen {

	private String[] helpLines;

	public HelpScreen(GameCanvas client, Display display) {
		super(client, display);
	}

	public final void paint(Graphics gfx) {
		super.paint(gfx);
		// Shifts the content up by the (non-positive) scroll offset. BaseScreen subtracts the
		// saved offset again so the overlay stays put.
		gfx.translate(0, this.scrollOffset);
		// The title bar's return value becomes the first content y.
		int y = 0 + UiRenderer.drawTitleBar(gfx, 0, "帮助说明", "");
		UiRenderer.drawLeftText(gfx, y, "1. 联网设置", 16776960);
		y += UiRenderer.rowHeight;
		// helpLines is shared scratch for each section, and drawLines reads it, so each assignment
		// must come before its drawLines call.
		this.helpLines = UiRenderer.splitToWidth("默认联网方式是移动梦网，如果联网等待时间过长或联网失败，请更换成GPRS联网或稍后再试。访问本站只产生的少量流量费用，其它内容免费。", UiRenderer.screenWidth);
		drawLines(gfx, y);
		// Skips the body plus one blank row before the next heading.
		y += UiRenderer.rowHeight * this.helpLines.length + UiRenderer.rowHeight;
		UiRenderer.drawLeftText(gfx, y, "2. 操作说明", 16776960);
		y += UiRenderer.rowHeight;
		this.helpLines = UiRenderer.splitToWidth("左右导航键翻页，上下导航键移动光标，中心键进入或打开。左键打开选项，右键取消或返回主菜单。", UiRenderer.screenWidth);
		drawLines(gfx, y);
		y += UiRenderer.rowHeight * this.helpLines.length + UiRenderer.rowHeight;
		UiRenderer.drawLeftText(gfx, y, "3. 如何邀请好友", 16776960);
		y += UiRenderer.rowHeight;
		this.helpLines = UiRenderer.splitToWidth("通过在线查找、通讯录邀请或排行榜就可添加好友。通讯录邀请目前只支持诺基亚S60系列手机，用户只需通过短信的方式邀请好友下载相应游戏即可，短信费用与当地运营商资费标准相同。", UiRenderer.screenWidth);
		drawLines(gfx, y);
		y += UiRenderer.rowHeight * this.helpLines.length + UiRenderer.rowHeight;
		UiRenderer.drawLeftText(gfx, y, "4. 免责声明", 16776960);
		y += UiRenderer.rowHeight;
		this.helpLines = UiRenderer.splitToWidth("本站不提供任何游戏下载，玩家点击下载时会离开本站，跳转至其它站点。", UiRenderer.screenWidth);
		drawLines(gfx, y);
		y += UiRenderer.rowHeight * this.helpLines.length + UiRenderer.rowHeight;
		UiRenderer.drawLeftText(gfx, y, "5.  客户服务", 16776960);
		y += UiRenderer.rowHeight;
		this.helpLines = UiRenderer.splitToWidth("若您有问题或建议，请通知我们！", UiRenderer.screenWidth);
		drawLines(gfx, y);
		// No blank row here, so the contact line sits directly under the previous text.
		y += UiRenderer.rowHeight * this.helpLines.length;
		this.helpLines = UiRenderer.splitToWidth("QQ: 12345678", UiRenderer.screenWidth);
		drawLines(gfx, y);
		// Bottom of the last line plus one row; for example, y = 400 with one line and rowHeight
		// 20 gives 440.
		this.contentHeight = y + (UiRenderer.rowHeight * this.helpLines.length + UiRenderer.rowHeight);
	}

	/**
	 * Advances only a local copy of y, so the caller must add the block height itself.
	 */
	private void drawLines(Graphics gfx, int y) {
		for (int i = 0; i < this.helpLines.length; i++) {
			UiRenderer.drawLeftText(gfx, y, this.helpLines[i], 16777215);
			y += UiRenderer.rowHeight;
		}
	}

	public final Screen getOkScreen() {
		return this;
	}

	public final Screen getBackScreen() {
		return this;
	}

	public final void selectNext() {
		// Stops once the content's bottom reaches the view's bottom: with visibleHeight 200 and
		// contentHeight 260, three presses take the offset to -60, and then 260 > 260 fails.
		if (this.contentHeight > this.visibleHeight - this.scrollOffset) {
			this.scrollOffset -= UiRenderer.rowHeight;
		}
	}

	public final void selectPrevious() {
		if (isScrollable()) {
			this.scrollOffset += UiRenderer.rowHeight;
		}
		// Clamps so the content is never pushed below its top.
		if (this.scrollOffset >= 0)
			this.scrollOffset = 0;
	}
}

/*
 * Message page for the vendor help area. It shows one message per page with its time, wrapped body
 * and sender, or a prompt when there are none. Mode picks the endpoint used for paging. The
 * options write a message through FeedbackForm or open a new page in the other mode. Up and down
 * scroll the text instead of moving a selection, because there are no selectable items.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class VendorFeedbackPage extends BaseScreen
		implements Screen {

	private int mode;

	private String senderText;

	private String bodyText;

	private String timeText;

	public VendorFeedbackPage(GameCanvas canvas, Display display) {
		// Public construction always starts in mode 0; only this class creates mode 1 pages.
		this(canvas, display, 0);
	}

	// mode 0 shows the inbox ("cpmsg"), mode 1 the sent messages ("msgtocp")
	private VendorFeedbackPage(GameCanvas canvas, Display display,
			int mode) {
		super(canvas, display);
		this.senderText = "";
		this.bodyText = "";
		this.timeText = "";
		this.title = "厂商建议求助区";
		this.options = new String[] {
				"写留言", "收件箱", "已发送"
		};
		this.mode = mode;
	}

	public final void paint(Graphics g) {
		super.paint(g);
		g.translate(0, this.scrollOffset);
		int y = 0;
		if (this.mode == 0)
			y = UiRenderer.drawTitleBar(g, 0,
					this.title, "收件箱");
		else if (1 == this.mode)
			y = UiRenderer.drawTitleBar(g, 0,
					this.title, "已发送");
		// The page counter, for example "2 / 5", appears only once a page count is known.
		if (this.pageSum > 0)
			UiRenderer.drawRightText(g, y, new StringBuffer().append(
				this.pageId).append(" / ").append(this.pageSum).toString(),
											 16777215);
		y += UiRenderer.rowHeight;
		UiRenderer.drawLeftText(g, y, this.timeText,
										 16777215);
		y += UiRenderer.rowHeight;
		String[] lines = UiRenderer.splitToWidth(this.bodyText,
				UiRenderer.screenWidth);
		for (int i = 0; i < lines.length; i++) {
			UiRenderer.drawLeftText(g, y, lines[i], 16777215);
			y += UiRenderer.rowHeight;
		}
		UiRenderer.drawRightText(g, y, this.senderText, 16777215);
		// A pageSum of 0 means no messages, so a mode-specific prompt is drawn below the empty
		// fields.
		if (this.pageSum == 0) {
			String emptyText = "";
			if (this.mode == 0)
				emptyText = "对游戏有什么感受?快给我们留言吧,帮我们改进吧!";
			else if (1 == this.mode)
				emptyText = "暂无已发送留言";
			lines = UiRenderer.splitToWidth(emptyText,
					UiRenderer.screenWidth);
			for (int i = 0; i < lines.length; i++) {
				UiRenderer.drawCenteredText(g, y, lines[i], 16777215);
				y += UiRenderer.rowHeight;
			}
		}
		// An extra row height leaves room below the last line when scrolling. An itemCount of 0
		// means nothing is selectable.
		this.contentHeight = y + UiRenderer.rowHeight;
		this.itemCount = 0;
	}

	public final Screen getOkScreen() {
		return this;
	}

	public final void onLeft() {
		if (this.pageId == 1)
			return;
		// prevPageParams and nextPageParams build the request, and mode decides between cpmsg and
		// msgtocp.
		if (this.mode == 0)
			open(this, "cpmsg", prevPageParams());
		else if (1 == this.mode)
			open(this, "msgtocp", prevPageParams());
	}

	public final void onRight() {
		if (this.pageSum == 0)
			return;
		if (this.pageId == this.pageSum)
			return;
		if (this.mode == 0)
			open(this, "cpmsg", nextPageParams());
		else if (1 == this.mode)
			open(this, "msgtocp", nextPageParams());
	}

	public final Screen getBackScreen() {
		switch (this.selectedOption) {
		default:
			break;
		case 0:
			this.display.setCurrent(new FeedbackForm(this.client, this.display,
					this));
			return null;
		case 1:
			// Choosing the mode already shown does nothing; otherwise a new page in that mode is
			// opened.
			if (this.mode == 0)
				return this;
			open(new VendorFeedbackPage(this.client, this.display, 0), "cpmsg",
					null);
			return null;
		case 2:
			if (1 == this.mode)
				return this;
			open(new VendorFeedbackPage(this.client, this.display, 1),
					"msgtocp", null);
			return null;
		}
		return this;

	}

	public final void handleInput(GcData response) {
		super.handleInput(response);
		// Each three-field row overwrites the one before, so only the last valid row is shown. If
		// no row is valid, the previous texts remain.
		for (int i = 0; i < response.datas.length; i++) {
			String[] parts = UiRenderer.splitString(response.datas[i],
					"||");
			if (parts.length == 3) {
				this.senderText = parts[0];
				this.bodyText = parts[1];
				this.timeText = parts[2];
			}
		}
	}

	public final void selectNext() {
		// Scrolls down one row while content remains below the visible area. For example, with
		// contentHeight 300, visibleHeight 200 and offset -80, 300 > 280, so the offset drops by
		// one rowHeight.
		if (this.contentHeight > this.visibleHeight - this.scrollOffset) {
			this.scrollOffset -= UiRenderer.rowHeight;
		}
	}

	public final void selectPrevious() {
		if (this.isScrollable())
			this.scrollOffset += UiRenderer.rowHeight;
		// Clamps scrollOffset at 0, so scrolling up never pushes the content below its top
		// position.
		if (this.scrollOffset >= 0)
			this.scrollOffset = 0;
	}

}

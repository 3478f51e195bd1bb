/*
 * Base for scrollable list screens, with an optional pop-up options menu and server-side paging.
 * Subclasses draw their content in paint after calling super.paint, which saves the current
 * scrollOffset. renderOverlay then draws that content, the soft-key bar, page arrows and the open
 * menu, offsetting by the saved value. onUp and onDown move through menu options when the menu is
 * open; otherwise they call the overridable selectPrevious and selectNext. handleInput resets the
 * selection and takes page numbers from a response, nextPageParams and prevPageParams build the
 * next page request, and the pushScreen and open methods build absolute URLs from
 * GameConfigLoader.serverUrl.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class BaseScreen implements Screen {

	public GameCanvas client = null;

	public Display display = null;

	public static Displayable currentDisplayable;

	public static MIDlet midlet;

	/**
	 * Set by onUp and onDown; autoScroll reads it to decide which way to scroll.
	 */
	private boolean movingUp = false;

	public int itemCount = 0;

	public int selectedIndex = 0;

	/**
	 * Cached from options.length inside renderOverlay, so the wrap-around in onUp and onDown uses
	 * the count from the last render with the menu open.
	 */
	private int optionCount = 0;

	public int selectedOption = 0;

	/**
	 * The scroll code shown keeps this at zero or below; lower values move the content further up.
	 */
	public int scrollOffset = 0;

	public String title = "";

	public boolean menuOpen = false;

	public String[] options;

	/**
	 * Starts at 1, and pageSum starts at 0, so no page arrows are drawn until a response reports
	 * more than one page.
	 */
	public int pageId = 1;

	public int pageSum = 0;

	public int extra = 0;

	/**
	 * Screen height minus one row, which the soft-key bar uses.
	 */
	public int visibleHeight = UiRenderer.screenHeight - UiRenderer.rowHeight;

	public int contentHeight = 0;

	/**
	 * Holds the offset in effect when the subclass painted, even if scrollOffset changes later in
	 * the same frame.
	 */
	private int paintedOffset = 0;

	private static Image footerImage = null;

	public BaseScreen(GameCanvas client, Display display) {
		this.client = client;
		this.display = display;
		this.visibleHeight = UiRenderer.screenHeight - UiRenderer.rowHeight;
	}

	public final boolean isMenuOpen() {
		return this.menuOpen;
	}

	public final void setMenuOpen(boolean active) {
		// A screen without options ignores this call, so its menu never opens.
		if (this.options != null)
			this.menuOpen = active;
	}

	public void paint(Graphics gfx) {
		this.paintedOffset = this.scrollOffset;
	}

	public void selectPrevious() {
		this.selectedIndex--;
		if (this.selectedIndex < 0) {
			// Clamps at the first row and scrolls back to the top.
			this.selectedIndex = 0;
			this.scrollOffset = 0;
		}
	}

	public void selectNext() {
		this.selectedIndex++;
		if (this.selectedIndex >= this.itemCount) {
			// Clamps at the last row; when itemCount is 0 this leaves -1.
			this.selectedIndex = this.itemCount - 1;
		}
	}

	public final void onUp() {
		this.movingUp = true;
		if (this.menuOpen) {
			this.selectedOption--;
			if (this.selectedOption < 0) {
				this.selectedOption = this.optionCount - 1;
			}
		}else {
			selectPrevious();
		}
	}

	public final void onDown() {
		this.movingUp = false;
		if (this.menuOpen) {
			this.selectedOption++;
			if (this.selectedOption >= this.optionCount) {
				this.selectedOption = 0;
			}
		}else {
			selectNext();
		}
	}

	public void onLeft() {
	}

	public void onRight() {
	}

	public final void pushScreen(Screen nextScreen, String url, RequestParams data, String note) {
		// String.valueOf turns a null serverUrl into the text "null" rather than throwing.
		StringBuffer buffer = new StringBuffer(String.valueOf(GameConfigLoader.serverUrl));
		buffer.append(url);
		new ScreenController(this.client, nextScreen, this.display, 1, buffer.toString(), false, data, note).startLoader();
	}

	public final void open(Screen nextScreen, String url, RequestParams data) {
		StringBuffer buffer = new StringBuffer(String.valueOf(GameConfigLoader.serverUrl));
		buffer.append(url);
		new ScreenController(this.client, nextScreen, this.display, buffer.toString(), data).startLoader();
	}

	public final void render(Graphics gfx) {
		renderOverlay(gfx);
		this.client.repaint();
	}

	/**
	 * The subclass paint must run first so that paintedOffset is current before any overlay
	 * position is computed.
	 */
	public final void renderOverlay(Graphics gfx) {
		paint(gfx);
		int y;

		if (footerImage == null) {
			footerImage = UiRenderer.loadImage("viewfoot.png");
		}
		gfx.setColor(0);
		// HelpScreen translates the Graphics by scrollOffset and does not undo it, so subtracting
		// paintedOffset cancels that shift and keeps the bar at the physical bottom.
		y = UiRenderer.screenHeight - this.paintedOffset;
		if (footerImage != null) {
			// One extra tile covers the remainder: a width of 176 with 50-pixel tiles gives 3 + 1
			// = 4 tiles, spanning 200 pixels.
			int tiles = UiRenderer.screenWidth / footerImage.getWidth() + 1;
			for (int t = 0; t < tiles; t++) {
				// Anchored at the bottom, so the tiles hang upward from y.
				gfx.drawImage(footerImage, t * footerImage.getWidth(), y, Graphics.BOTTOM | Graphics.LEFT);
			}
			y -= footerImage.getHeight();
		}
		UiRenderer.drawLineImage(gfx, y);
		// Page arrows sit one row above the soft-key bar.
		y = UiRenderer.screenHeight - this.paintedOffset - UiRenderer.rowHeight;
		if (this.options != null) {
			String left;
			if (this.menuOpen) {
				left = "选择";
			}else if (this instanceof MainMenuScreen) {
				left = "连接设置";
			}else {
				left = "选项";
			}
			gfx.setColor(0xFFFFFF);
			gfx.drawString(left, 0, UiRenderer.screenHeight - this.paintedOffset, Graphics.BOTTOM | Graphics.LEFT);
		}
		// The first page shows only the forward arrow, the last page only the back arrow, and
		// middle pages both.
		if (this.pageSum > 1) {
			if (this.pageId == 1) {
				UiRenderer.drawCenteredText(gfx, y, "··· >>", 16777215);
			}else if (this.pageId == this.pageSum) {
				UiRenderer.drawCenteredText(gfx, y, "<< ··· ", 16777215);
			}else {
				UiRenderer.drawCenteredText(gfx, y, "<< ··· >>", 16777215);
			}
		}

		String right;
		if (this.options != null) {
			if (this.menuOpen) {
				right = "取消";
			}else if (this instanceof MainMenuScreen) {
				right = "返回游戏";
			}else {
				right = "主菜单";
			}
		}else {
			right = "主菜单";
		}
		gfx.setColor(0xFFFFFF);
		// Pins the right label to the screen's right edge.
		gfx.drawString(right, UiRenderer.screenWidth, UiRenderer.screenHeight - this.paintedOffset, Graphics.BOTTOM | Graphics.RIGHT);
		if (this.menuOpen) {
			gfx.setColor(0xFFFF00);

			if (this.options != null) {
				this.optionCount = this.options.length;
				int width = 0;
				int h = this.optionCount * UiRenderer.rowHeight;
				// Stacks the menu so its bottom edge meets the row above the bar: with 3 options,
				// rowHeight 20, screenHeight 220 and offset 0, h is 60 and menuY is 140.
				int menuY = UiRenderer.screenHeight - h - this.paintedOffset - UiRenderer.rowHeight;
				int count = 0;
				gfx.setColor(52479);// 得到对话框显示区域的宽度
				for (int i = 0; i < this.optionCount; i++) {
					// The "0. " and trailing spaces only reserve width for the number prefix and
					// padding.
					width = Math.max(width, UiRenderer.measureText(gfx, "0. " + this.options[i] + "    "));
				}
				gfx.fillRoundRect(0, menuY, width, h, UiRenderer.cornerRadius, UiRenderer.cornerRadius);
				for (int i = 0; i < this.optionCount; i++) {
					UiRenderer.drawTab(gfx, 0, menuY + i * UiRenderer.rowHeight, width, 26315, 16777215, 16777215, String.valueOf(i + 1) + ". " + this.options[i], this.selectedOption, count, false);
					count++;
				}
			}
		}
	}

	public final Screen next() {
		// While the menu is open, OK closes it and returns the back screen.
		return this.menuOpen ? previous() : getOkScreen();
	}

	public final Screen previous() {
		this.menuOpen = false;
		return getBackScreen();
	}

	public abstract Screen getBackScreen();

	public abstract Screen getOkScreen();

	public void onEnter() {
	}

	public void handleInput(GcData response) {
		// 返回新的数据后，重新设置屏幕的首选Index为0
		this.scrollOffset = 0;
		this.selectedIndex = 0;
		// Page fields change only when the response has exactly three heads; otherwise they keep
		// their old values.
		if (response.heads.length == 3) {
			this.pageId = GcData.toInt(response.heads[1]);
			this.pageSum = GcData.toInt(response.heads[2]);
		}
	}

	public final RequestParams nextPageParams() {
		RequestParams data;
		(data = new RequestParams()).add("pid", String.valueOf(++this.pageId));
		data.add("psum", String.valueOf(this.pageSum));
		return data;
	}

	public final RequestParams prevPageParams() {
		RequestParams data;
		(data = new RequestParams()).add("pid", String.valueOf(--this.pageId));
		data.add("psum", String.valueOf(this.pageSum));
		return data;
	}

	/**
	 * The y value is in content coordinates, because visibleHeight - scrollOffset is the content y
	 * of the view's bottom edge. Moving down with visibleHeight 300, itemHeight 30, offset 0 and y
	 * 280 gives 20 < 30, so the offset becomes -30. Moving up with offset -30 and y 200 gives 130
	 * >= 60, so the offset returns to 0.
	 */
	public final void autoScroll(int y, int index) {
		if (this.selectedIndex == index) {
			if (this.movingUp) {
				if (this.scrollOffset < 0) {
					if (this.visibleHeight - this.scrollOffset - y >= UiRenderer.itemHeight << 1) {
						this.scrollOffset += UiRenderer.itemHeight;
					}
				}
			}else if (canScrollDown()) {
				if (this.visibleHeight - this.scrollOffset - y < UiRenderer.itemHeight) {
					this.scrollOffset -= UiRenderer.itemHeight;
				}
			}
		}
	}

	public final boolean isScrollable() {
		return this.contentHeight >= this.visibleHeight;
	}

	public final boolean canScrollDown() {
		// True while content extends below the view's bottom edge.
		if (this.contentHeight > this.visibleHeight - this.scrollOffset && this.selectedIndex < this.itemCount) {
			return true;
		}
		return false;
	}

	public final void pushScreen(Screen screen, String message) {
		new TransitionThread(this, message, screen).start();
	}
}

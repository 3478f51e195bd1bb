/*
 * Shows one game's details from server data. handleInput parses the reply and loads the logo.
 * paint lays out the header, description and recommendations, and records each recommendation's
 * selectable item index. getOkScreen and getBackScreen turn the selection and the soft-key option
 * into navigation. handleInput reallocates hitRegions and paint fills it, so paint must follow
 * handleInput.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameDetailScreen extends BaseScreen implements Screen {
	private final String requestedGameId;

	private String gameId;
	private String score;
	private String playerCount;
	private String playedCount;
	private String description;
	private Image logo;
	private String[] recommendNames;
	private String[] recommendIds;
	/**
	 * Slots 0 to 2 are fixed entries that paint sets to -1; slot 3 plus i holds the item index of
	 * recommendation i.
	 */
	private int[] hitRegions;

	private final Screen parentPage;
	private String gameTitle;

	public GameDetailScreen(GameCanvas canvas, Display display, String title, Screen parentPage, String requestedGameId) {
		super(canvas, display);
		gameId = "0";
		score = "0";
		playerCount = "0";
		playedCount = "0";
		description = "";
		hitRegions = new int[6];
		gameTitle = "";
		options = new String[] { "游戏排行", "返回" };
		this.parentPage = parentPage;
		gameTitle = title;
		this.requestedGameId = requestedGameId;
	}

	public final void paint(Graphics graphics) {
		super.paint(graphics);
		// scrollOffset stays zero or negative, which shifts the content up as the user scrolls
		// down.
		graphics.translate(0, super.scrollOffset);
		int tabIndex = 0;
		int headerStartY = 0;
		headerStartY = UiRenderer.drawTitleBar(graphics, headerStartY, "", gameTitle)
				+ UiRenderer.rowHeight;
		int logoH = 0;
		if (logo != null) {
			// The logo is right-aligned 5 from the edge beside three stat rows, and the header
			// advances by the taller of the logo and itemHeight.
			graphics.drawImage(logo, UiRenderer.screenWidth - logo.getWidth() - 5, headerStartY,
					0);
			logoH = logo.getHeight();
		}
		UiRenderer.drawLeftText(graphics, headerStartY, "评分:" + score, 0xffffff);
		UiRenderer.drawLeftText(graphics, headerStartY + UiRenderer.rowHeight, playerCount + "人参评", 0xffffff);
		UiRenderer.drawLeftText(graphics, headerStartY + UiRenderer.itemHeight,
				playedCount + "人玩过", 0xffffff);
		headerStartY += Math.max(logoH, UiRenderer.itemHeight);
		headerStartY += UiRenderer.rowHeight;
		int curLineY = headerStartY;
		hitRegions[0] = -1;
		hitRegions[1] = -1;
		String[] descLines = UiRenderer.splitToWidth(description, UiRenderer.screenWidth);
		for (int line = 0; line < descLines.length; line++) {
			tabIndex = UiRenderer.drawLabeledTab(graphics, 0, curLineY, 0x66cb, 0xccff, 0xccff,
					descLines[line], selectedIndex, tabIndex, false);
			curLineY += UiRenderer.rowHeight;
		}

		hitRegions[2] = -1;
		UiRenderer.drawCenteredText(graphics, curLineY, "同类型游戏推荐", 0x99ff00);
		curLineY += UiRenderer.rowHeight;
		if (recommendIds != null) {
			for (int rec = 0; rec < recommendIds.length; rec++) {
				// drawLabeledTab returns the next item index, so tabIndex - 1 is the entry just
				// drawn. Recommendation 0 drawn as item 2 gives hitRegions[3] = 2.
				tabIndex = UiRenderer.drawLabeledTab(graphics, 0, curLineY, 0x66cb, 0xffffff, 0xffff00,
						recommendNames[rec], selectedIndex, tabIndex, true);
				// recommendation entries start at slot 3
				hitRegions[rec + 3] = tabIndex - 1;
				curLineY += UiRenderer.rowHeight;
			}
		}

		contentHeight = curLineY + UiRenderer.rowHeight;
		// itemCount is the number of selectable items drawn, and selection is clamped to it.
		itemCount = tabIndex;
	}

	public final Screen getOkScreen() {
		RequestParams params = null;
		(params = new RequestParams()).add("gid", gameId);
		params.add("type", "1");

		// Matching slot 0 stays here, and slots 1 or 2 open the visitgame URL. Any other index
		// opens the matching recommendation, with this screen as its parent.
		if (selectedIndex != hitRegions[0]) {
			if (selectedIndex != hitRegions[1] && selectedIndex != hitRegions[2]) {
				if (recommendIds == null) {
					return this;
				}
				for (int i = 0; i < recommendIds.length; i++) {
					if (selectedIndex == hitRegions[i + 3]) {
						// Clearing drops type, so the recommendation request carries only its own
						// gid.
						params.clear();
						params.add("gid", recommendIds[i]);
						open(new GameDetailScreen(client, display, recommendNames[i], this, recommendIds[i]),
								"gameinfo", params);
						return null;
					}
				}
				return this;
			}
			try {
				String location = GameConfigLoader.serverUrl
						+ "visitgame" + "?" + "gid=" + gameId + "&cid="
						+ GameConfigLoader.clientId + "&cpid=" + GameConfigLoader.channelId + "&uid="
						+ GameConfigLoader.userId;
				midlet.platformRequest(location);
			} catch (ConnectionNotFoundException e) {
				return this;
			}
		}
		return this;
	}

	public final Screen getBackScreen() {
		Screen nextScreen = null;
		RequestParams params = null;
		(params = new RequestParams()).add("gid", gameId);

		// Option 0 opens this game's ranking and returns null. Option 1 returns the parent, or a
		// new main menu when there is none.
		switch (selectedOption) {
		case 0: {
			open(new MainRankScreen(client, display, this, gameId, gameTitle), "mainrank", params);
			break;
		}

		case 1: {
			if (parentPage != null) {
				nextScreen = parentPage;
			} else {
				nextScreen = new MainMenuScreen(client, display);
			}
			break;
		}

		default: {
			nextScreen = this;
			break;
		}
		}

		return nextScreen;
	}

	public final void handleInput(GcData dataPkg) {
		// parts[1] counts the records: the first is the game and the rest are recommendations. A
		// count of 4 gives 3 recommendations and hitRegions of length 6.
		int itemCnt = GcData.toInt(dataPkg.parts[1]);
		if (itemCnt == 0)
			return;

		String[] strs = null;
		// The game record needs exactly six "||" fields, and the fifth is unused; any other count
		// keeps the previous values.
		if ((strs = UiRenderer.splitString(dataPkg.datas[0], "||")).length == 6) {
			gameId = strs[0];
			score = strs[1];
			playerCount = strs[2];
			playedCount = strs[3];
			description = strs[5];
		}

		RequestParams params = new RequestParams();
		params.add("gid", requestedGameId);
		params.add("type", "0");
		params.add("name", "logo.png");
		// The logo is fetched by requestedGameId, not by the parsed id.
		logo = ScreenController.loadImage(GameConfigLoader.serverUrl + "getimg", params);

		itemCnt--;
		if (itemCnt == 0)
			return;

		hitRegions = new int[itemCnt + 3];
		recommendNames = new String[itemCnt];
		recommendIds = new String[itemCnt];
		for (int i = 0; i < itemCnt; i++) {
			// A record without two fields leaves that recommendation's id and name null.
			if ((strs = UiRenderer.splitString(dataPkg.datas[i + 1], "||")).length == 2) {
				recommendIds[i] = strs[0];
				recommendNames[i] = strs[1];
			}
		}
	}

	public final void selectNext() {
		selectedIndex++;
		// With itemCount 0, the selection ends at -1.
		if (isScrollable() && canScrollDown()) {
			super.scrollOffset -= UiRenderer.rowHeight;
		}
		if (selectedIndex >= itemCount)
			selectedIndex = itemCount - 1;
	}

	public final void selectPrevious() {
		selectedIndex--;
		if (isScrollable())
			super.scrollOffset += UiRenderer.rowHeight;
		// The offset never rises above 0, and reaching the first item resets it.
		if (super.scrollOffset >= 0)
			super.scrollOffset = 0;
		if (selectedIndex < 0) {
			selectedIndex = 0;
			super.scrollOffset = 0;
		}
	}
}

/*
 * Paged list of another player's friends, built from server rows split on "||". Selecting a friend
 * row opens a player info page, or your own profile if the row is you. The two header rows open
 * the vendor message area and friend requests. The options add the highlighted player as a friend,
 * open their game, or go back. Left and right fetch neighbouring pages from userfriend. Every
 * action reuses one requestData object, which it clears and refills first.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class FriendListPage extends BaseScreen
		implements Screen {

	/**
	 * Only mode 1 issues paging requests, and 0 blocks them; the constructor always sets 1 and
	 * nothing here changes it.
	 */
	private int mode;

	private Vector friends;

	private Screen parentPage;

	private String userId;

	/**
	 * Shared by every request this page makes, so each use clears it first to drop parameters left
	 * over from the previous action.
	 */
	private RequestParams requestData = new RequestParams();

	public FriendListPage(GameCanvas canvas, Display display,
			Screen parentPage, String userId, String userName) {
		super(canvas, display);
		this.title = userName + "的好友";
		this.options = new String[] {
				"加为好友", "进入游戏", "返回"
		};
		this.parentPage = parentPage;
		this.userId = userId;
		this.mode = 1;
	}

	// rows 0 and 1 are header entries, friends start at row 2
	public final Screen getOkScreen() {
		if (this.selectedIndex == 0) {
			open(new VendorFeedbackPage(this.client, this.display),
					"cpmsg", null);
			return null;
		}
		if (this.selectedIndex == 1) {
			open(new FriendRequestScreen(this.client, this.display, this),
					"myfriendrequest", null);
			return null;
		}
		// With no friends loaded, no rows exist past the two headers, so the page stays put
		// instead of indexing an empty vector.
		if (this.friends == null || this.friends.isEmpty())
			return this;
		// Row 2 maps to friends element 0; for example, selectedIndex 4 picks the third friend.
		ItemInfo item = (ItemInfo) this.friends
				.elementAt(this.selectedIndex - 2);
		// Selecting your own entry opens your profile rather than the public player info.
		if (item.playerId.equals(GameConfigLoader.userId)) {
			open(new ProfilePage(this.client, this.display, this),
					"userinfo", null);
			return null;
		}
		requestData.clear();
		requestData.add("fid",
				item.playerId);
		open(new PlayerInfoScreen(this.client, this.display, item, this),
				"userinfo", requestData);
		return null;
	}

	public final void onLeft() {
		if (this.pageId == 1)
			return;
		if (this.mode == 0)
			return;
		if (this.mode == 1) {
			this.requestData.clear();
			this.requestData.add("fid", this.userId);
			// The page number is decremented before it is sent, so from page 3 the request asks
			// for pid 2 along with the known psum.
			this.requestData.add("pid",
					String.valueOf(--this.pageId));
			this.requestData.add("psum",
					String.valueOf(this.pageSum));
			open(this, "userfriend", requestData);
		}
	}

	public final void onRight() {
		// A pageSum of 0 means no page count is known yet; on the last page there is no next page.
		if (this.pageSum == 0)
			return;
		if (this.pageId == this.pageSum)
			return;
		if (this.mode == 0)
			return;
		if (this.mode == 1) {
			this.requestData.clear();
			this.requestData.add("fid", this.userId);
			this.requestData.add("pid",
					String.valueOf(++this.pageId));
			this.requestData.add("psum",
					String.valueOf(this.pageSum));
			open(this, "userfriend", requestData);
		}
	}

	public final Screen getBackScreen() {
		switch (this.selectedOption) {
		default:
			break;
		case 0:
			if (this.friends == null || this.friends.isEmpty())
				return this;
			if (this.selectedIndex < 2)
				return this;
			// Keeps the friend's vector index in the inherited extra field.
			this.extra = this.selectedIndex - 2;
			ItemInfo item = (ItemInfo) this.friends
					.elementAt(this.extra);
			// Players who are already friends, or yourself, are rejected here with a message and
			// no request is sent.
			if (item.isFriend) {
				pushScreen(this, "对方已经是你的好友。");
				return null;
			}
			if (item.playerId.equals(GameConfigLoader.userId)) {
				pushScreen(this, "不能添加自己为好友。");
				return null;
			}
			requestData.clear();
			requestData.add("fid", item.playerId);
			pushScreen(this, "sendfriendrequest", requestData,
							  "好友申请已成功发送， 请等待玩家批准。");
			return null;
		case 1:
			if (this.friends == null || this.friends.isEmpty())
				return this;
			if (this.selectedIndex < 2)
				return this;
			ItemInfo itemFriend = (ItemInfo) this.friends
					.elementAt(this.selectedIndex - 2);
			this.requestData.clear();
			// Game details are requested by the friend's gameId; the game name goes to the detail
			// screen.
			this.requestData.add("gid", itemFriend.gameId);
			open(new GameDetailScreen(this.client, this.display,
					itemFriend.gameName, this,
					itemFriend.gameId), "gameinfo", this.requestData);
			return null;
		case 2:
			if (this.parentPage != null)
				return this.parentPage;
			// Without a parent page, back falls through to a new main menu.
			return new MainMenuScreen(this.client, this.display);
		}
		return this;
	}

	public final void handleInput(GcData response) {
		super.handleInput(response);
		// The list is rebuilt from scratch on every response, so paging replaces the rows rather
		// than appending to them.
		this.friends = new Vector();
		for (int i = 0; i < response.datas.length; i++) {
			String[] parts = UiRenderer.splitString(response.datas[i], "||");
			// In five-field rows the last value becomes the final ItemInfo argument; four-field
			// rows default it to "0". Rows with any other field count are dropped silently.
			if (parts.length == 5)
				this.friends.addElement(new ItemInfo(parts[0],
						parts[1], parts[2],
						parts[3], null, parts[4]));
			else if (parts.length == 4)
				this.friends.addElement(new ItemInfo(parts[0],
						parts[1], parts[2],
						parts[3], null, "0"));
		}
		if (this.friends == null || this.friends.isEmpty())
			return;
		// Puts the cursor on the first friend, past the two header rows, whenever at least one
		// friend arrived.
		this.selectedIndex = 2;
	}

	public final void paint(Graphics g) {
		super.paint(g);
		g.translate(0, this.scrollOffset);
		int y = 0;
		// drawMessageHeader returns the next selectable index, and each drawPlayingItem call
		// advances it. The final value is stored as itemCount.
		int itemIndex = UiRenderer.drawMessageHeader(g,
				this.selectedIndex);
		y += UiRenderer.rowHeight;
		y = UiRenderer.drawTitleBar(g, y, this.title,
				"");
		if (this.friends != null)
			for (int i = 0; i < this.friends.size(); i++) {
				ItemInfo item = (ItemInfo) this.friends
						.elementAt(i);
				// autoScroll runs before each row is drawn, using that row's y and index.
				autoScroll(y, itemIndex);
				itemIndex = UiRenderer.drawPlayingItem(g, y,
						item, this.selectedIndex, itemIndex);
				y += UiRenderer.itemHeight;
			}
		this.contentHeight = y;
		this.itemCount = itemIndex;
	}

}

/*
 * Lists pending friend requests page by page under "myfriendrequest" and lets the user accept one,
 * ignore one, view the requester or open their game. handleInput parses server rows into ItemInfo
 * entries and paint draws them. The cursor indexes requests directly, with no fixed entries in
 * front. Accept and ignore save the chosen index in extra and send "acceptfriend" through
 * pushScreen; onEnter later removes the entry at extra, so the list shrinks without a reload. One
 * params object is shared by all requests and is cleared before each one is built.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class FriendRequestScreen extends BaseScreen implements Screen {
    private Vector requests;
    /**
     * Reused for every request this screen sends; each use clears it first, so no key from an
     * earlier request is carried into the next.
     */
    private RequestParams params = new RequestParams();
    /**
     * The screen the back option returns to; when it is null, a new main menu is built instead.
     */
    private Screen parentScreen;

    public FriendRequestScreen(GameCanvas gameCanvas, Display display, Screen parentScreen) {
        super(gameCanvas, display);
        super.title = "好友请求";
        super.options = new String[]{"接受请求", "忽略请求", "进入游戏", "返回"};
        this.parentScreen = parentScreen;
    }

    public final void paint(Graphics g) {
        super.paint(g);
        g.translate(0, super.scrollOffset);
        int itemIndex = 0, y = 0;
        // Unlike the friend list, the title bar starts at the very top and no rows come before it.
        y = UiRenderer.drawTitleBar(g, y, super.title, "");
        if (requests != null) {
            for (int i = 0; i < requests.size(); i++) {
                ItemInfo temp = (ItemInfo) requests.elementAt(i);
                super.autoScroll(y, itemIndex);
                // itemIndex is passed through drawPlayingItem and comes back updated; its final
                // value becomes itemCount.
                itemIndex = UiRenderer.drawPlayingItem(g, y, temp, super.selectedIndex, itemIndex);
                y += UiRenderer.itemHeight;
            }

            if (requests.isEmpty()) {
                y += UiRenderer.rowHeight;
                UiRenderer.drawCenteredText(g, y, "当前没有新的好友请求。", 0xFFFFFF);
            }
        }

        super.contentHeight = y;
        super.itemCount = itemIndex;
    }

    public final Screen getOkScreen() {
        if (this.requests == null || this.requests.isEmpty()) {
            return this;
        }

        // The list has no leading entries, so selectedIndex maps one to one onto requests.
        ItemInfo info = (ItemInfo) this.requests.elementAt(this.selectedIndex);
        // An entry whose playerId equals GameConfigLoader.userId opens ProfilePage instead of
        // PlayerInfoScreen.
        if (info.playerId.equals(GameConfigLoader.userId)) {
            open(new ProfilePage(super.client, super.display, this), "userinfo", null);
            return null;
        }
        this.params.clear();
        this.params.add("fid", info.playerId);
        open(new PlayerInfoScreen(super.client, super.display, info, this), "userinfo", this.params);
        return null;
    }

    public final void onLeft() {
        if (this.pageId == 1) {
            return;
        }
        open(this, "myfriendrequest", super.prevPageParams());
    }

    public final void onRight() {
        if (this.pageSum == 0 || this.pageId == this.pageSum) {
            return;
        }
        open(this, "myfriendrequest", super.nextPageParams());
    }

    public final Screen getBackScreen() {
        switch (this.selectedOption) {
            case 0: {
                if (this.requests == null || this.requests.isEmpty())
                    return this;
                // Saving the index in extra lets onEnter remove this same entry.
                super.extra = this.selectedIndex;
                ItemInfo item = (ItemInfo) this.requests.elementAt(super.extra);
                this.params.clear();
                this.params.add("fid", item.playerId);
                // "0" marks acceptance, and the ignore branch below sends "1"; both go to
                // "acceptfriend" with the requester's id as fid.
                this.params.add("accept", "0");
                super.pushScreen(this, "acceptfriend", this.params, "您已批准好友申请。");
                return null;
            }

            case 1: {
                if (this.requests == null || this.requests.isEmpty())
                    return this;
                super.extra = this.selectedIndex;
                ItemInfo item = (ItemInfo) this.requests.elementAt(super.extra);
                this.params.clear();
                this.params.add("fid", item.playerId);
                this.params.add("accept", "1");
                super.pushScreen(this, "acceptfriend", this.params, "您忽略了该好友申请。");
                return null;
            }

            case 2: {
                if (this.requests == null || this.requests.isEmpty()) {
                    return this;
                }

                // Opens the requester's game with its gameId, the same way the friend list does.
                ItemInfo info = (ItemInfo) this.requests.elementAt(this.selectedIndex);

                this.params.clear();
                this.params.add("gid", info.gameId);
                open(new GameDetailScreen(super.client, super.display, info.gameName, this, info.gameId), "gameinfo", this.params);
                return null;
            }
            case 3: {
                // Returns to the screen that opened this one, or falls back to a new
                // MainMenuScreen when none was given.
                if (this.parentScreen != null) {
                    return this.parentScreen;
                }

                return new MainMenuScreen(super.client, super.display);
            }

        }

        return this;
    }

    public final void handleInput(GcData gcData) {
        super.handleInput(gcData);
        this.requests = new Vector();
        for (int i = 0; i < gcData.datas.length; i++) {
            String str = gcData.datas[i];
            // Request rows carry five "||"-separated fields, and the fifth becomes the last
            // ItemInfo argument. Rows with any other field count are skipped.
            String[] infos = UiRenderer.splitString(str, "||");
            if (infos.length == 5) {
                ItemInfo item = new ItemInfo(infos[0], infos[1], infos[2], infos[3], null, infos[4]);
                this.requests.addElement(item);
            }
        }
    }

    public final void onEnter() {
        super.onEnter();
        // Removes the entry that was accepted or ignored in getBackScreen, using the index saved
        // in extra. This relies on extra having been set by option 0 or option 1 before onEnter
        // runs.
        this.requests.removeElementAt(super.extra);
    }
}

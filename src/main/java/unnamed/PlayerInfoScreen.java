/*
 * Shows another player's profile and offers three actions: add or remove the friend, open their
 * friend list, or open their game list. handleInput parses the server reply into playerInfo and
 * isFriend, paint draws the profile and the tabs from that state, and getOkScreen turns the
 * selected tab into a server request. Until a well-formed reply arrives, playerInfo stays null and
 * only the title is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class PlayerInfoScreen extends BaseScreen implements Screen {

    private Screen backScreen;
    private UserProfile playerInfo;
    private boolean isFriend = false;
    private ItemInfo friendEntry;

    /**
     * Shared by every request from this screen; each branch clears it first so parameters from an
     * earlier request don't carry over.
     */
    private RequestParams requestParams = new RequestParams();

    public PlayerInfoScreen(GameCanvas canvas, Display display, ItemInfo friendEntry, Screen backScreen) {
        super(canvas, display);
        this.title = "玩家资料";
        this.backScreen = backScreen;
        this.friendEntry = friendEntry;
        options = new String[]{"返回"};
    }

    public final void paint(Graphics g) {
        super.paint(g);
        // Everything below is shifted by scrollOffset, so y positions are computed in unscrolled
        // content coordinates.
        g.translate(0, this.scrollOffset);
        int top = 0;
        int items = 0;

        top = UiRenderer.drawTitleBar(g, top, this.title, "'");
        if (playerInfo != null) {
            UiRenderer.drawCenteredText(g, top, playerInfo.nickname, 0xFFFF00);
            top += UiRenderer.rowHeight;
            // The text "null" from the server is replaced with a default message written back into
            // playerInfo, so later repaints skip this branch.
            if (playerInfo.signature.equals("null"))
            {
                playerInfo.signature = "懒人一个,什么也没留下.";
            }
            // Long signatures are wrapped to the screen width, and each wrapped line takes one
            // row.
            String[] texts = UiRenderer.splitToWidth(playerInfo.signature, UiRenderer.screenWidth);
            for (int i = 0; i < texts.length; i++) {
                UiRenderer.drawTextAt(g, 0, top, texts[i], 0xffffff);
                top += UiRenderer.rowHeight;
            }
            if (playerInfo.gender == 0) {
                UiRenderer.drawTextAt(g, 0, top, "性别：女", 0xFFFFFF);
            } else {
                UiRenderer.drawTextAt(g, 0, top, "性别：男", 0xFFFFFF);
            }
            // The age line shows age as it stands.
            UiRenderer.drawRightText(g, top, ("年龄：" + playerInfo.age), 0xFFFFFF);
            top += UiRenderer.rowHeight;
            autoScroll(top, 0);
            String label = null;
            if (isFriend)
                label = "解除好友";
            else
                label = "加为好友";

            // Each tab call takes the previous call's return as its start and the last return
            // becomes itemCount; getOkScreen handles selections 0, 1 and 2 in the drawing order of
            // these tabs.
            int friendsTab = UiRenderer.drawCenteredTab(g, top, 0x99FF00, label, this.selectedIndex, 0);
            top += UiRenderer.rowHeight;

            autoScroll(top, friendsTab);
            int gamesTab = UiRenderer.drawCenteredTab(g, top, 0xFFFFFF, "TA的好友", this.selectedIndex, friendsTab);
            top += UiRenderer.rowHeight;
            items = UiRenderer.drawCenteredTab(g, top, 0xFFFFFF, "TA的游戏", this.selectedIndex, gamesTab);
        }

        itemCount = items;
        // With no playerInfo this is only the title bar's height.
        this.contentHeight = top;
    }

    public final Screen getOkScreen() {
        // Each handled index starts a request and returns null; any other index returns this,
        // leaving the view unchanged.
        switch (selectedIndex) {
            case 0:
                // Both branches send playerInfo.userId as fid and return null while the request
                // runs.
                if (this.isFriend)
                {
                    requestParams.clear();
                    requestParams.add("fid", playerInfo.userId);
                    pushScreen(this, "delfriend", requestParams, "您已成功删除好友。");
                    return null;
                } else {
                    requestParams.clear();
                    requestParams.add("fid", playerInfo.userId);
                    pushScreen(this, "sendfriendrequest", requestParams, "好友申请已成功发送，" +
                            " 请等待玩家批准。");
                    return null;
                }
            // Both list screens get this screen to return to plus the player's userId and
            // nickname, and the request carries the same fid as case 0.
            case 1:
                requestParams.clear();
                requestParams.add("fid", playerInfo.userId);
                open(new FriendListPage(this.client, this.display, this, playerInfo.userId, playerInfo.nickname),
                        "userfriend", requestParams);
                return null;
            case 2:
                requestParams.clear();
                requestParams.add("fid", playerInfo.userId);
                open(new GameListScreen(this.client, display, this,
                        playerInfo.userId, playerInfo.nickname), "usergame", requestParams);
                return null;
        }
        return this;
    }

    /**
     * Back is the only option; with no backScreen it falls back to a new main menu.
     */
    public final Screen getBackScreen() {
        switch (selectedOption) {
            case 0:
                if (backScreen != null) {
                    return backScreen;
                } else {
                    return new MainMenuScreen(client, display);
                }
        }
        return this;
    }

    public final void handleInput(GcData data) {
        if (data.datas.length == 0) {
            return;
        }

        // Only a first datum that splits on "||" into exactly seven fields is accepted; otherwise
        // playerInfo keeps its previous value.
        String[] strs = UiRenderer.splitString(data.datas[0], "||");
        if (strs.length == 7) {
            // Only "1" in the seventh field sets isFriend; nothing in this method clears it.
            if (strs[6].equals("1")) {
                isFriend = true;
            }
            // The fourth field is parsed as an int, and fields 5 and 4 are passed in that order,
            // not in their positional order.
            playerInfo = new UserProfile(strs[0], strs[1], strs[2], strs[5], strs[4],
                    GcData.toInt(strs[3]), "", "");
        }
    }

    public final void onEnter() {
        super.onEnter();
        // Whenever the screen is entered with isFriend set, the flag is cleared and the linked
        // friend entry, if any, is marked too, so the first tab then reads 加为好友.
        if (!isFriend)
            return;
        isFriend = false;
        if (friendEntry != null) {
            friendEntry.isFriend = false;
        }
    }

}

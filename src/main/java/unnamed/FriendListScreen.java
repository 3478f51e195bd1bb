/*
 * Shows a paged friend list with two fixed entries above the friends, so selectedIndex 0 and 1
 * stand for those entries and friend k sits at selectedIndex k + 2. handleInput rebuilds the list
 * from the server rows. paint draws the header, the title bar and the items. getOkScreen opens the
 * page for the selected entry and getBackScreen handles option 0. onLeft and onRight reload this
 * same screen under "userfriend" with the previous or next page parameters.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class FriendListScreen extends BaseScreen implements Screen {
    private Vector friends;

    public FriendListScreen(GameCanvas gameCanvas, Display display) {
        super(gameCanvas,display);
        super.title = "好友列表";
        super.options = new String[]{"进入游戏"};
    }

    public final void paint(Graphics g) {
        super.paint(g);
        g.translate(0, super.scrollOffset);
        // y carries the item count from drawMessageHeader through drawPlayingItem, while lowestY
        // carries the vertical position.
        int itemIndex = 0,
                y = UiRenderer.drawMessageHeader(g, super.selectedIndex),
                lowestY = 0;
        // The title bar is placed one rowHeight below the top, and the y it returns is where the
        // first friend item starts.
        lowestY = UiRenderer.drawTitleBar(g, lowestY + UiRenderer.rowHeight, super.title, "");
        if (friends != null) {
            for (; itemIndex < friends.size(); itemIndex++) {
                ItemInfo temp = (ItemInfo) friends.elementAt(itemIndex);
                // autoScroll is called before each item is drawn, with that item's y and the
                // running item count.
                super.autoScroll(lowestY, y);
                y = UiRenderer.drawPlayingItem(g, lowestY, temp, super.selectedIndex, y);
                lowestY += UiRenderer.itemHeight;
            }

            // The empty-list message only appears once a response has been parsed; while friends
            // is still null, nothing is drawn below the title bar.
            if (friends.isEmpty() ) {
                lowestY += UiRenderer.rowHeight;
                UiRenderer.drawCenteredText(g, lowestY, "您还没有好友，", 0xFFFFFF);
                lowestY += UiRenderer.rowHeight;
                UiRenderer.drawCenteredText(g, lowestY, "快快邀请他们吧！", 0xFFFFFF);
            }
        }

        super.contentHeight = lowestY;
        super.itemCount = y;
    }

    public final void handleInput(GcData gcData) {
        super.handleInput(gcData);
        // A fresh Vector replaces the old list on every response, so entries from different pages
        // never mix. A row must split on "||" into exactly four fields to become an entry; any
        // other row is dropped. The last two ItemInfo arguments are fixed to null and "1".
        this.friends = new Vector();
        for (int i = 0; i < gcData.datas.length; i++) {
            String str = gcData.datas[i];
            String[] infos = UiRenderer.splitString(str, "||");
            if (infos.length == 4) {
                ItemInfo item = new ItemInfo(infos[0], infos[1], infos[2], infos[3],null,"1");
                this.friends.addElement(item);
            }
        }

        if (this.friends != null && !this.friends.isEmpty()) {
            // With at least one friend, the cursor starts on the first friend (index 2) rather
            // than on the two fixed entries.
            super.selectedIndex = 2;
        }
    }

    public final Screen getOkScreen() {
        // Index 0 requests "cpmsg" into a VendorFeedbackPage and index 1 requests
        // "myfriendrequest" into a FriendRequestScreen. Both return null, so the current screen is
        // not replaced by a return value.
        if(super.selectedIndex==0){
            open(new VendorFeedbackPage(super.client,super.display),"cpmsg",null);
            return null;
        }
        if(super.selectedIndex==1){//好友请求
            open(new FriendRequestScreen(super.client,super.display, this),"myfriendrequest",null);
            return null;
        }
        // Past the two fixed entries, an empty or not-yet-loaded list leaves this screen
        // unchanged.
        if (this.friends == null || this.friends.isEmpty()) {
            return this;
        }

        // Subtracting 2 skips the two fixed entries; for example, selectedIndex 2 reads friends
        // element 0.
        ItemInfo info = (ItemInfo) this.friends.elementAt(this.selectedIndex-2);
        if(info.playerId.equals(GameConfigLoader.userId)){
            open(new ProfilePage(super.client,super.display,this),"userinfo",null);
            return null;
        }
        RequestParams params = new RequestParams();
        params.add("fid", info.playerId);
        open(new PlayerInfoScreen(super.client, super.display, info,this),"userinfo",params);
        return null;
    }

    public final void onLeft() {
        // Page 1 is the first page, so there is nothing earlier to load.
        if(super.pageId==1){
                return;
            }
        open(this,"userfriend",super.prevPageParams());
    }

    public final void onRight() {
        // pageSum 0 means no paging totals are known yet, and pageId equal to pageSum means the
        // last page is already shown.
        if(super.pageSum==0||super.pageId==super.pageSum){
            return;
        }
        open(this,"userfriend",super.nextPageParams());
    }

    public final Screen getBackScreen() {
        switch (super.selectedOption) {
            
            // Option 0 requests "gameinfo" with the selected friend's gameId. It does nothing when
            // the list is empty or when one of the two fixed entries (index below 2) is selected.
            case 0: {
                if (this.friends == null || this.friends.isEmpty())
                    return this;
                if(this.selectedIndex<2){
                    return this;
                }
                ItemInfo info = (ItemInfo) this.friends.elementAt(this.selectedIndex-2);
                RequestParams params = new RequestParams();
                params.add("gid", info.gameId);
                open(new GameDetailScreen(super.client, super.display, info.gameName,this,info.gameId),"gameinfo",params);
                return null;
            }
        }

        return this;
    }
}

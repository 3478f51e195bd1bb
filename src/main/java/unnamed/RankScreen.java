/*
 * Shows one page of a ranking board, either global (rankType 0) or among friends (rankType 1). The
 * player can page through it, view a listed player, switch between the two views or send a friend
 * request. handleInput turns the response into the player's own score plus a list of ItemInfo
 * entries, and paint draws them below the message header with their absolute rank. The key
 * handlers fill the shared params object before calling open or pushScreen. List entries start at
 * selectedIndex 2 because indices 0 and 1 belong to the two header entries.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * 排行显示排行榜，支持全球排行、好友排行和加好友功能。
 * 包含分页功能，可浏览不同页面的排行数据。
 */
public final class RankScreen extends BaseScreen implements Screen {

    /** 模式分支，0为全球，1为好友 */
    private int rankType;

    /** 排行类型名称 */
    private String rankTypeName;

    /** 副标题内容 */
    private String subtitle;

    /** 用户分数 */
    private String score = "0";

    /** 排行榜条目列表 */
    private Vector entries;

    /** 排行榜ID */
    private String rankId;

    /** 游戏ID */
    private String gameId;

    /** 父屏幕，用于返回导航 */
    private Screen parent;

    /** 请求参数对象，用于构建HTTP请求 */
    private RequestParams params = new RequestParams();

    /**
     * 构造游戏排行屏幕
     * @param client 游戏客户端对象
     * @param display 显示设备对象
     * @param rankId 排行榜ID
     * @param title 标题
     * @param rankType 排行类型索引（0全球，1好友）
     * @param gameId 游戏ID
     * @param subtitle 子标题
     * @param parent 父屏幕
     */
    public RankScreen(GameCanvas client, Display display, String rankId, String title, int rankType,
        String gameId, String subtitle, Screen parent) {
        super(client, display);

        //标题
        this.title = title;
        //排行榜ID
        this.rankId = rankId;

        //模式分支，0为全球，1为好友
        this.rankType = rankType;
        //游戏ID
        this.gameId = gameId;
        //副标题内容
        this.subtitle = subtitle;
        //父级界面
        this.parent = parent;

        //默认选项
        options = new String[] { "全球排名", "好友排名", "加为好友", "返回" };

        // A rankType other than 0 or 1 leaves rankTypeName null.
        switch (rankType) {
        case 0:
            rankTypeName = "全球排名";
            break;
        case 1:
            rankTypeName = "好友排名";
            break;
        default:
            break;
        }

    }

    /**
     * 服务器返回数据解析
     * @param r 解析后的HTTP响应
     */
    public final void handleInput(GcData r) {
		// The inherited handler runs before the rows are read. pageId and pageSum, used for paging
		// and rank numbers, are not assigned anywhere in this class.
		super.handleInput(r);
        //初始化排行条目列表
        entries = new Vector();
        int i;
        //循环读取底层数据并赋值
        for (i = 0; i < r.datas.length; i++) {
            String rowData[] = UiRenderer.splitString(r.datas[i], "||");
            // Row 0 describes the current player and only supplies the score, taken from its third
            // field. Every later row with exactly four fields becomes an entry, and rows of any
            // other length are skipped.
            if (i == 0) {
                //用户分数
            	if(rowData.length == 4)
            		score = rowData[2];
            } else {
                //好友ID，好友名称，排名信息
            	if(rowData.length == 4)
                    //添加显示排名对象
            		entries.addElement(new ItemInfo(rowData[0], rowData[1], null, null, rowData[2], rowData[3]));
            }
        }

        // When the page has no entries, selectedIndex is left as it was.
        if (entries != null && !entries.isEmpty()) {
            //默认指向好友名称第一位
            selectedIndex = 2;
        }
    }

    /**
     * 绘制排行榜界面
     * @param g 图形上下文
     */
    public final void paint(Graphics g) {
    	int i;
        super.paint(g);
        g.translate(0, super.scrollOffset);

        // h2 starts from the value drawMessageHeader returns and is threaded through each
        // drawRankedItem call; its final value becomes itemCount.
        int h2, h = 0;
        //绘制消息头
        h2 = UiRenderer.drawMessageHeader(g, super.selectedIndex);
        //绘制标题背景
        h = UiRenderer.drawTitleBar(g, h+UiRenderer.rowHeight, title, subtitle);

        //绘制当前分数
        UiRenderer.drawCenteredText(g, h, "您目前的分数：" + score, 16777215);
        h += UiRenderer.rowHeight;

        //绘制列头
        UiRenderer.drawTextAt(g, 0,h, "排名", 16777215);
        UiRenderer.drawRightText(g, h, "分数", 16777215);
        h += UiRenderer.rowHeight;

        //绘制排行名称
        UiRenderer.drawCenteredText(g, h, rankTypeName, 52479);
        h += UiRenderer.rowHeight;

        // Ranks continue across pages in steps of ten, so on page 3 the first entry is numbered (3
        // - 1) * 10 + 1 = 21.
        if (entries != null) {
        	 //循环绘制排行条目
            for (i = 0; i < entries.size(); i++) {
                // 获取当前条目对象
                ItemInfo entry = (ItemInfo) entries.elementAt(i);
                //计算当前选项位置，以滚动
                autoScroll(h, h2);
                //绘制排行条目
                h2 = UiRenderer.drawRankedItem(g, h, (super.pageId - 1) * 10 + (i + 1), entry, selectedIndex, h2);
                 h += UiRenderer.itemHeight;
            }

            //好友排行为空时，显示提示信息
            if(rankType==1 && entries.isEmpty()){
                //绘制其他信息
                h += UiRenderer.rowHeight;
                // The invitation hint appears only in the friend view when a response has been
                // handled but gave no entries; a null list shows nothing.
                UiRenderer.drawCenteredText(g, h, "还没有好友玩这款游戏，", 16777215);
                h += UiRenderer.rowHeight;
                UiRenderer.drawCenteredText(g, h, "快邀请他们吧！", 16777215);
            }
        }

        //记录绘制内容总高度，以控制滚动
        this.contentHeight = h;
        this.itemCount = h2;
    }

    /**
     * 确定键处理
     * @return 下一个屏幕
     */
    public final Screen getOkScreen() {
        if (selectedIndex == 0) {
            open(new VendorFeedbackPage(client, display), "cpmsg", null);
            return null;
        } else if (selectedIndex == 1) {
            open(new FriendRequestScreen(client, display, this), "myfriendrequest", null);
            return null;
        } else{
            // Selection index 2 maps to the first entry through selectedIndex - 2. With no
            // entries, the OK key falls through and keeps this screen.
            if(entries!=null && !entries.isEmpty()){
                //根据选择器获取用户编号
                ItemInfo entry = (ItemInfo) entries.elementAt(selectedIndex - 2);
                //当前用户
                if (entry.playerId.equals(GameConfigLoader.userId)) {
                    // An entry whose playerId equals GameConfigLoader.userId is treated as the current
                    // user and opens ProfilePage with no parameters.
                    open(new ProfilePage( client, display,this), "userinfo", null);
                }else{
                    //根据用户编号查询详细信息
                    params.clear();
                    //好友的ID
                    params.add("fid", entry.playerId);
                    // Any other player is looked up by sending their playerId as fid.
                    open(new PlayerInfoScreen(client, display, entry, this), "userinfo", params);
                }
                return null;
            }
        }

        return this;
    }

    /**
     * 上一页
     */
    public final void onLeft() {
        // Page numbers start at 1, so the first page has no previous page. Otherwise pageId is
        // decremented before pid is built, so pid names the page being requested.
        if (super.pageId == 1)
            return;

        //构造请求参数
        params.clear();

        //排行榜ID
        params.add("rid", rankId);
        //板块分支，全球排行，好友排行
        params.add("vt", String.valueOf(rankType));
        //游戏ID
        params.add("gid", gameId);
        //页号
        params.add("pid", String.valueOf(--super.pageId));
        //页数
        params.add("psum", String.valueOf(super.pageSum));
        //打开排行信息
        open(this, "gamerank", params);

    }

    /**
     * 下一页
     */
    public final void onRight() {
        // A pageSum of 0 means no paging data has arrived yet, and on the last page there is
        // nothing further to request. vt carries rankType so the next page stays in the same view.
        if (super.pageSum == 0 || super.pageId == super.pageSum)
            return;

        //构造请求参数
        params.clear();

        //排行榜ID
        params.add("rid", rankId);
        //板块分支，全球排行，好友排行
        params.add("vt", String.valueOf(rankType));
        //游戏ID
        params.add("gid", gameId);
        //页号
        params.add("pid", String.valueOf(++super.pageId));
        //页数
        params.add("psum", String.valueOf(super.pageSum));
        //打开排行信息
        open(this, "gamerank", params);

    }

    /**
     * 返回键处理
     * @return 下一个屏幕
     */
    public final Screen getBackScreen() {

        switch (super.selectedOption) {

            // Option 0 switches to the global view, or keeps this screen when it is already
            // global. The new screen gets a null parent, so its back option opens a rebuilt
            // MainRankScreen rather than returning to this screen's parent.
            case 0:
                if (rankType == 0)
                    return this;

                params.clear();
                //排行榜编号
                params.add("rid", rankId);
                //游戏编号
                params.add("gid", gameId);

                //打开全球排名
                open(new RankScreen(client, display,rankId,title,0, gameId, subtitle, null), "gamerank", params);

                return null;
            // Option 1 mirrors option 0 for the friend view, using the "friendrank" request
            // instead of "gamerank".
            case 1:
                if (rankType == 1)
                    return this;

                params.clear();
                //排行榜编号
                params.add("rid", rankId);
                //游戏编号
                params.add("gid", gameId);

                //打开好友排名
                open(new RankScreen(client, display,rankId,title,1, gameId, subtitle, null), "friendrank", params);

                return null;
            case 2:
                if(entries!=null && !entries.isEmpty() && selectedIndex >= 2){

                    // The entry position is stored in the inherited extra field before any check
                    // runs, so selectedIndex 4 gives extra 2.
                    extra = selectedIndex - 2;

                    ItemInfo c = (ItemInfo) entries.elementAt(extra);
                    // isFriend true shows the "already a friend" message and sends nothing.
                    if(c.isFriend){
                        pushScreen(this, "对方已经是你的好友。");
                        return null;
                    }else if(c.playerId.equals(GameConfigLoader.userId)){//当前用户
                        pushScreen(this, "不能添加自己为好友。");
                        return null;
                    }

                    // Only a player who is neither a friend nor the current user reaches the
                    // sendfriendrequest request; the confirmation text is passed along with it.
                    params.clear();
                    //好友编号
                    params.add("fid", c.playerId);
                    //发送好友申请
                    pushScreen(this, "sendfriendrequest", params, "好友申请已成功发送，"
                        + " 请等待玩家批准。");

                    return null;
                }

                // With no entries, or with a header entry selected, the friend option breaks out
                // and keeps this screen.
                break;
            case 3:
                // With no parent, MainRankScreen is rebuilt from GameConfigLoader's group.
                if (parent != null)
                    return parent;
                else
                    open(new MainRankScreen(client, display), "mainrank", null);
                return null;

        }

        return this;

    }

}

/*
 * Lists the ranking boards of one game or group below two fixed header entries and opens the
 * chosen board. handleInput fills the parallel ids and names arrays from the response. paint draws
 * the message header, the title bar with the group name as subtitle, and one numbered row per
 * board. getOkScreen maps selectedIndex back onto those sources: 0 and 1 are the header entries,
 * and 2 and above are boards.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏排行榜首页，显示某个游戏下的排行榜项列表。
 * 从服务器获取排行榜项列表，显示排行榜名称和子标题（游戏组名）。
 */
public final class MainRankScreen extends BaseScreen implements Screen {

    //排行榜项的ID和名称
    private String ids[];
    private String names[];

    /** 游戏ID */
    private String gameId;

    //副标题（游戏组名）
    private String subtitle = "";

    private Screen parent;

    /**
     * 默认构造函数
     */
    public MainRankScreen(GameCanvas client, Display display)
    {
        // Uses the group from GameConfigLoader and no parent, so the back option on this screen builds a
        // new MainMenuScreen.
        this(client,display, null, GameConfigLoader.groupId,GameConfigLoader.groupName);
    }
    /**
     * @param client 游戏画布
     * @param display 显示设备
     * @param parent 父屏幕
     * @param groupId 游戏组ID
     * @param gName 游戏组名称
     */
    public MainRankScreen(GameCanvas client,Display display, Screen parent,
                          String groupId,String gName)
    {
        super(client,display);

        //页面标题
        title = "游戏排行";
        //初始化选项
        options = new String[]{"返回"};

        // Whatever the caller passes as groupId is kept as gameId; GameListScreen passes a game's
        // id here. getOkScreen later hands it to RankScreen as that screen's game id.
        this.gameId = groupId;
        this.parent = parent;
        this.subtitle = gName;
	}

    /**
     * 处理服务器响应数据
     * @param r 解析后的HTTP响应
     */
    public final void handleInput(GcData r)
    {
        // The board count comes from r.parts[1], and r.datas must hold at least that many rows,
        // each with two "||"-separated fields. A count of 0 returns early and leaves any earlier
        // ids and names in place.
        int n = GcData.toInt(r.parts[1]);
        if(n == 0)
            return;

        ids = new String[n];
        names = new String[n];

        for(int i=0;i<ids.length;i++){
            String rowData[] = UiRenderer.splitString(r.datas[i], "||");
            ids[i]=rowData[0];
            names[i]=rowData[1];
        }

        if(ids !=null && ids.length > 0){
            // The selection skips the two header entries and lands on the first board.
            selectedIndex = 2;
        }
    }


    /**
     * 绘制屏幕内容
     * @param g 图形上下文
     */
    public final void paint(Graphics g)
    {
        int i;
        super.paint(g);
        g.translate(0, scrollOffset);

        int h = 0;
        //绘制消息头和标题
        int h2 = UiRenderer.drawMessageHeader(g, selectedIndex);
        // The title bar is drawn one rowHeight lower to leave room for the message header above
        // it.
        h = UiRenderer.drawTitleBar(g, h+UiRenderer.rowHeight, title, subtitle);

        if(ids != null && names!=null){
            for (i = 0; i < ids.length; i++)
            {
                //计算当前选项位置，以滚动
                autoScroll(h, h2);

                // Boards are numbered from 1, so the third name is drawn as "3. name".
                h2 = UiRenderer.drawSimpleItem(g, h,(i+1) + ". " + names[i], selectedIndex, h2);
                h+=UiRenderer.itemHeight;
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
    public final Screen getOkScreen()
    {
        if(selectedIndex == 0)
        {//厂商反馈
            open(new VendorFeedbackPage(client,display), "cpmsg", null);
            return null;
        }else if(selectedIndex == 1)
        {//加好友请求
            open(new FriendRequestScreen(client,display,this), "myfriendrequest", null);
            return null;
        }else{
            if(ids != null ){
                // Index 2 maps to board 0, index 3 to board 1, and so on.
                int row = selectedIndex -2;
                RequestParams params = new RequestParams();
                params.add("rid", ids[row]);
                open(new RankScreen(client, display,ids[row],names[row],0,gameId,this.subtitle,this), "gamerank", params);
                return null;
            }
        }

        return this;
    }

    /**
     * 返回键处理
     * @return 下一个屏幕
     */
    public final Screen getBackScreen()
    {
        switch(selectedOption)
        {
            case 0:
                if (parent != null)
                    return parent;
                else
                    return new MainMenuScreen(client, display);
        }

        return this;
    }
}

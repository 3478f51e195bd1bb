/*
 * Shows one page of a user's games, fetched with the "usergame" request, and lets the player open
 * a game's details or its ranking. handleInput rebuilds items from the response rows. paint draws
 * those rows under the title bar and accumulates contentHeight and itemCount for scrolling. onLeft
 * and onRight change pageId and then call open with this screen as the target, so the same screen
 * receives the neighbouring page. The shared params object is cleared and refilled before every
 * request, so only the keys added just before an open call are sent.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏列表屏幕，展示指定用户的游戏列表。
 * 支持分页加载、查看游戏详情和排行榜功能。
 */
public final class GameListScreen extends BaseScreen implements Screen {
    /** 父屏幕，用于返回导航 */
    private Screen parent;

    /** 请求参数对象，用于构建HTTP请求 */
    private RequestParams params = new RequestParams();

    /** 显示的游戏条目列表 */
    private Vector items;

    /** 列表模式：0-使用默认分页参数，1-按用户ID请求 */
    private int mode = 1;

    /** 用户ID，用于获取特定用户的游戏列表 */
    private String userId;

    /**
     * 构造用户游戏列表界面对象
     * @param client 游戏客户端
     * @param display 显示设备
     * @param parent 父屏幕
     * @param userId 用户ID
     * @param userName 用户名称
     */
    public GameListScreen(GameCanvas client, Display display, Screen parent,String userId,String userName) {
        //调用父类构造方法
        super(client, display);
        //标题信息
        title = userName + "的游戏";
        //当前的选项设置
        options = new String[] { "游戏排行", "返回" };

        this.parent = parent;
        this.userId=userId;
        // mode is set to 1 here, so the paging handlers send fid, pid and psum built from userId
        // rather than the inherited page parameters.
        this.mode=1;
    }

    /**
     * 绘制游戏列表屏幕
     * @param g 图形上下文
     */
    public final void paint(Graphics g)
    {
        // 调用父类绘制选项栏
        super.paint(g);
        // 平移绘制区域用于滚动显示
        g.translate(0, scrollOffset);

        // 当前绘制的Y坐标
        int h = 0;
        // 当前项的序号，与selectedIndex比较以选中和滚动
        int h2 = h;

        // 绘制标题栏
        h = UiRenderer.drawTitleBar(g, h, title, "");

        //绘制游戏列表
        if (items != null)
        {
            //循环绘制游戏数据信息
            for (int i = 0; i < items.size(); i++)
            {
                // Rows map one to one onto selectedIndex because no header entries come before
                // them, which is why getOkScreen can read items.elementAt(selectedIndex) directly.
                GameEntry s = (GameEntry) items.elementAt(i);

                //自动计算滚动位置
                autoScroll(h, h2);

                //绘制游戏列表项
                h2 = UiRenderer.drawGameItem(g, h, s, selectedIndex, h2);

                //更新Y坐标（下一个项目的位置）
                h += UiRenderer.itemHeight;
            }
        }

        //更新内容高度
        contentHeight = h;
        //更新项目计数
       itemCount = h2;
    }

    /**
     * 获取确认键对应的屏幕
     * @return 目标屏幕
     */
    public final Screen getOkScreen()
    {
       //检查游戏列表是否有效
        if (items == null || items.isEmpty()) {
            // With no games loaded, the OK key keeps this screen and sends no request.
            return this;
        }

        //获取选中项
        GameEntry s = (GameEntry)items.elementAt(selectedIndex);

        //构建请求参数
        params.clear();
        //游戏ID
        params.add("gid",s.gameId);

        //打开游戏详情屏幕
        open(new GameDetailScreen(client, display, s.title,this,s.gameId), "gameinfo", params);

        return null;
    }

    /**
     * 上一页
     */
    public final void onLeft() {
        // Page numbers start at 1, so the first page has no previous page to request.
        if (pageId == 1)
            return;

        //模式分支
      if(mode==0){
          open(this, "usergame", prevPageParams());
      }else if(mode==1){
          //设置请求的相应参数
          params.clear();
          //用户编号
          params.add("fid", userId);
          //页码
          params.add("pid", String.valueOf(--pageId));
          //总页码
          params.add("psum", String.valueOf(pageSum));

          // pageId is decremented before the request is built, so going from page 3 sends pid "2",
          // and pageId already holds 2 when open is called.
          open(this, "usergame", params);
      }
    }

    /**
     * 下一页
     */
    public final void onRight() {
        // A pageSum of 0 means no paging data has been received yet; on the last page there is
        // nothing further to load.
        if (pageSum == 0 || pageId == pageSum)
            return;

        //模式分支
        if(mode==0){
            open(this, "usergame", nextPageParams());
        }else if(mode==1){
            //设置请求的相应参数
            params.clear();
            //用户编号
            params.add("fid", userId);
            //页码
            params.add("pid", String.valueOf(++pageId));
            //总页码
            params.add("psum", String.valueOf(pageSum));
            
            open(this, "usergame", params);
        }
    }

    /**
     * 获取返回键对应的屏幕
     * @return 目标屏幕
     */
    public final Screen getBackScreen()
    {
        //根据当前选项返回相应操作
        switch (selectedOption) {
        case 0:
            // 游戏排行，点击后跳转到排行屏幕

            //检查游戏列表是否有效
            if (items==null ||items.isEmpty() ) {
                // The ranking option needs a selected game, so an empty or unloaded list leaves
                // the screen unchanged.
                return this ;
            }

            //获取选中项
            GameEntry s = (GameEntry)items.elementAt(selectedIndex);

            //构建请求参数
            params.clear();
            //游戏ID
            params.add("gid", s.gameId);

            //打开排行屏幕
            open(new MainRankScreen(client, display,this,s.gameId,s.title), "mainrank", params);

            return  null;
        // Without a parent, the back option builds a fresh MainMenuScreen instead.
        case 1:
            // 返回选项，回到父屏幕或主菜单
            if (parent != null)
                return parent;
            else
                return new MainMenuScreen(client, display);
        }

        // 默认返回自身
        return this;
    }

    /**
     * 处理服务器响应数据
     * @param r 解析后的HTTP响应
     */
    public final void handleInput(GcData r) {
        //调用父类处理响应（处理分页数据）
        super.handleInput(r);

        //初始化条目列表
        items = new Vector();

        //遍历每条底层格式数据
        for (int i = 0; i < r.datas.length; i++){
            // Each response row holds fields joined by "||". Rows with any count other than three
            // are dropped. The list is rebuilt on every response, so a new page replaces the old
            // one.
            String rowData[] = UiRenderer.splitString(r.datas[i], "||");
            if(rowData.length==3){
            //添加详情条目
            items.addElement(new GameEntry(rowData[0],rowData[1], rowData[2], ""));
            }
        }
    }
}

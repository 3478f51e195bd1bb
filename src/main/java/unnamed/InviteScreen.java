package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * 手机通讯录邀请好友页面
 */
public final class InviteScreen extends BaseScreen implements Screen {

    /** 邀请信息 */
    private String smsContent;
    /**
     * Stays true until finishLoading clears it; until then paint shows the waiting text.
     */
    private volatile boolean loading=true;

    /** 邀请列表 */
    public Vector invites;

    /**
     * 构造默认邀请好友界面
     * @param client 游戏画布
     * @param display 显示设备
     */
    public InviteScreen(GameCanvas client, Display display) {
        super(client, display);

        //标题
        title = "通讯录邀请";
        //设置选项
        options = new String[] { "返回" };

       //发送的邀请内容
        smsContent = "Hi，我正在玩" + GameConfigLoader.groupName + "手机游戏，还不错哦，要不要来试试？这是地址http://games.example";

        //线程读取手机通讯录
        // The contact list is read on a separate thread so the constructor does not wait for it.
        new ScreenLoadThread(InviteScreen.this).start();

    }

    /**
     * 绘制屏幕
     * @param g 图形上下文
     */
    public final void paint(Graphics g) {
        super.paint(g);
        g.translate(0, scrollOffset);

        int h = 0;
        int h2 = h;

        //绘制标题背景
        h = UiRenderer.drawTitleBar(g, h, title,"");

        //绘制提示信息
        UiRenderer.drawCenteredText(g, h, "从手机通讯录邀请好友", 52479);
        h+=UiRenderer.rowHeight;

        //数据读取加载
        if(loading){
        	UiRenderer.drawCenteredText(g,UiRenderer.screenHeight/2, "数据读取中,请等待...", 16777215);
        }

        //绘制邀请好友列表
        if (invites != null) {
            //计算当期项目的显示
            for (int i = 0; i < invites.size(); i++) {
                //显示好友对象
                StringPair c = (StringPair)invites.elementAt(i);

                //自动计算滚动位置
                autoScroll(h, h2);

                //绘制显示好友
                h2 = UiRenderer.drawInviteItem(g, h, c, selectedIndex, h2);

                h += UiRenderer.itemHeight;
            }
        }

        //记录绘制内容总高度，以控制滚动
        this.contentHeight =h;
        this.itemCount = h2;
    }

    /**
     * 获得确定键的显示屏幕，向选中的联系人发送邀请短信
     * @return 当前屏幕
     */
    public final Screen getOkScreen() {
    	 if(invites == null || invites.isEmpty())
    		 return this;
    	 
    	 // There are no header slots here, so selectedIndex is the index into invites. The same
    	 // index is passed to InviteAction.
    	 int i = selectedIndex;
    	 StringPair c = (StringPair)invites.elementAt(i);
    	 // c.value is used as the destination number for the SMS.
    	 new SmsSender(c.value, smsContent, new InviteAction(this, i, this));

        return this;
    }

    /**
     * 获得选择键的显示屏幕
     * @return 下一个屏幕
     */
    public final Screen getBackScreen() {
        //返回到主菜单
        switch(super.selectedOption)
        {

        case 0://返回到主页
        	 // Always a new main menu, because this screen keeps no parent.
        	 return new MainMenuScreen(client,display);

        }
        return this;

    }

    /**
     * Static so the loading thread can clear the private flag. It changes only loading.
     */
    static void finishLoading(InviteScreen inviteScreen) {
    	inviteScreen.loading=false;
		
	}


}

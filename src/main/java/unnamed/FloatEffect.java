package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 浮动效果数字
 */
public final class FloatEffect {
    /**  数值 */
    private int value;

    /** 坐标 */
    private int posX, posY;

    /** 当前帧 */
    private byte frame;

    /** 总帧数 */
    private int frameCount = 10;
    
    /** 是否仍在播放 */
    public boolean alive;

    /** 是否绘制阴影 */
    private boolean showShadow = false;

    /** 是否可见 */
    private boolean visible = true;
    
    /**  模板图片  */
    private Image[] images;
    
    /**  运动方式  */
    private byte motion;

    /** 横向位移步长 */
    private static byte[] sideSteps = { 0, 3, 6, 9, 12, 15, 18 };

    /** 上升位移步长 */
    private static byte[] riseSteps = { 0, 6, 12, 18, 24, 28, 32 };

    /** 弧线纵向位移步长 */
    private static byte[] arcSteps = { 0, 6, 12, 18, 12, 6, 0 };


    /**
     * 构造浮动数字效果
     * @param value 数值
     * @param images 模板图片
     * @param motionType 运动方式
     * @param frame 未使用
     * @param x 坐标
     * @param y 坐标
     * @param shadow 阴影
     */
    public FloatEffect(int value, Image[] images, byte motionType, byte frame, int x, int y, boolean shadow) {
        this.value = value;
        motion = motionType;
        showShadow = shadow;
        posX = x;
        posY = y - 5;
        alive = true;
        // frameCount becomes 7, replacing the default of 10.
        frameCount = riseSteps.length;

        // A negative value is never drawn and keeps no images, but its frames still advance until
        // it ends.
        if (this.value < 0) {
            visible = false;
        } else
            this.images = images;
    }

    
    /**
     * 绘制并更新位置
     * @param g 图形上下文
     */
    public final void draw(Graphics g) {

        if (alive && visible) {

            // images[1] is the shadow; images[0] is a strip of ten digits, each width / 10 wide.
            if (showShadow)
                g.drawImage(images[1], posX - 2, posY + 7, Graphics.HCENTER | Graphics.TOP);
            
            //画数字
            GraphicsUtil.drawNumber(g, value, posX, posY, 
                    images[0], 
                    images[0].getWidth() / 10, images[0].getHeight(), 
                    Graphics.HCENTER | Graphics.TOP);
        }

        //更新值frame
        frame++;

        // At frame 6 the effect ends and frame resets to 0, so movement uses steps 1 to 5. Motion
        // 0 rises 6+12+18+24+28 = 88 px. Motions 1 and 2 move 45 px sideways (right for 1, left
        // for 2) and still rise, by 54 px.
        if (frame == frameCount - 1) {
            alive = false;

            frame = 0;
        }

        //根据不同动作特征变化坐标值     
        if (motion == 0) {
        	posY -= riseSteps[frame];
        } else if (motion == 1) {
        	posX += sideSteps[frame];
        	posY -= arcSteps[frame];
        } else if (motion == 2) {
        	posX -= sideSteps[frame];
            posY -= arcSteps[frame];
        }

    }

    /**
     * 添加动画实例
     * @param fe 原数组
     * @param floatEffect 新实例
     * @return 新数组
     */
    public static FloatEffect[] append(FloatEffect[] fe, FloatEffect floatEffect) {
        // A null array is treated as empty. The result is always a new array one longer.
        if (fe == null) {
            fe = new FloatEffect[1];
            fe[0] = floatEffect;
        } else {
            FloatEffect[] newFe = new FloatEffect[fe.length + 1];

            System.arraycopy(fe, 0, newFe, 0, fe.length);

            newFe[newFe.length - 1] = floatEffect;

            fe = newFe;
        }

        return fe;
    }


    /**
     * 删除动画实例
     * @param fe 原数组
     * @param index 删除位置
     * @return 新数组，无剩余实例时为null
     */
    public static FloatEffect[] removeAt(FloatEffect[] fe, int index) {
        // Removing from a one-element array returns null whatever the index. The input array is
        // shifted in place, so callers must use the returned array.
        if (fe == null || fe.length == 1)
            return null;

        for (int i = index; i < fe.length - 1; i++)
            fe[i] = fe[i + 1];

        FloatEffect[] newFe = new FloatEffect[fe.length - 1];
        System.arraycopy(fe, 0, newFe, 0, fe.length - 1);

        fe = newFe;

        return fe;

    }

}

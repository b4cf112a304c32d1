package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

/**
 * 面板基类
 */
public abstract class Panel {
    // 绘制内容
    public abstract void draw(Graphics g);

    // 绘制叠加层
    public abstract void drawOverlay(Graphics g);

    // 处理输入事件
    public abstract void onInput(CGame game, int key, int type);

    // 设置当前选中索引
    public abstract void setIndex(int index);

    // 设置面板模式
    public abstract void setScreen(byte mode);

    // 重置面板状态
    public abstract void reset();

    // 开始面板
    public abstract void start();

    // 停止面板
    public abstract void stop();

    // 逻辑更新
    public abstract void update();
}

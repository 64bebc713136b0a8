// 替身（非游戏本体）：代替 Minecraft 的 com.mojang.blaze3d.platform.Window（只有界面缩放后的尺寸，不开窗口）。
package com.mojang.blaze3d.platform;

/**
 * Scaled sizes stay fixed, while Minecraft's change on resize and with the GUI scale.
 */
public class Window {
    private final int guiScaledWidth;
    private final int guiScaledHeight;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public int m_85445_() {
        return guiScaledWidth;
    }

    public int m_85446_() {
        return guiScaledHeight;
    }
}

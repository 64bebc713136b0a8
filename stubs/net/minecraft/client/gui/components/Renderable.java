// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.client.gui.components.Renderable。
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {
    void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}

// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.client.gui.components.events.ContainerEventHandler：
// 把输入按原版的路数分给子控件（点击给鼠标下的那个并让它拿焦点，键盘给有焦点的那个）。
package net.minecraft.client.gui.components.events;

import java.util.List;

public interface ContainerEventHandler extends GuiEventListener {
    List<? extends GuiEventListener> m_6702_();

    GuiEventListener m_7222_();

    void m_7522_(GuiEventListener focused);

    boolean isDragging();

    void setDragging(boolean dragging);

    @Override
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(m_6702_())) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                m_7522_(child);
                if (button == 0) {
                    setDragging(true);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean m_6348_(double mouseX, double mouseY, int button) {
        setDragging(false);
        GuiEventListener focused = m_7222_();
        return focused != null && focused.m_6348_(mouseX, mouseY, button);
    }

    @Override
    default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        GuiEventListener focused = m_7222_();
        return focused != null && isDragging() && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each hovered child is tried until one takes the scroll, while Minecraft offers it only
        // to the first child under the mouse.
        for (GuiEventListener child : List.copyOf(m_6702_())) {
            if (child.m_5953_(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, delta)) {
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        GuiEventListener focused = m_7222_();
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    default boolean m_5534_(char codePoint, int modifiers) {
        GuiEventListener focused = m_7222_();
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }
}

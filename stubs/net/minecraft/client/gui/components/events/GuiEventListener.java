// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.client.gui.components.events.GuiEventListener（鼠标与键盘输入）。
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean m_6348_(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** 按键（GLFW 键码）。 */
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** 输入一个字符。 */
    default boolean m_5534_(char codePoint, int modifiers) {
        return false;
    }

    default boolean m_5953_(double mouseX, double mouseY) {
        return false;
    }

    /**
     * Does nothing by default here, while Minecraft declares it abstract together with isFocused.
     */
    default void setFocused(boolean focused) {
    }
}

// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.client.gui.screens.ChatScreen（聊天输入框，可带预填文字）。
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Enter sends nothing here, unlike Minecraft's chat screen, which sends the line.
 */
public class ChatScreen extends Screen {
    private final String initial;
    protected EditBox input;

    public ChatScreen(String initial) {
        super(Component.m_237113_("Chat screen"));
        this.initial = initial;
    }

    @Override
    protected void m_7856_() {
        input = new EditBox(f_96547_, 4, f_96544_ - 12, f_96543_ - 4, 12, Component.m_237113_("chat"));
        input.m_94199_(256);
        input.m_94144_(initial);
        m_142416_(input);
        m_7522_(input);
    }
}

// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.network.chat.FormattedText。
package net.minecraft.network.chat;

/** 可排版的文字（Component 实现它）。 */
public interface FormattedText {
    String getString();
}

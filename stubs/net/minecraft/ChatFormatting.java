// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.ChatFormatting。
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY('8'),
    GRAY('7'),
    GREEN('a'),
    RED('c'),
    LIGHT_PURPLE('d'),
    GOLD('6');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}

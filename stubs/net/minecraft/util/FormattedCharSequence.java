// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.util.FormattedCharSequence（一行排好版的文字）。
package net.minecraft.util;

public interface FormattedCharSequence {
    /** 这一行的纯文字。 */
    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}

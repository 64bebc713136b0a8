// 替身（非游戏本体）：代替 Brigadier 的 com.mojang.brigadier.StringReader（按光标读一行命令）。
package com.mojang.brigadier;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    /** 读到下一个空格（不含）为止。 */
    public String readUnquotedString() {
        // Takes any non-space character, while Brigadier stops at characters outside 0-9, A-Z, a-z
        // and _ - . +.
        int start = cursor;
        while (canRead() && peek() != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }
}

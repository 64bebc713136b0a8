// 替身（非游戏本体）：代替 Brigadier 的 com.mojang.brigadier.exceptions.CommandSyntaxException。
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Brigadier's constructor takes an exception type and a Message, not a String.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}

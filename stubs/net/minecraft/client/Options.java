// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.client.Options。
package net.minecraft.client;

public class Options {
    /** F1 隐藏界面。 */
    public boolean f_92062_;
}

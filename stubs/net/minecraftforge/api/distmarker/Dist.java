// 替身（非游戏本体）：代替 Forge 的 net.minecraftforge.api.distmarker.Dist。
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}

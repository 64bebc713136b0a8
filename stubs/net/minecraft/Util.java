// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.Util。
package net.minecraft;

import net.minecraft.resources.ResourceLocation;

public final class Util {
    private Util() {
    }

    /** "类型.命名空间.路径"，路径里的 / 换成 .。 */
    public static String m_137492_(String type, ResourceLocation id) {
        return id == null ? type + ".unregistered_sadface"
                : type + "." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    /** 单调毫秒时钟。 */
    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }
}

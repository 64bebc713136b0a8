// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.level.levelgen.Heightmap。
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        MOTION_BLOCKING
    }
}

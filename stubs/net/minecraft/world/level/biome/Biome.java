// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.level.biome.Biome（只记地表与表层下的方块）。
package net.minecraft.world.level.biome;

import net.minecraft.world.level.block.Block;

public class Biome {
    private final Block top;
    private final Block under;

    public Biome(Block top, Block under) {
        this.top = top;
        this.under = under;
    }

    public Block top() {
        return top;
    }

    public Block under() {
        return under;
    }
}

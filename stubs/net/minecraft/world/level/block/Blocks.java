// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.level.block.Blocks（一小份原版方块）。
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = solid("air", true, false, false);
    public static final Block STONE = solid("stone", false, true, true);
    public static final Block DIRT = solid("dirt", false, true, true);
    public static final Block GRASS_BLOCK = solid("grass_block", false, true, true);
    public static final Block SAND = solid("sand", false, true, true);
    public static final Block SCULK = solid("sculk", false, true, true);
    public static final Block NETHERRACK = solid("netherrack", false, true, true);
    public static final Block END_STONE = solid("end_stone", false, true, true);
    public static final Block GLASS = solid("glass", false, true, false);
    /**
     * A plain Block here, unlike Minecraft's LiquidBlock, with the fluid passed straight in.
     */
    public static final Block WATER = register("water", new Block(false, false, false, Fluids.WATER));
    public static final Block LAVA = register("lava", new Block(false, false, false, Fluids.f_76195_));

    private Blocks() {
    }

    /**
     * Empty: calling it just runs the static registrations above.
     */
    public static void bootstrap() {
    }

    private static Block solid(String id, boolean air, boolean solid, boolean conductor) {
        return register(id, new Block(air, solid, conductor, null));
    }

    private static Block register(String id, Block block) {
        return BuiltInRegistries.register(BuiltInRegistries.f_256975_, "block", new ResourceLocation(id), block);
    }
}

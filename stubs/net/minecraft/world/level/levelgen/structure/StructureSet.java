// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.level.levelgen.structure.StructureSet。
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.Holder;

/**
 * Lacks Minecraft's placement component.
 */
public record StructureSet(List<StructureSelectionEntry> f_210003_) {

    public record StructureSelectionEntry(Holder<Structure> f_210026_, int weight) {
    }
}

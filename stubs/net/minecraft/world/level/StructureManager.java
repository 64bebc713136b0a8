// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.level.StructureManager。
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** 一个世界里放下的结构实例。 */
public class StructureManager {
    /**
     * One flat list fed by add; Minecraft instead finds starts through chunk references.
     */
    private final List<StructureStart> starts = new ArrayList<>();

    public void add(StructureStart start) {
        starts.add(start);
    }

    public List<StructureStart> starts() {
        return starts;
    }

    /** 该位置所在的这种结构的实例；不在任何实例里则返回无效实例。 */
    public StructureStart m_220524_(BlockPos pos, Structure structure) {
        for (StructureStart start : starts) {
            if (start.getStructure() == structure && start.contains(pos)) {
                return start;
            }
        }
        return StructureStart.INVALID_START;
    }
}

// 替身（非游戏本体）：代替 Forge 的 net.minecraftforge.event.entity.EntityJoinLevelEvent（可取消：取消则不进世界）。
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class EntityJoinLevelEvent extends Event {
    private final Entity entity;
    private final Level level;

    /**
     * No loadedFromDisk flag, unlike Forge.
     */
    public EntityJoinLevelEvent(Entity entity, Level level) {
        this.entity = entity;
        this.level = level;
    }

    public Entity getEntity() {
        return entity;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}

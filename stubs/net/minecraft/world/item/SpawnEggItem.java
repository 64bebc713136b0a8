// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.item.SpawnEggItem。
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_ID = new IdentityHashMap<>();

    /**
     * Unlike Minecraft's, takes no egg colours.
     */
    public SpawnEggItem(EntityType<?> type, Properties properties) {
        super(properties);
        BY_ID.put(type, this);
    }

    /** 该生物的刷怪蛋；没有则 null。 */
    public static SpawnEggItem m_43213_(EntityType<?> type) {
        Items.bootstrap();
        return BY_ID.get(type);
    }
}

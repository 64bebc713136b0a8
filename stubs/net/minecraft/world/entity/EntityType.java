// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.entity.EntityType（一小份原版实体）。
package net.minecraft.world.entity;

import net.minecraft.Util;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Mob> ZOMBIE = mob("zombie", 0.6F, 1.95F, 20);
    public static final EntityType<Mob> SKELETON = mob("skeleton", 0.6F, 1.99F, 20);
    public static final EntityType<Mob> CREEPER = mob("creeper", 0.6F, 1.7F, 20);
    public static final EntityType<Mob> SPIDER = mob("spider", 1.4F, 0.9F, 16);
    public static final EntityType<Mob> IRON_GOLEM = mob("iron_golem", 1.4F, 2.7F, 100);
    public static final EntityType<Mob> PIG = mob("pig", 0.9F, 0.9F, 10);
    public static final EntityType<Mob> WITHER = mob("wither", 0.9F, 3.5F, 300);
    public static final EntityType<Mob> ENDER_DRAGON = mob("ender_dragon", 16.0F, 8.0F, 200);
    public static final EntityType<LivingEntity> ARMOR_STAND = register("armor_stand",
            new EntityType<>((type, level) -> new LivingEntity(type, level), 0.5F, 1.975F, 20));
    public static final EntityType<ItemEntity> ITEM = register("item",
            new EntityType<>((type, level) -> new ItemEntity(type, level), 0.25F, 0.25F, 0));
    /** 玩家不能凭空造出来：create 返回 null。 */
    public static final EntityType<Entity> PLAYER = register("player",
            new EntityType<>((type, level) -> null, 0.6F, 1.8F, 20));

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    /**
     * Max health is stored on the type here; in Minecraft it comes from each entity's attributes,
     * not from EntityType.
     */
    private final float maxHealth;

    public EntityType(EntityFactory<T> factory, float width, float height, float maxHealth) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
    }

    public static void bootstrap() {
    }

    private static EntityType<Mob> mob(String id, float width, float height, float maxHealth) {
        return register(id, new EntityType<>(Mob::new, width, height, maxHealth));
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityType<T> type) {
        return BuiltInRegistries.register(BuiltInRegistries.f_256780_, "entity", new ResourceLocation(id), type);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    /** 新造一个该类型的实体（还没放进世界）。 */
    public T m_20615_(Level level) {
        return factory.create(this, level);
    }

    public String m_20675_() {
        return Util.m_137492_("entity", BuiltInRegistries.f_256780_.m_7981_(this));
    }
}

// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.entity.Entity。
package net.minecraft.world.entity;

import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class Entity {
    private final EntityType<?> type;
    private Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    public int f_19797_;
    private boolean removed;
    private boolean glowing;
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** 每个游戏刻跑一次。 */
    public void tick() {
        f_19797_++;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    /** 换到另一个世界（只改归属，不进出实体表）。 */
    public void setLevel(Level level) {
        this.level = level;
    }

    public Component m_7755_() {
        return Component.m_237115_(type.m_20675_());
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    public ChunkPos m_146902_() {
        return new ChunkPos(m_20183_());
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    /** 传送，可跨维度：从原世界的实体表挪进目标世界。 */
    public boolean m_264318_(ServerLevel target, double x, double y, double z, Set<RelativeMovement> relative,
                             float yRot, float xRot) {
        if (removed) {
            return false;
        }
        if (target != level) {
            if (level instanceof ServerLevel from) {
                from.removeEntity(this);
            }
            this.level = target;
            target.addEntityDirect(this);
        }
        m_6034_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
        return true;
    }

    public float m_20206_() {
        return type.getHeight();
    }

    public AABB m_20191_() {
        double half = type.getWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }

    public double m_20280_(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean m_6084_() {
        return !removed;
    }

    public boolean m_213877_() {
        return removed;
    }

    /** 直接移出世界（不死亡、不掉落）。 */
    public void m_146870_() {
        if (!removed) {
            removed = true;
            if (level instanceof ServerLevel serverLevel) {
                serverLevel.removeEntity(this);
            }
        }
    }

    public boolean m_5833_() {
        return false;
    }

    public void m_146915_(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean hasGlowingTag() {
        return glowing;
    }

    /** Forge 加的随实体存盘的自定义数据。 */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(level instanceof ServerLevel s ? s.m_7654_() : null, this, 0, c -> { });
    }

    /** 存盘：类型、UUID、位置、发光与 Forge 自定义数据。 */
    public CompoundTag save(CompoundTag tag) {
        tag.m_128359_("id", String.valueOf(BuiltInRegistries.f_256780_.m_7981_(type)));
        tag.m_128359_("UUID", uuid.toString());
        // Pos is written as one comma-joined string and UUID as text. Minecraft writes a list of
        // three doubles and an int array, so tags from this stub and from the game don't match.
        tag.m_128359_("Pos", x + "," + y + "," + z);
        tag.m_128379_("Glowing", glowing);
        tag.m_128365_("ForgeData", getPersistentData().m_6426_());
        return tag;
    }

    /** 从存盘数据造回实体（还没放进世界）；类型不明时返回 null。 */
    public static Entity load(CompoundTag tag, Level level) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        EntityType<?> type = id == null ? null : BuiltInRegistries.f_256780_.m_6612_(id).orElse(null);
        Entity entity = type == null ? null : type.m_20615_(level);
        if (entity != null) {
            String[] pos = tag.m_128461_("Pos").split(",");
            entity.uuid = UUID.fromString(tag.m_128461_("UUID"));
            entity.m_6034_(Double.parseDouble(pos[0]), Double.parseDouble(pos[1]), Double.parseDouble(pos[2]));
            entity.glowing = tag.m_128471_("Glowing");
            entity.persistentData = tag.m_128469_("ForgeData").m_6426_();
        }
        return entity;
    }
}

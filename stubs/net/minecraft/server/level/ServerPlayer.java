// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.server.level.ServerPlayer。
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    private int permissionLevel;

    /** 离线模式的玩家：UUID 按名字算出（与原版离线模式相同）。 */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /** 权限等级：0 普通玩家，2 及以上为 OP。 */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    @Override
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(f_8924_, this, permissionLevel, c -> m_5661_(c, false));
    }

    /** 床或重生锚的位置；替身里没有床，总是 null。 */
    public BlockPos m_8961_() {
        return null;
    }

    public ResourceKey<Level> m_8963_() {
        return Level.OVERWORLD;
    }

    /** 死后点"重生"：回满血，回到世界出生点。 */
    public void respawn() {
        // Heals and moves this same object, while Minecraft replaces a respawning player with a
        // new entity.
        ServerLevel level = f_8924_.m_129783_();
        BlockPos at = level.m_220360_();
        setHealth(m_6095_().getMaxHealth());
        m_264318_(level, at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, Set.of(), 0, 0);
    }
}

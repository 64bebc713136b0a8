// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.client.multiplayer.ClientLevel。
// 单人游戏替身：客户端直接看服务端玩家所在世界里的实体，时间由客户端自己走。
package net.minecraft.client.multiplayer;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final Supplier<ServerLevel> source;

    public ClientLevel(ServerLevel level, Supplier<ServerLevel> source) {
        super(true, level.m_46472_(), level.m_9598_());
        this.source = source;
    }

    public Iterable<Entity> m_104735_() {
        return source.get().m_142646_().m_142273_();
    }

    public void tick() {
        gameTime++;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Blocks and difficulty also come straight from the server player's current level, not
        // from a client copy as in Minecraft.
        return source.get().m_8055_(pos);
    }

    @Override
    public DifficultyInstance m_6436_(BlockPos pos) {
        return source.get().m_6436_(pos);
    }
}

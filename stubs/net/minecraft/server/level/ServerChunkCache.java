// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.server.level.ServerChunkCache。
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/** 玩家周围视距内的区块与被强制加载的区块算已加载。 */
public class ServerChunkCache {
    public static final int VIEW_DISTANCE = 8;
    private final ServerLevel level;
    private final Set<ChunkPos> forced = new HashSet<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public boolean isLoaded(int x, int z) {
        if (forced.contains(new ChunkPos(x, z))) {
            return true;
        }
        for (ServerPlayer player : level.players()) {
            ChunkPos at = player.m_146902_();
            if (Math.abs(at.f_45578_ - x) <= VIEW_DISTANCE && Math.abs(at.f_45579_ - z) <= VIEW_DISTANCE) {
                return true;
            }
        }
        return false;
    }

    /** 已加载才给，不加载也不生成。 */
    public LevelChunk m_7131_(int x, int z) {
        // Makes a new chunk object on every call, unlike Minecraft, which hands back the same
        // loaded chunk.
        return isLoaded(x, z) ? new LevelChunk(level, new ChunkPos(x, z)) : null;
    }

    public void m_6692_(ChunkPos pos, boolean add) {
        if (add) {
            forced.add(pos);
        } else {
            forced.remove(pos);
        }
    }
}

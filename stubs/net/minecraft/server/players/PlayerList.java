// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.server.players.PlayerList。
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** 玩家进服：放进所在世界并发 PlayerLoggedInEvent。 */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.m_284548_().addEntityDirect(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** 玩家下线：发 PlayerLoggedOutEvent 后移出世界。 */
    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.m_284548_().removeEntity(player);
    }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public List<ServerPlayer> m_11314_() {
        // Returns a copy, so players can be removed while looping over it; Minecraft returns its
        // live list.
        return new ArrayList<>(players);
    }
}

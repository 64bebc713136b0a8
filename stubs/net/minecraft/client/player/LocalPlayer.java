// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.client.player.LocalPlayer（本机客户端上的玩家）。
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, String name, UUID uuid) {
        super(level, name);
        this.uuid = uuid;
    }
}

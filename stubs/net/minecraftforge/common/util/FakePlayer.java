// 替身（非游戏本体）：代替 Forge 的 net.minecraftforge.common.util.FakePlayer（模组机器用的假玩家）。
package net.minecraftforge.common.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
    /**
     * A name here, not a GameProfile.
     */
    public FakePlayer(ServerLevel level, String name) {
        super(level.m_7654_(), level, name);
    }
}

// 替身（非游戏本体）：代替 Forge 的 net.minecraftforge.network.PacketDistributor（发给某个玩家或全体）。
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>();

    public PacketTarget with(Supplier<T> input) {
        // Only PLAYER and ALL exist in this stub, and any distributor other than PLAYER ignores
        // its input and targets everyone.
        return new PacketTarget(this == PLAYER ? (ServerPlayer) input.get() : null);
    }

    public PacketTarget noArg() {
        return new PacketTarget(null);
    }

    /** player 为 null 表示发给全体。 */
    public record PacketTarget(ServerPlayer player) {
    }
}

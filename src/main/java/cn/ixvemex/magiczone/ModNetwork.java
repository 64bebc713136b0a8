/*
 * Defines the mod's one Forge network channel and eight message records. Each record supplies
 * static encode, decode and handle methods that init registers under sequential ids. The Open,
 * BossMark and InvasionHud messages go from server to client through the static send helpers and
 * hand their data to the client classes. The Save and Request messages go from client to server.
 * On the main thread they check the sender with m_20203_().m_6761_(2) and then save config or
 * build and send back panel data. Every handler marks the packet handled, including on early
 * returns.
 */
package cn.ixvemex.magiczone;

import cn.ixvemex.magiczone.client.ClientBossRed;
import cn.ixvemex.magiczone.client.ClientConfigGui;
import cn.ixvemex.magiczone.client.ClientInvasionHud;
import cn.ixvemex.magiczone.invasion.InvasionCatalog;
import cn.ixvemex.magiczone.invasion.InvasionConfig;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * 模组网络通道（Forge SimpleChannel）。
 */
public final class ModNetwork {

    private ModNetwork() {}

    /**
     * Both sides report this string and accept the other only if it is equal, so it must change
     * whenever a message layout or the registration order changes.
     */
    private static final String PROTOCOL = "6";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath(MagicZoneMod.MOD_ID, "network"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    /**
     * Next message id. It only grows, so ids follow the order of the registerMessage calls.
     */
    private static int index = 0;

    /**
     * Registers the eight messages as ids 0 to 7 in this order. Client and server both run this,
     * so they must register the same classes in the same order. Reordering or inserting a line
     * shifts every later id.
     */
    public static void init() {
        CHANNEL.registerMessage(index++, OpenZoneGuiPacket.class,
                OpenZoneGuiPacket::encode, OpenZoneGuiPacket::decode, OpenZoneGuiPacket::handle);
        CHANNEL.registerMessage(index++, SaveZoneConfigPacket.class,
                SaveZoneConfigPacket::encode, SaveZoneConfigPacket::decode, SaveZoneConfigPacket::handle);
        CHANNEL.registerMessage(index++, OpenInvasionGuiPacket.class,
                OpenInvasionGuiPacket::encode, OpenInvasionGuiPacket::decode, OpenInvasionGuiPacket::handle);
        CHANNEL.registerMessage(index++, SaveInvasionConfigPacket.class,
                SaveInvasionConfigPacket::encode, SaveInvasionConfigPacket::decode, SaveInvasionConfigPacket::handle);
        CHANNEL.registerMessage(index++, RequestInvasionGuiPacket.class,
                RequestInvasionGuiPacket::encode, RequestInvasionGuiPacket::decode, RequestInvasionGuiPacket::handle);
        CHANNEL.registerMessage(index++, RequestZoneGuiPacket.class,
                RequestZoneGuiPacket::encode, RequestZoneGuiPacket::decode, RequestZoneGuiPacket::handle);
        CHANNEL.registerMessage(index++, BossMarkPacket.class,
                BossMarkPacket::encode, BossMarkPacket::decode, BossMarkPacket::handle);
        CHANNEL.registerMessage(index++, InvasionHudPacket.class,
                InvasionHudPacket::encode, InvasionHudPacket::decode, InvasionHudPacket::handle);
    }

    /**
     * Sends to this one player only; the JSON must stay within the 16,000,000 bound used by
     * OpenInvasionGuiPacket.
     */
    public static void openInvasionGui(ServerPlayer player, String catalogJson) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenInvasionGuiPacket(catalogJson));
    }

    /** 把配置面板数据发给指定玩家（服务端调用） */
    public static void openGui(ServerPlayer player, String catalogJson) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenZoneGuiPacket(catalogJson));
    }

    /** 通知所有客户端某个 Boss 的标记状态。 */
    public static void sendBossMark(UUID id, boolean active) {
        // Broadcasts to every connected client, unlike sendBossMarkTo below, which reaches a
        // single player.
        CHANNEL.send(PacketDistributor.ALL.noArg(), new BossMarkPacket(id, active));
    }

    /** 把某个 Boss 的标记状态发给指定玩家。 */
    public static void sendBossMarkTo(ServerPlayer player, UUID id, boolean active) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new BossMarkPacket(id, active));
    }

    /** 给玩家推送一行入侵提示文字，显示 {@code showTicks} 刻。 */
    public static void sendInvasionHud(ServerPlayer player, String text, int colorRgb, int showTicks) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new InvasionHudPacket(text, colorRgb, showTicks));
    }

    /** 服务端→客户端：携带配置 JSON，客户端收到后打开「禁魔结界」配置面板。 */
    public record OpenZoneGuiPacket(String json) {
        // 面板数据可能很大，字符串上限放宽到 8,000,000。
        static void encode(OpenZoneGuiPacket msg, FriendlyByteBuf buf) { buf.m_130072_(msg.json(), 8_000_000); }
        /**
         * Must read with the same 8,000,000 bound that encode writes with, or larger panels
         * written by encode would fail to decode.
         */
        static OpenZoneGuiPacket decode(FriendlyByteBuf buf) {
            return new OpenZoneGuiPacket(buf.m_130136_(8_000_000));
        }
        /**
         * Runs on the receiving client; enqueueWork moves the panel opening off the network thread
         * onto the main thread.
         */
        static void handle(OpenZoneGuiPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ctx.enqueueWork(() -> ClientConfigGui.open(msg.json()));
            ctx.setPacketHandled(true);
        }
    }

    /** 客户端→服务端：携带配置 JSON，服务端校验 OP 后写入 config/magiczone.json。 */
    public record SaveZoneConfigPacket(String json) {
        static void encode(SaveZoneConfigPacket msg, FriendlyByteBuf buf) { buf.m_130072_(msg.json(), 8_000_000); }
        static SaveZoneConfigPacket decode(FriendlyByteBuf buf) {
            return new SaveZoneConfigPacket(buf.m_130136_(8_000_000));
        }
        /**
         * A null sender means the packet did not come from a server player. It is marked handled
         * and dropped without saving. The check and the save both run inside enqueueWork, on the
         * main thread.
         */
        static void handle(SaveZoneConfigPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ServerPlayer sender = ctx.getSender();
            if (sender == null) { ctx.setPacketHandled(true); return; }
            ctx.enqueueWork(() -> {
                // 双重校验权限：面板入口本身要求 OP，这里防止伪造数据包绕过
                if (!sender.m_20203_().m_6761_(2)) {
                    sender.m_5661_(
                            Component.m_237113_("[禁魔结界] 你没有权限修改配置（需要 OP）"), true);
                    return;
                }
                // ZoneConfig.save reports a negative count when the JSON is rejected; otherwise
                // the count, for example 3, is echoed as 3 zones now in effect.
                int count = ZoneConfig.save(msg.json());
                if (count < 0) {
                    sender.m_5661_(
                            Component.m_237113_("[禁魔结界] 保存失败：面板数据没有被游戏接受，请重新打开面板再试"), true);
                } else {
                    sender.m_5661_(Component.m_237113_(
                            "[禁魔结界] 已保存到 config/magiczone.json，" + count + " 个结界区立即生效"), true);
                }
            });
            ctx.setPacketHandled(true);
        }
    }

    /** 服务端→客户端：携带入侵配置 JSON，客户端收到后打开入侵配置面板。 */
    public record OpenInvasionGuiPacket(String json) {
        /**
         * The invasion payload is allowed 16,000,000, twice the zone packet's bound; decode
         * mirrors the same figure.
         */
        static void encode(OpenInvasionGuiPacket msg, FriendlyByteBuf buf) { buf.m_130072_(msg.json(), 16_000_000); }
        static OpenInvasionGuiPacket decode(FriendlyByteBuf buf) {
            return new OpenInvasionGuiPacket(buf.m_130136_(16_000_000));
        }
        static void handle(OpenInvasionGuiPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ctx.enqueueWork(() -> ClientConfigGui.openInvasion(msg.json()));
            ctx.setPacketHandled(true);
        }
    }

    /** 客户端→服务端：携带入侵配置 JSON，服务端校验 OP 后写入 config/magiczone_invasion.json。 */
    public record SaveInvasionConfigPacket(String json) {
        static void encode(SaveInvasionConfigPacket msg, FriendlyByteBuf buf) { buf.m_130072_(msg.json(), 16_000_000); }
        static SaveInvasionConfigPacket decode(FriendlyByteBuf buf) {
            return new SaveInvasionConfigPacket(buf.m_130136_(16_000_000));
        }
        /**
         * Same flow as SaveZoneConfigPacket.handle, but the data goes to InvasionConfig.save and
         * the count is reported as invasion presets.
         */
        static void handle(SaveInvasionConfigPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ServerPlayer sender = ctx.getSender();
            if (sender == null) { ctx.setPacketHandled(true); return; }
            ctx.enqueueWork(() -> {
                if (!sender.m_20203_().m_6761_(2)) {
                    sender.m_5661_(
                            Component.m_237113_("[禁魔结界] 你没有权限修改入侵配置（需要 OP）"), true);
                    return;
                }
                int count = InvasionConfig.save(msg.json());
                if (count < 0) {
                    sender.m_5661_(
                            Component.m_237113_("[禁魔结界] 入侵配置保存失败：数据没有被游戏接受，请重新打开面板再试"), true);
                } else {
                    sender.m_5661_(Component.m_237113_(
                            "[禁魔结界] 入侵配置已保存到 config/magiczone_invasion.json，" + count
                                    + " 个入侵预设立即生效"), true);
                }
            });
            ctx.setPacketHandled(true);
        }
    }

    /** 客户端→服务端：请求打开入侵面板，服务端校验 OP 后下发面板数据。 */
    public record RequestInvasionGuiPacket() {
        static void encode(RequestInvasionGuiPacket msg, FriendlyByteBuf buf) { }
        static RequestInvasionGuiPacket decode(FriendlyByteBuf buf) { return new RequestInvasionGuiPacket(); }
        /**
         * Carries no data; the request alone makes the server, after the m_6761_(2) check, build
         * the catalog for this sender and send it back as an OpenInvasionGuiPacket.
         */
        static void handle(RequestInvasionGuiPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ServerPlayer sender = ctx.getSender();
            if (sender == null) { ctx.setPacketHandled(true); return; }
            ctx.enqueueWork(() -> {
                if (!sender.m_20203_().m_6761_(2)) {
                    sender.m_5661_(
                            Component.m_237113_("[禁魔结界] 打开入侵面板需要 OP 权限"), true);
                    return;
                }
                // Any exception while building or sending is logged and shown to the player; if it
                // has no message, string concatenation shows "null".
                try {
                    openInvasionGui(sender, InvasionCatalog.build(sender));
                } catch (Exception e) {
                    MagicZoneMod.LOGGER.error("打包入侵面板数据失败", e);
                    sender.m_5661_(Component.m_237113_(
                            "[禁魔结界] 入侵面板数据打包失败：" + e.getMessage()), true);
                }
            });
            ctx.setPacketHandled(true);
        }
    }

    /** 客户端→服务端：请求打开结界面板，服务端校验 OP 后下发面板数据。 */
    public record RequestZoneGuiPacket() {
        static void encode(RequestZoneGuiPacket msg, FriendlyByteBuf buf) { }
        static RequestZoneGuiPacket decode(FriendlyByteBuf buf) { return new RequestZoneGuiPacket(); }
        /**
         * Zone counterpart of RequestInvasionGuiPacket: builds OptionCatalog for the sender and
         * replies with OpenZoneGuiPacket, with the same check and error handling.
         */
        static void handle(RequestZoneGuiPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ServerPlayer sender = ctx.getSender();
            if (sender == null) { ctx.setPacketHandled(true); return; }
            ctx.enqueueWork(() -> {
                if (!sender.m_20203_().m_6761_(2)) {
                    sender.m_5661_(
                            Component.m_237113_("[禁魔结界] 打开结界面板需要 OP 权限"), true);
                    return;
                }
                try {
                    openGui(sender, OptionCatalog.build(sender));
                } catch (Exception e) {
                    MagicZoneMod.LOGGER.error("打包结界面板数据失败", e);
                    sender.m_5661_(Component.m_237113_(
                            "[禁魔结界] 结界面板数据打包失败：" + e.getMessage()), true);
                }
            });
            ctx.setPacketHandled(true);
        }
    }

    /** 服务端→客户端：Boss 标记状态变化。 */
    public record BossMarkPacket(UUID id, boolean red) {
        /**
         * Writes the UUID and then the boolean; decode reads them in exactly this order, so both
         * methods must change together.
         */
        static void encode(BossMarkPacket msg, FriendlyByteBuf buf) {
            buf.m_130077_(msg.id());
            buf.writeBoolean(msg.red());
        }
        static BossMarkPacket decode(FriendlyByteBuf buf) {
            return new BossMarkPacket(buf.m_130259_(), buf.readBoolean());
        }
        static void handle(BossMarkPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ctx.enqueueWork(() -> ClientBossRed.set(msg.id(), msg.red()));
            ctx.setPacketHandled(true);
        }
    }

    /** 服务端→客户端：在屏幕上显示一行入侵提示文字，显示 {@code ticks} 刻。 */
    public record InvasionHudPacket(String text, int color, int ticks) {
        /**
         * Field order is text (bound 256), color, ticks; decode reads the two ints in the same
         * order, so swapping one side would swap color and duration.
         */
        static void encode(InvasionHudPacket msg, FriendlyByteBuf buf) {
            buf.m_130072_(msg.text(), 256);
            buf.m_130130_(msg.color());
            buf.m_130130_(msg.ticks());
        }
        static InvasionHudPacket decode(FriendlyByteBuf buf) {
            return new InvasionHudPacket(buf.m_130136_(256), buf.m_130242_(), buf.m_130242_());
        }
        /**
         * The client hands the text, color and tick count to ClientInvasionHud on the main thread.
         */
        static void handle(InvasionHudPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ctx.enqueueWork(() -> ClientInvasionHud.show(msg.text(), msg.color(), msg.ticks()));
            ctx.setPacketHandled(true);
        }
    }
}

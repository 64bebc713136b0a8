// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.server.MinecraftServer（单人游戏的内置服务器）。
// 三个维度的平坦世界、玩家表、命令表、游戏规则与存档数据；存档只放在内存里，可交给下一次启动读回。
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;

public class MinecraftServer {
    private final RegistryAccess registryAccess = RegistryAccess.vanilla();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final GameRules gameRules = new GameRules();
    private int tickCount;

    /** save：上次 stop() 留下的存档；新世界传 null。 */
    public MinecraftServer(@Nullable CompoundTag save) {
        // Keeps the whole world as one in-memory tag with GameRules, overworld Data and
        // per-dimension Entities lists keyed by dimension id, whereas Minecraft writes level data,
        // entity chunks and players to disk.
        CompoundTag world = save == null ? new CompoundTag() : save;
        gameRules.load(world.m_128469_("GameRules"));
        addLevel(Level.OVERWORLD, "plains", Blocks.STONE, -64, 320, world.m_128469_("Data"));
        // Nether and End get empty data on every launch and stop() never saves theirs; Minecraft
        // keeps separate saved data for each dimension.
        addLevel(Level.NETHER, "nether_wastes", Blocks.NETHERRACK, 0, 256, new CompoundTag());
        addLevel(Level.END, "the_end", Blocks.END_STONE, 0, 256, new CompoundTag());
        CompoundTag entities = world.m_128469_("Entities");
        for (ServerLevel level : levels.values()) {
            for (Tag tag : entities.m_128437_(level.m_46472_().m_135782_().toString(), 10)) {
                Entity entity = Entity.load((CompoundTag) tag, level);
                if (entity != null) {
                    level.addEntityDirect(entity);
                }
            }
        }
    }

    private void addLevel(ResourceKey<Level> key, String biome,
                          Block base, int minY, int maxY, CompoundTag data) {
        ServerLevel level = new ServerLevel(this, key, registryAccess, new ResourceLocation(biome), base, minY, maxY,
                new DimensionDataStorage(data));
        levels.put(key, level);
    }

    /** 开服：登记命令、各维度加载、开服完成，依次发出对应事件。 */
    public void start() {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        for (ServerLevel level : levels.values()) {
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
        }
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** 服务器过一刻。 */
    public void tickServer() {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** 关服：玩家全部下线，存档交出去（下次 new MinecraftServer(存档) 读回）。 */
    public CompoundTag stop() {
        for (ServerPlayer player : playerList.m_11314_()) {
            playerList.remove(player);
        }
        CompoundTag world = new CompoundTag();
        world.m_128365_("GameRules", gameRules.save());
        world.m_128365_("Data", m_129783_().m_8895_().save());
        CompoundTag entities = new CompoundTag();
        for (ServerLevel level : levels.values()) {
            ListTag list = new ListTag();
            for (Entity entity : level.m_142646_().m_142273_()) {
                // Player state is not written anywhere; Minecraft saves each player's data in a
                // file of its own.
                if (!(entity instanceof ServerPlayer)) {
                    list.add(entity.save(new CompoundTag()));
                }
            }
            entities.m_128365_(level.m_46472_().m_135782_().toString(), list);
        }
        world.m_128365_("Entities", entities);
        return world;
    }

    public Commands getCommands() {
        return commands;
    }

    /** 控制台的命令源：最高权限，没有实体。 */
    public CommandSourceStack createCommandSourceStack(Consumer<Component> output) {
        return new CommandSourceStack(this, null, 4, output);
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> m_129785_() {
        return new ArrayList<>(levels.values());
    }

    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public GameRules m_129900_() {
        return gameRules;
    }

    public int m_129921_() {
        return tickCount;
    }

    public PlayerList m_6846_() {
        return playerList;
    }
}

/*
 * Shared helpers for the boss-raid tests, built on HostTest. They keep a copy of the sample
 * invasion config, write replacement configs and reload them, find mobs of a type in every level,
 * reset Dev with a death, and build random sources that always roll one fixed value. A typical
 * test calls useConfig with output from bossConfig and raid, then drives the game with run and
 * host.tick.
 */
package cn.ixvemex.magiczone;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Boss 入侵测试共用的小工具。 */
abstract class BossHostTest extends HostTest {
    /** 第一次启动写出的示例入侵配置。 */
    static String sample;

    @BeforeAll
    static void keepSample() throws Exception {
        // JUnit runs the superclass @BeforeAll (HostTest.startGame) before this one, so the file
        // written on the game's first start already exists. Tests restore it with
        // useConfig(sample).
        sample = Files.readString(config("magiczone_invasion.json"));
    }

    /** 重载配置后过一刻：调度按新配置重排（重排会清掉倒计时，所以先排完再触发）。 */
    static void reload() {
        run("/magiczone reload");
        host.tick(1);
    }

    static void useConfig(String json) throws Exception {
        // The file is written before the reload command runs, so the reload reads the new JSON.
        writeConfig("magiczone_invasion.json", json);
        reload();
    }

    /** 只有 Boss 线的入侵配置；auto 为总开关（自动排期），间隔与冷却都是 5 秒。 */
    static String bossConfig(boolean auto, String... raids) {
        // Waves are empty and the spawn guard is off, so only the boss line can start anything.
        // The minimum and maximum interval are both 5, so the scheduled wait has no random spread.
        return "{\"enabled\":" + auto + ",\"spawn_guard_enabled\":false,\"waves\":[],\"boss\":{\"enabled\":true,"
                + "\"min_interval_seconds\":5,\"max_interval_seconds\":5,\"cooldown_seconds\":5,\"raids\":["
                + String.join(",", raids) + "]}}";
    }

    /** 一场 Boss 入侵：count 只 mob，倒计时 0 秒；more 接在对象末尾（同名键以后写的为准）。 */
    static String raid(String name, String mob, int count, String more) {
        // For example, raid("甲", "wither", 1, "") gives
        // {"name":"甲","mobs":[{"id":"minecraft:wither","count":1}],"countdown_seconds":0}. Passing
        // ",\"countdown_seconds\":15" as more adds a second countdown key after the zero.
        return "{\"name\":\"" + name + "\",\"mobs\":[{\"id\":\"minecraft:" + mob + "\",\"count\":" + count
                + "}],\"countdown_seconds\":0" + more + "}";
    }

    /** 各维度里某种的全部生物。 */
    static List<Mob> mobs(String type) {
        List<Mob> out = new ArrayList<>();
        // Every level is scanned, so a mob that has been moved to another dimension is still
        // found. The type string is parsed as a ResourceLocation, so "wither" matches
        // minecraft:wither.
        for (ServerLevel level : host.server.m_129785_()) {
            for (Entity e : level.m_142646_().m_142273_()) {
                if (e instanceof Mob mob && new ResourceLocation(type).equals(BuiltInRegistries.f_256780_.m_7981_(e.m_6095_()))) {
                    out.add(mob);
                }
            }
        }
        return out;
    }

    /** Dev 死一次再复活：倒计时随之作废，场子空出来。 */
    static void dieAndRespawn() {
        // The 1000 damage has no source entity. One tick runs before respawn(), so tick-driven
        // handlers see Dev dead.
        host.player.hurt(new DamageSource(null), 1000);
        host.tick(1);
        host.player.respawn();
    }

    /** 掷骰固定为 roll 的随机源（取位置用的小数固定 0.5）。 */
    static RandomSource rigged(int roll) {
        // Every bounded int call returns roll, whatever the bound. For example, rigged(29) falls
        // under a 30 threshold and rigged(30) does not.
        return new RandomSource() {
            @Override
            public double m_188500_() {
                return 0.5;
            }

            @Override
            public int m_188503_(int bound) {
                return roll;
            }
        };
    }

    static String status() {
        // The lines are joined into one string so callers can use contains across all of them.
        return String.join("\n", run("/magiczone invasion status"));
    }
}

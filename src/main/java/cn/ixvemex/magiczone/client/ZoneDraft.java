/*
 * Mirrors one zone's configuration as Gson-mapped fields: lists of structure, biome, dimension and
 * disabled enchantment ids, per-zone effects, and enter and exit messages. normalize restores null
 * fields after parsing and repairs effects, but only null-checks the string lists. Effect duration
 * is stored in ticks and converted to whole seconds for editing.
 */
package cn.ixvemex.magiczone.client;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域配置草稿（客户端 Gson 镜像）。
 */
public final class ZoneDraft {
    @SerializedName("name") public String name = "";
    @SerializedName("structures") public List<String> structures = new ArrayList<>();
    @SerializedName("biomes") public List<String> biomes = new ArrayList<>();
    @SerializedName("dimensions") public List<String> dimensions = new ArrayList<>();
    /**
     * The JSON key is disabled_enchantments even though the field is called enchantments.
     */
    @SerializedName("disabled_enchantments") public List<String> enchantments = new ArrayList<>();
    @SerializedName("effects") public List<EffectDraft> effects = new ArrayList<>();
    @SerializedName("enter_message") public String enterMessage = "";
    @SerializedName("exit_message") public String exitMessage = "";

    /** 把 null 字段补为默认值，并清理无效的效果条目。 */
    public void normalize() {
        if (name == null) name = "";
        if (structures == null) structures = new ArrayList<>();
        if (biomes == null) biomes = new ArrayList<>();
        if (dimensions == null) dimensions = new ArrayList<>();
        if (enchantments == null) enchantments = new ArrayList<>();
        if (effects == null) effects = new ArrayList<>();
        // Effects without an id are removed. Negative amplifiers become 0, and durations below 1
        // tick fall back to 300 ticks, which is 15 seconds.
        effects.removeIf(effect -> effect == null || effect.id == null || effect.id.isBlank());
        for (EffectDraft effect : effects) {
            if (effect.amplifier < 0) effect.amplifier = 0;
            if (effect.durationTicks < 1) effect.durationTicks = 300;
        }
        if (enterMessage == null) enterMessage = "";
        if (exitMessage == null) exitMessage = "";
    }

    /** 给列表/弹窗展示用的名称兜底。 */
    public String displayName() {
        return name == null || name.isBlank() ? "(未命名)" : name;
    }

    /** 区域效果配置草稿。 */
    public static final class EffectDraft {
        @SerializedName("id") public String id;
        @SerializedName("amplifier") public int amplifier;
        /**
         * Stored in ticks; the default of 300 also applies when the JSON omits the key.
         */
        @SerializedName("duration") public int durationTicks = 300;
        @SerializedName("particles") public boolean particles;

        public EffectDraft() {}
        public EffectDraft(String id) { this.id = id; }
        /**
         * Rounds to the nearest second with a minimum of 1: 300 ticks gives 15, 30 ticks gives 2
         * (1.5 rounds up), and 5 ticks gives 1.
         */
        public int seconds() { return Math.max(1, Math.round(durationTicks / 20.0F)); }
        /**
         * Inputs below 1 become 1 second, so the stored duration is always at least 20 ticks;
         * setSeconds(15) stores 300.
         */
        public void setSeconds(int seconds) { durationTicks = Math.max(1, seconds) * 20; }
    }
}

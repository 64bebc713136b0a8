/*
 * Item that, when used on a mob by an operator, records the mob's entity type in InvasionConfig's
 * boss list, then sends a message and plays a sound. It also supplies a fixed three-line tooltip.
 * The checks run in a set order: non-mobs and players pass, then the early return on the level
 * flag, then the permission check, the registry id lookup, the duplicate check and finally the
 * add.
 */
package cn.ixvemex.magiczone.item;

import cn.ixvemex.magiczone.invasion.InvasionConfig;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Boss 标记杖：拿它<b>右键一只生物</b>，把它的类型记进
 * 「哪些算 Boss」清单（{@link InvasionConfig#addBossType}）——之后管理端入侵面板 ☠<b>BOSS</b>
 * 页就有它，点「＋入侵」就能开一场。
 *
 * <p>仅 OP（permission≥2）可用。
 */
public final class BossMarkerItem extends Item {

    public BossMarkerItem(Properties properties) {
        super(properties);
    }

    /** 右键实体：把该生物的类型记为 Boss。非 Mob/玩家直接放过，非 OP 拒绝。 */
    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // PASS leaves the click to other handling, so this item only acts on a Mob that is not a
        // Player.
        if (!(target instanceof Mob) || target instanceof Player) return InteractionResult.PASS;
        // When f_46443_ is true it returns SUCCESS at once, so config changes happen only past
        // this line.
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        // Callers that are not ServerPlayer, or fail m_6761_(2), get a red refusal and FAIL.
        if (!(player instanceof ServerPlayer sp) || !sp.m_20203_().m_6761_(2)) {
            player.m_5661_(Component.m_237113_("只有管理员（OP）能用 Boss 标记杖").m_130940_(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        ResourceLocation id =
                BuiltInRegistries.f_256780_.m_7981_(target.m_6095_());
        // A type with no registry id fails without any message.
        if (id == null) return InteractionResult.FAIL;
        Component name = Component.m_237115_(target.m_6095_().m_20675_());
        // Checking first means a duplicate never reaches addBossType; the player just gets a
        // reminder and SUCCESS.
        if (InvasionConfig.isBossType(id)) {
            // 已经是 Boss：只提示
            player.m_5661_(Component.m_237113_("§6").m_7220_(name).m_7220_(Component.m_237113_(" 已经是 Boss 了（打开入侵面板 → ☠BOSS → 点「＋入侵」就能开一场）")), true);
            return InteractionResult.SUCCESS;
        }
        boolean added = InvasionConfig.addBossType(id);
        // False from addBossType covers both a full list and an invalid id, so the player sees one
        // message for either case.
        if (!added) {
            player.m_5661_(Component.m_237113_("记不进去了：Boss 清单已满或这个生物无效").m_130940_(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        player.m_5661_(Component.m_237113_("§a已把 ").m_7220_(name)
                .m_7220_(Component.m_237113_(" 记为 Boss。打开入侵面板 → ☠BOSS，在已定义列表点「＋入侵」就能开一场。")), false);
        // The sound is played at the target's position with volume 0.8 and pitch 1.2.
        player.m_9236_().m_5594_(null, target.m_20183_(),
                SoundEvents.f_11887_, SoundSource.PLAYERS, 0.8f, 1.2f);
        return InteractionResult.SUCCESS;
    }

    /**
     * The same three lines are appended whatever the level or flag, including a null level.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("右键一只生物：把它记进「哪些算 Boss」清单").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("然后到入侵面板 ☠BOSS 页，点「＋入侵」就能开一场").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237113_("需要 OP 权限").m_130940_(ChatFormatting.DARK_GRAY));
    }
}

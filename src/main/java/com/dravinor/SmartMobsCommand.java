/*
 * Registers an in-game diagnostics command tree when Forge fires its command registration event,
 * and answers each subcommand by scanning entities around the calling player or by reading the
 * mod's config and counters. The scanning handlers resolve the calling player first, so a
 * non-player source fails with a command error. They query an inflated box around that player and
 * send chat lines back through the source. Per-mob detail comes from DiggingManager, switch values
 * from DraviNor's config entries, and behaviour counts from ProjectileDodge and KeepDistance, so
 * those helpers own that text. The tree is registered once under its main literal, and two alias
 * literals then redirect to the resulting node.
 */
package com.dravinor;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 具身智能 · 在线诊断命令。
 *
 * <p>在游戏内直接查看挖掘怪的状态：
 * <ul>
 *   <li>{@code /ei status} —— 附近 24 格内挖掘怪的状态摘要；</li>
 *   <li>{@code /ei why} —— 32 格内最近的一只挖掘怪，打印它当前行为的解释；</li>
 *   <li>{@code /ei dump} —— 把附近挖掘怪的状态写进日志。</li>
 * </ul>
 *
 * <p>主命令与别名 {@code /ei}、{@code /smartmobs} 共用同一处理（别名重定向到同一节点）。</p>
 *
 * <p>{@code features-reset}, {@code dump}, {@code blocks} and {@code mobs} reset global counters,
 * fill the log or list every entity's position, so they need permission level 2 (operators).</p>
 */
@Mod.EventBusSubscriber(modid = "embodied_intelligence")
public final class SmartMobsCommand {

    /**
     * The class has only static members, so no instance is needed; registration happens through
     * the event-bus annotation on the class.
     */
    private SmartMobsCommand() {
    }

    /**
     * The whole literal tree is built first and registered before the aliases, because both
     * redirects need the node returned by that registration.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The root literal has no executes of its own, so the bare command or an alias typed
        // without a subcommand is rejected as incomplete.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("embodiedintelligence")
                // /ei status —— 附近挖掘怪的摘要
                .then(Commands.m_82127_("status")
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            ServerPlayer player = src.m_81375_();
                            // Inflating the player's box by 24 on every side gives a cube, not a
                            // sphere: a mob about 24 blocks off on all three axes, roughly 41.6
                            // blocks diagonally, still counts.
                            AABB box = player.m_20191_().m_82400_(24.0);
                            // Only living mobs accepted by DraviNor.isDigger are kept; the same
                            // filter is repeated in why, dump and probe, so any change to what
                            // counts as a digger must be made in all four.
                            List<Mob> mobs = player.f_19853_.m_6443_(Mob.class, box,
                                    m -> m.m_6084_() && DraviNor.isDigger(m));
                            // The count is sent before the per-mob lines, and passing false keeps
                            // the message from being echoed to other operators.
                            src.m_81354_(Component.m_237113_("§e[具身智能] 附近 24 格内挖掘怪 "
                                    + mobs.size() + " 只："), false);
                            for (Mob m : mobs) {
                                src.m_81354_(Component.m_237113_("§7- " + DiggingManager.statusLine(m)), false);
                            }
                            // An empty scan still gets a hint line, and the command result is then
                            // 0.
                            if (mobs.isEmpty()) {
                                src.m_81354_(Component.m_237113_("§7(没有挖掘怪——先确认附近有怪、且它已锁定你)"),
                                        false);
                            }
                            // Returning the count lets command blocks and stored results read how
                            // many diggers were found.
                            return mobs.size();
                        }))
                // /ei why —— 指向最近怪，打印解释器白话
                .then(Commands.m_82127_("why")
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            ServerPlayer player = src.m_81375_();
                            // This box is larger than the 24-block one used by status, so why can
                            // pick a mob that status does not list.
                            List<Mob> mobs = player.f_19853_.m_6443_(Mob.class,
                                    player.m_20191_().m_82400_(32.0),
                                    m -> m.m_6084_() && DraviNor.isDigger(m));
                            if (mobs.isEmpty()) {
                                // The failure message goes only to the caller, and returning 0
                                // marks the command as unsuccessful.
                                src.m_81352_(Component.m_237113_("§c32 格内没有挖掘怪"));
                                return 0;
                            }
                            // 取最近一只
                            Mob nearest = mobs.get(0);
                            // The loop compares squared distances and keeps the first mob on ties;
                            // only the winner's value is rooted for display, so a squared distance
                            // of 30.25 prints as 5.5.
                            double best = Double.MAX_VALUE;
                            for (Mob m : mobs) {
                                double d = m.m_20280_(player);
                                if (d < best) {
                                    best = d;
                                    nearest = m;
                                }
                            }
                            src.m_81354_(Component.m_237113_("§e[具身智能] why -> "
                                    + nearest.m_7755_().getString() + " §7(距离 "
                                    + String.format("%.1f", Math.sqrt(best)) + " 格)"), false);
                            // Every explanation line comes from DiggingManager.whyLines and gets a
                            // gray bullet prefix.
                            for (String line : DiggingManager.whyLines(nearest)) {
                                src.m_81354_(Component.m_237113_("§7- " + line), false);
                            }
                            return 1;
                        }))
                // /ei features —— 各功能开关 + 行为计数 + 配置项解析报告
                .then(Commands.m_82127_("features")
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            src.m_81354_(Component.m_237113_("§e[具身智能] 功能开关："), false);
                            // The seven switches print in the same order as the labels in the
                            // format string, so adding a switch needs both a label and an
                            // argument, or the values shift or String.format throws.
                            src.m_81354_(Component.m_237113_(String.format(
                                    "§7索敌=%s 挖掘=%s 投掷方块=%s 搭方块=%s 骑乘=%s 流动场=%s 挖掘声引怪=%s",
                                    yn(DraviNor.SMART_TARGETING.get()),
                                    yn(DraviNor.DIGGING_ENABLED.get()),
                                    yn(DraviNor.THROW_BLOCKS.get()),
                                    yn(DraviNor.PLACE_BLOCKS.get()),
                                    yn(DraviNor.RIDE_ON_MOB.get()),
                                    yn(DraviNor.FLOW_FIELD_ENABLED.get()),
                                    yn(DraviNor.DIG_SOUND_BROADCAST.get()))), false);
                            // Chances are stored as fractions and shown as percentages, so 0.35
                            // prints as 35%; the cooldown is a whole tick count, hence %d, and the
                            // range prints as a base value plus a per-attack factor.
                            src.m_81354_(Component.m_237113_(String.format(
                                    "§7爬墙概率=%.0f%% 保持距离个体=%.0f%% 投掷冷却=%dt 投掷射程=%.0f+攻×%.0f 调试(索敌/挖掘)=%s/%s",
                                    100.0 * DraviNor.CLIMB_CHANCE.get(),
                                    100.0 * DraviNor.KEEP_DISTANCE_CHANCE.get(),
                                    DraviNor.THROW_COOLDOWN_TICKS.get(),
                                    DraviNor.THROW_BASE_RANGE.get(),
                                    DraviNor.THROW_RANGE_PER_ATTACK.get(),
                                    yn(DraviNor.DEBUG_TARGETING.get()),
                                    yn(DraviNor.DEBUG_DIGGING.get()))), false);
                            // 配置可见化：列表解析结果，未知 ID 在游戏里直接可见。
                            src.m_81354_(Component.m_237113_("§e[具身智能] 配置列表解析（§c✗未知§7=该条目不生效）："),
                                    false);
                            // listReport returns one multi-line string; blank pieces are skipped
                            // so that a trailing newline does not send an empty chat message.
                            for (String line : DraviNor.listReport().split("\n")) {
                                if (!line.isEmpty()) {
                                    src.m_81354_(Component.m_237113_(line), false);
                                }
                            }
                            // 运行时行为计数（本次启动累计）。
                            src.m_81354_(Component.m_237113_("§e[具身智能] 行为计数（本次启动累计）："),
                                    false);
                            // These are the same two counter sets that features-reset clears.
                            src.m_81354_(Component.m_237113_(ProjectileDodge.statsLine()), false);
                            src.m_81354_(Component.m_237113_(KeepDistance.statsLine()), false);
                            return 1;
                        }))
                // /ei features-reset —— 重置行为计数
                .then(Commands.m_82127_("features-reset").requires(src -> src.m_6761_(2))
                        .executes(ctx -> {
                            // Both counter sets are cleared together, so the next features report
                            // counts from this moment for both behaviours.
                            ProjectileDodge.resetStats();
                            KeepDistance.resetStats();
                            ctx.getSource().m_81354_(Component.m_237113_("§e[具身智能] 行为计数已清零"), false);
                            return 1;
                        }))
                // /ei dump —— 把附近挖掘怪的状态写进日志
                .then(Commands.m_82127_("dump").requires(src -> src.m_6761_(2))
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            ServerPlayer player = src.m_81375_();
                            // This is the same 24-block digger scan as status, but the detail goes
                            // to the server log through DiggingManager.dumpStatus and chat only
                            // gets the count.
                            AABB box = player.m_20191_().m_82400_(24.0);
                            List<Mob> mobs = player.f_19853_.m_6443_(Mob.class, box,
                                    m -> m.m_6084_() && DraviNor.isDigger(m));
                            for (Mob m : mobs) {
                                DiggingManager.dumpStatus(m);
                            }
                            src.m_81354_(Component.m_237113_("§e[具身智能] 已把 " + mobs.size()
                                    + " 只怪的状态写入日志"), false);
                            return mobs.size();
                        }))
                // /ei probe —— 对每只附近挖掘怪，探测其关键方块的当前状态。
                .then(Commands.m_82127_("probe")
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            ServerPlayer player = src.m_81375_();
                            List<Mob> mobs = player.f_19853_.m_6443_(Mob.class,
                                    player.m_20191_().m_82400_(24.0),
                                    m -> m.m_6084_() && DraviNor.isDigger(m));
                            src.m_81354_(Component.m_237113_("§e[具身智能] 关键方块探测（附近 "
                                    + mobs.size() + " 只挖掘怪）："), false);
                            for (Mob m : mobs) {
                                // Each mob adds however many lines probeBlocks returns, so the
                                // output length is not fixed per mob.
                                for (String line : DiggingManager.probeBlocks(m)) {
                                    src.m_81354_(Component.m_237113_("§7" + line), false);
                                }
                            }
                            return mobs.size();
                        }))
                // /ei blocks [radius] —— 把玩家脚下附近的方块状态写进日志（默认半径 8，上限 4000 个）。
                .then(Commands.m_82127_("blocks").requires(src -> src.m_6761_(2))
                        .executes(ctx -> dumpBlocksAt(ctx, 8))
                        .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1, 32))
                                .executes(ctx -> dumpBlocksAt(ctx, IntegerArgumentType.getInteger(ctx, "radius")))))
                // /ei mobs —— 列出玩家 128 格内所有存活生物（最多 60 条，由近到远），带类型 id、
                // 位置、距玩家距离、血量；怪物另附是否挖掘怪与当前目标。
                .then(Commands.m_82127_("mobs").requires(src -> src.m_6761_(2))
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            ServerPlayer player = src.m_81375_();
                            // The scan covers every living entity within 128 blocks, not only
                            // monsters; the calling player matches too, so it sorts first at
                            // distance 0.
                            List<LivingEntity> list = player.f_19853_.m_6443_(LivingEntity.class,
                                    player.m_20191_().m_82400_(128.0),
                                    m -> m.m_6084_());
                            // Entities are sorted nearest first by true distance, so the 60-line
                            // cap below drops the farthest ones.
                            list.sort((a, b) -> Double.compare(player.m_20270_(a), player.m_20270_(b)));
                            src.m_81354_(Component.m_237113_("§e[具身智能] 128 格内生物 "
                                    + list.size() + " 只："), false);
                            int shown = 0;
                            for (LivingEntity e : list) {
                                // The post-increment makes the check see 0 to 59 for the first 60
                                // entities, so the 61st triggers the summary; with 75 entities, 60
                                // lines print, followed by "remaining 15".
                                if (shown++ >= 60) {
                                    src.m_81354_(Component.m_237113_("§7... 其余 "
                                            + (list.size() - 60) + " 只已省略(离你更远)"), false);
                                    break;
                                }
                                // The line shows the type's registry id alongside the display
                                // name, so two entities with the same name but different types can
                                // be told apart.
                                String type = EntityType.m_20613_(e.m_6095_()).toString();
                                // Health is shown as a percentage of max health, so 7 of 20 prints
                                // hp=35%.
                                StringBuilder line = new StringBuilder("§7- ")
                                        .append(type).append(' ').append(e.m_7755_().getString())
                                        .append(String.format(" (%.1f, %.1f, %.1f)",
                                                e.m_20185_(), e.m_20186_(), e.m_20189_()))
                                        .append(String.format(" 你距=%.1f", player.m_20270_(e)))
                                        .append(String.format(" hp=%.0f%%", 100.0f * e.m_21223_() / e.m_21233_()));
                                // Only Mob instances have a digger flag and an AI target, so
                                // players and other living entities end their line after hp.
                                if (e instanceof Mob m) {
                                    line.append(" digger=").append(DraviNor.isDigger(m) ? "Y" : "n");
                                    LivingEntity t = m.m_5448_();
                                    // A mob without a target prints "-" and skips the distance;
                                    // otherwise the target's name is followed by the mob-to-target
                                    // distance.
                                    line.append(" target=").append(t == null ? "-" : t.m_7755_().getString());
                                    if (t != null) line.append(String.format("(%.1f)", m.m_20270_(t)));
                                }
                                src.m_81354_(Component.m_237113_(line.toString()), false);
                            }
                            // The result is the full count, including entries that were cut from
                            // chat.
                            return list.size();
                        }))
                ;

        // 主名 + 别名（/ei、/smartmobs）指向同一处理
        LiteralCommandNode<CommandSourceStack> node = event.getDispatcher().register(root);
        // The redirect forwards everything after the alias to the root's children, so /ei status
        // runs the same handler and the same permission checks as the main name.
        event.getDispatcher().register(Commands.m_82127_("ei").redirect(node));
        event.getDispatcher().register(Commands.m_82127_("smartmobs").redirect(node));
    }

    private static String yn(boolean b) {
        return b ? "开" : "关";
    }

    /** 把玩家脚下附近的方块状态写进日志，聊天里只回报写入数量。 */
    private static int dumpBlocksAt(CommandContext<CommandSourceStack> ctx, int radius)
            throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_81375_();
        // The player's block position, the radius (1 to 32 from the argument, 8 when it is
        // omitted) and a cap of 4000 go to DiggingManager.dumpBlocks; its written count is echoed
        // in chat and returned as the command result.
        int written = DiggingManager.dumpBlocks(player.f_19853_, player.m_20183_(), radius, 4000);
        src.m_81354_(Component.m_237113_(String.format(
                "§e[具身智能] 已写入 %d 个方块(半径 %d，上限 4000)→ 见 logs/latest.log 搜 \"BLOCK \"",
                written, radius)), false);
        return written;
    }
}

package com.dravinor;

import net.minecraft.world.entity.Mob;

/**
 * 目标记忆：只对配置允许的怪运行，具体逻辑委派给 {@link DiggingManager}。
 */
public final class TargetMemory {

    private TargetMemory() {}

    /**
     * 每个 Mob 的 tick 入口。
     */
    public static void tick(Mob mob) {
        if (!DraviNor.isMemoryMob(mob)) {
            return;
        }
        DiggingManager.tickMemoryOnly(mob, mob.m_5448_());
    }
}

package com.dravinor;

import com.scarasol.sona.manager.InfectionManager;

import net.minecraft.world.entity.LivingEntity;

/**
 * 与感染系统 Sona 的薄兼容层。
 *
 * <p>所有 Sona 类引用只出现在本类内；调用方（{@code ThrowingBlockEntity}）先检查
 * {@link DraviNor#SONA_LOADED} 与投掷感染开关，只有两者都成立才调用这里。</p>
 */
public final class SonaCompat {

    private SonaCompat() {}

    /**
     * 把"投掷物命中生物"交给 Sona 的 {@link InfectionManager#onAttacked} 处理。
     *
     * @param victim  被命中的生物
     * @param thrower 投掷者
     */
    public static void onThrownHit(LivingEntity victim, LivingEntity thrower) {
        InfectionManager.onAttacked(victim, thrower);
    }
}

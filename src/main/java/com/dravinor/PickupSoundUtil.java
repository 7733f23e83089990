/*
 * Plays a neutral pickup sound at a mob's position on the server, gated by a config toggle and a
 * volume above zero, and skips a repeated call in the same tick.
 */
package com.dravinor;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;

public final class PickupSoundUtil {

    private PickupSoundUtil() {}

    /** tick 内去重：同一只怪每 tick 只 pop 一次（用实体 id + 世界时钟） */
    private static int lastPopId = -1;
    private static long lastPopTick = -1;

    public static void playPop(Mob mob) {
        if (mob.f_19853_.f_46443_) return; // SERVER ONLY

        if (!DraviNor.PICKUP_SOUND.get()) return;
        float vol = DraviNor.PICKUP_SOUND_VOLUME.get().floatValue();
        if (vol <= 0f) return;

        // 防重复：同一只怪每 tick 最多 pop 一次
        long now = mob.f_19853_.m_46467_();
        int id = mob.m_19879_();
        // Only the last mob id and time are kept, shared by all mobs, so a repeat is caught only
        // when the same mob calls twice in a row within one tick.
        if (id == lastPopId && now == lastPopTick) return;

        lastPopId = id;
        lastPopTick = now;

        mob.f_19853_.m_6263_(null,
                mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                SoundEvents.f_12019_, SoundSource.NEUTRAL,
                vol, 1.0F);
    }
}

// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.entity.ai.sensing;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Line of sight from eye to eye, cached for the tick. */
public class Sensing {
    private final Mob mob;
    private final Map<Entity, Boolean> seen = new HashMap<>();

    public Sensing(Mob mob) { this.mob = mob; }

    public void m_26789_() { seen.clear(); }

    public boolean m_148306_(Entity e) {
        return seen.computeIfAbsent(e, k -> {
            Vec3 from = mob.m_146892_();
            Vec3 to = k.m_146892_();
            if (from.m_82554_(to) > 128) return false;
            return mob.f_19853_.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob))
                    .m_6662_() == HitResult.Type.MISS;
        });
    }
}

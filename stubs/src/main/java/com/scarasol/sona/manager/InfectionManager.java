// Stand-in for Sona (infection mod), a plain stand-in written for this project.
package com.scarasol.sona.manager;

import net.minecraft.world.entity.LivingEntity;

/** Records an infection on the victim of an attack: the victim's infection level rises by one, naming the attacker. */
public class InfectionManager {
    public static void onAttacked(LivingEntity victim, LivingEntity attacker) {
        var data = victim.getPersistentData();
        int level = data.m_128451_("SonaInfection") + 1;
        data.m_128405_("SonaInfection", level);
        data.m_128359_("SonaInfectedBy", attacker.m_20149_());
        victim.f_19853_.print("[sona] " + victim.m_7755_().getString() + " (" + victim.m_19879_() + ") infection " + level
                + " from " + attacker.m_7755_().getString() + " (" + attacker.m_19879_() + ")");
    }
}

// Stand-in for Better Combat, a plain stand-in written for this project.
package net.bettercombat.logic;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

/**
 * Weapon attributes of a stack: a stack whose main-hand modifiers add attack damage is a melee
 * weapon, whose range grows from the base 2.5 by a tenth of that bonus; anything else is no weapon.
 */
public class WeaponRegistry {
    public static WeaponAttributes getAttributes(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return null;
        double bonus = 0;
        for (AttributeModifier m : stack.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_)) {
            if (m.m_22217_() == AttributeModifier.Operation.ADDITION) bonus += m.m_22218_();
        }
        return bonus > 0 ? new WeaponAttributes(2.5 + bonus / 10.0) : null;
    }
}

// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.effect;

public class MobEffect {
    public static final MobEffect POISON = new MobEffect(MobEffectCategory.HARMFUL);
    public static final MobEffect SPEED = new MobEffect(MobEffectCategory.BENEFICIAL);

    private final MobEffectCategory category;

    public MobEffect(MobEffectCategory category) { this.category = category; }

    public MobEffectCategory m_19483_() { return category; }
}

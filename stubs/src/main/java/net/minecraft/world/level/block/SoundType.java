// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType SAND = new SoundType("sand");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType POWDER_SNOW = new SoundType("powder_snow");

    private final SoundEvent stepSound, placeSound, hitSound;

    /**
     * The game's constructor takes volume, pitch and five sound events; this one builds only step,
     * place and hit events from the name.
     */
    public SoundType(String name) {
        stepSound = new SoundEvent(new ResourceLocation("block." + name + ".step"));
        placeSound = new SoundEvent(new ResourceLocation("block." + name + ".place"));
        hitSound = new SoundEvent(new ResourceLocation("block." + name + ".hit"));
    }

    public SoundEvent m_56776_() { return stepSound; }
    public SoundEvent m_56777_() { return placeSound; }
    public SoundEvent m_56778_() { return hitSound; }
}

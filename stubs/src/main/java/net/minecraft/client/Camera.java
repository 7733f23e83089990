// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.client;

import com.mojang.math.Quaternion;

import net.minecraft.world.phys.Vec3;

/** The viewpoint of a frame: a position and the rotation of yaw, then pitch. */
public class Camera {
    private final Vec3 position;
    private final Quaternion rotation;

    public Camera(Vec3 position, float yRot, float xRot) {
        this.position = position;
        this.rotation = Quaternion.axisDegrees(0F, 1F, 0F, -yRot).times(Quaternion.axisDegrees(1F, 0F, 0F, xRot));
    }

    /** getPosition */
    public Vec3 m_90583_() { return position; }

    /** rotation */
    public Quaternion m_90591_() { return rotation; }
}

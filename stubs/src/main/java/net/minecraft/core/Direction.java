// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public enum Direction {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

    private final int stepX, stepY, stepZ, data2d;

    Direction(int sx, int sy, int sz, int data2d) {
        this.stepX = sx; this.stepY = sy; this.stepZ = sz; this.data2d = data2d;
    }

    public int m_122429_() { return stepX; }
    public int m_122430_() { return stepY; }
    public int m_122431_() { return stepZ; }

    /** from2DDataValue: 0 south, 1 west, 2 north, 3 east. */
    public static Direction m_122376_(int v) {
        // The game indexes by abs(v % 4), so -1 gives west there, while floorMod here gives 3 and
        // thus east.
        int i = Math.floorMod(v, 4);
        for (Direction d : values()) if (d.data2d == i) return d;
        return SOUTH;
    }

    /** fromYRot: the horizontal direction a yaw faces. */
    public static Direction m_122364_(double yaw) {
        return m_122376_((int) Math.floor(yaw / 90.0 + 0.5) & 3);
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST)), VERTICAL(List.of(UP, DOWN));

        private final List<Direction> faces;

        Plane(List<Direction> faces) { this.faces = faces; }

        @Override public Iterator<Direction> iterator() { return faces.iterator(); }
    }
}

// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.nbt;

public interface Tag {
    /** Tag type ids: 1 byte (boolean), 3 int, 4 long, 6 double, 8 string, 9 list, 10 compound, 12 long array. */
    byte m_7060_();
}

// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    @Override public byte m_7060_() { return 9; }

    /** The element type, 0 when empty. */
    public int m_7264_() { return isEmpty() ? 0 : get(0).m_7060_(); }

    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }
}

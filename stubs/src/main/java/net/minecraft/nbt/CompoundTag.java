// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override public byte m_7060_() { return 10; }

    public void m_128347_(String k, double v) { values.put(k, v); }
    public void m_128356_(String k, long v) { values.put(k, v); }
    public void m_128359_(String k, String v) { values.put(k, v); }
    /**
     * Returns nothing here, while Minecraft's put returns the tag it replaced, or null.
     */
    public void m_128365_(String k, Tag v) { values.put(k, v); }
    public void m_128379_(String k, boolean v) { values.put(k, (byte) (v ? 1 : 0)); }
    public void m_128388_(String k, long[] v) { values.put(k, v.clone()); }
    public void m_128405_(String k, int v) { values.put(k, v); }

    public boolean m_128441_(String k) { return values.containsKey(k); }

    private Number num(String k) { return values.get(k) instanceof Number n ? n : 0; }
    public int m_128451_(String k) { return num(k).intValue(); }
    public long m_128454_(String k) { return num(k).longValue(); }
    public double m_128459_(String k) { return num(k).doubleValue(); }
    public boolean m_128471_(String k) { return num(k).byteValue() != 0; }
    public String m_128461_(String k) { return values.get(k) instanceof String s ? s : ""; }
    public long[] m_128467_(String k) { return values.get(k) instanceof long[] a ? a : new long[0]; }
    public CompoundTag m_128469_(String k) { return values.get(k) instanceof CompoundTag c ? c : new CompoundTag(); }
    /** getList: the list when its elements are of the given type, else an empty one. */
    public ListTag m_128437_(String k, int type) {
        if (values.get(k) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type)) return l;
        return new ListTag();
    }

    /**
     * Prints the map the way Java does, as {key=value}, not in Minecraft's SNBT form.
     */
    @Override public String toString() { return values.toString(); }
}

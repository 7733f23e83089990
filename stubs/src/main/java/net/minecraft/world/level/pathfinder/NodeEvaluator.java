// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.level.pathfinder;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;

public abstract class NodeEvaluator {
    protected PathNavigationRegion f_77312_;
    protected Mob f_77313_;
    protected final Map<Long, Node> f_77314_ = new HashMap<>();
    protected int f_77315_, f_77316_, f_77317_;
    protected boolean f_77318_;

    public void m_6028_(PathNavigationRegion level, Mob mob) {
        this.f_77312_ = level;
        this.f_77313_ = mob;
        this.f_77314_.clear();
        this.f_77315_ = Mth.m_14143_(mob.m_20205_() + 1.0F);
        this.f_77316_ = Mth.m_14143_(mob.m_20206_() + 1.0F);
        this.f_77317_ = Mth.m_14143_(mob.m_20205_() + 1.0F);
    }

    public void m_6802_() {
        this.f_77312_ = null;
        this.f_77313_ = null;
    }

    protected Node m_5676_(int x, int y, int z) {
        // Packs like BlockPos.asLong (x and z in 26 bits, y in 12), where the game keys its node
        // map by Node's int hash.
        long key = ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
        return f_77314_.computeIfAbsent(key, k -> new Node(x, y, z));
    }

    public abstract Node m_7171_();
    public abstract int m_6065_(Node[] nodes, Node node);
    public void m_77351_(boolean b) { f_77318_ = b; }
}

// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    protected Path f_26496_;
    protected double f_26497_;
    protected int f_26498_;
    protected NodeEvaluator f_26508_;
    private final PathFinder pathFinder;
    private float maxVisitedNodesMultiplier = 1.0F;
    private int lastStuckCheck;
    private Vec3 lastStuckCheckPos = Vec3.f_82478_;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
        int i = Mth.m_14107_(mob.m_21133_(Attributes.f_22277_) * 16.0D);
        this.pathFinder = m_5532_(i);
    }

    protected abstract PathFinder m_5532_(int maxVisitedNodes);

    public void m_26529_(float m) { maxVisitedNodesMultiplier = m; }

    public Path m_26524_(double x, double y, double z, int accuracy) { return m_7864_(new BlockPos(x, y, z), accuracy); }
    public Path m_6570_(Entity e, int accuracy) { return m_7864_(e.m_20183_(), accuracy); }

    public Path m_7864_(BlockPos target, int accuracy) {
        if (f_26494_.m_20186_() < f_26495_.m_141937_() || !canUpdatePath()) return null;
        if (f_26496_ != null && !f_26496_.m_77392_() && target.equals(f_26496_.m_77406_())) return f_26496_;
        float range = (float) f_26494_.m_21133_(Attributes.f_22277_);
        BlockPos from = f_26494_.m_20183_();
        int r = (int) (range + 8);
        PathNavigationRegion region = new PathNavigationRegion(f_26495_, from.m_7918_(-r, -r, -r), from.m_7918_(r, r, r));
        // Vanilla also stores the target position and reach range once a path is made; this stub
        // keeps neither.
        return pathFinder.m_77427_(region, f_26494_, target, range, accuracy, maxVisitedNodesMultiplier);
    }

    public boolean m_26519_(double x, double y, double z, double speed) { return m_26536_(m_26524_(x, y, z, 1), speed); }
    public boolean m_26517_(Entity e, double speed) {
        Path p = m_6570_(e, 1);
        return p != null && m_26536_(p, speed);
    }

    public boolean m_26536_(Path path, double speed) {
        if (path == null) {
            f_26496_ = null;
            return false;
        }
        if (path != f_26496_) f_26496_ = path;
        // Vanilla first trims the path and returns false for one with no nodes; this stub does
        // neither.
        if (m_26571_()) return false;
        f_26497_ = speed;
        lastStuckCheck = f_26498_;
        lastStuckCheckPos = f_26494_.m_20182_();
        return true;
    }

    /** As vanilla's ground navigation: paths are made and followed only on the ground, in water or riding. */
    protected boolean canUpdatePath() { return f_26494_.m_20096_() || f_26494_.m_20069_() || f_26494_.m_20159_(); }

    public Path m_26570_() { return f_26496_; }
    public boolean m_26571_() { return f_26496_ == null || f_26496_.m_77392_(); }
    public void m_26573_() { f_26496_ = null; }

    public void m_7638_() {
        f_26498_++;
        if (m_26571_()) return;
        if (canUpdatePath()) followThePath();
        else if (!f_26494_.m_20096_()) {
            // in the air above the next node's block column (up a wall, say): that node is passed
            Node n = f_26496_.m_77375_(f_26496_.m_77399_());
            BlockPos at = f_26494_.m_20183_();
            if (f_26494_.m_20186_() > n.f_77272_ && at.m_123341_() == n.f_77271_ && at.m_123343_() == n.f_77273_) f_26496_.m_77374_();
        }
        if (m_26571_()) return;
        Vec3 v = f_26496_.m_77380_(f_26494_);
        // Vanilla lowers the y through getGroundY before setting it; this stub passes the node's y
        // unchanged.
        f_26494_.m_21566_().m_6849_(v.f_82479_, v.f_82480_, v.f_82481_, f_26497_);
    }

    protected void followThePath() {
        float w = f_26494_.m_20205_();
        double maxDist = w > 0.75F ? w / 2.0F : 0.75F - w / 2.0F;
        Vec3 next = f_26496_.m_77380_(f_26494_);
        if (Math.abs(f_26494_.m_20185_() - next.f_82479_) < maxDist && Math.abs(f_26494_.m_20189_() - next.f_82481_) < maxDist
                && Math.abs(f_26494_.m_20186_() - next.f_82480_) < 1.0) {
            f_26496_.m_77374_();
        }
        if (f_26498_ - lastStuckCheck > 100) {
            // Vanilla also records an isStuck flag here and stops a path whose next node takes too
            // long to reach.
            if (f_26494_.m_20182_().m_82557_(lastStuckCheckPos) < 2.25) m_26573_();
            lastStuckCheck = f_26498_;
            lastStuckCheckPos = f_26494_.m_20182_();
        }
    }
}

/*
 * Steers a wall-climbing, digging mob each update by choosing one aim point and passing it to
 * m_21566_().m_6849_ after the inherited update has run. The checks run in a fixed order, and the
 * first that applies returns: a flow-field step when FlowFieldManager's cost beats the current
 * path, climbing up from the ground, climbing down from the ground, pressing against a wall in
 * mid-air, and finally handling a drop. pressDirection and wallTopY scan the blocks beside the mob
 * to find the wall and its top. The climb direction is stored through DiggingManager, while
 * lastPress and lipTicks carry the last wall side into later ticks so the mob gets pushed over a
 * ledge.
 */
package com.dravinor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

public class DiggingNavigation extends WallClimberNavigation {

    // Flow field must beat the remaining path estimate by this much before it takes over.
    private static final int FLOW_SWITCH_MARGIN = 100;
    /**
     * Side of the wall pressed during the most recent airborne wall tick. Once the wall is gone it
     * drives up to six ticks of nudging over the lip, and it is cleared when no climb branch
     * applies.
     */
    private Direction lastPress;

    public DiggingNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    /**
     * Installs a ClimbNodeEvaluator both in f_26508_ and in the returned PathFinder, so the
     * navigation and its path search share one evaluator instance.
     */
    @Override
    protected PathFinder m_5532_(int followRange) {
        ClimbNodeEvaluator evaluator = new ClimbNodeEvaluator();
        evaluator.m_77351_(true);
        this.f_26508_ = evaluator;
        return new PathFinder(evaluator, followRange);
    }

    /**
     * Checks the node at index m_77399_ of the current path against the mob's block y. For dir > 0
     * it needs the node at least one block higher; otherwise at least one block lower. For
     * example, a node at y 70 with the mob at y 68 gives dy 2, which is true for dir 1. A null
     * path or one where m_77392_ holds gives false.
     */
    private static boolean pathLeadsVertically(Mob mob, int dir) {
        Path path = mob.m_21573_().m_26570_();
        if (path == null || path.m_77392_()) return false;
        Node end = path.m_77375_(path.m_77399_());
        if (end == null) return false;
        int dy = end.f_77272_ - mob.m_20183_().m_123342_();
        return dir > 0 ? dy >= 1 : dy <= -1;
    }

    /**
     * Each branch that sets an aim returns, so only one steering choice is made per update.
     */
    @Override
    public void m_7638_() {
        super.m_7638_();
        LivingEntity target = this.f_26494_.m_5448_();

        // Uses the live target's position, falling back to DiggingManager's remembered goal. When
        // tv is null, every climbing branch below is skipped and only the final drop branch can
        // act.
        Vec3 tv = (target != null && target.m_6084_()) ? target.m_20182_() : DiggingManager.getMemoryGoal(this.f_26494_);

        if (tv != null && DraviNor.FLOW_FIELD_ENABLED.get()) {
            // With no active path the flow field is used outright; otherwise it must win the cost
            // comparison below.
            boolean useFlow = DraviNor.hasNoActivePath(this.f_26494_);

            if (!useFlow) {
                int fieldCost = FlowFieldManager.cost(this.f_26494_);
                if (fieldCost >= 0) {
                    Path path = this.f_26494_.m_21573_().m_26570_();
                    if (path != null && !path.m_77392_()) {
                        // Estimates the rest of the path as remaining nodes × 10, the same unit
                        // FlowField charges for a level move. With 30 nodes, index 10 and a field
                        // cost of 90, the estimate is 200, and 90 + 100 < 200 switches to the flow
                        // field.
                        int asCost = (path.m_77398_() - path.m_77399_()) * 10;
                        if (fieldCost + FLOW_SWITCH_MARGIN < asCost) useFlow = true;
                    }
                }
            }
            if (useFlow) {
                // Null means the mob is at the field's center, outside the field, or has no
                // cheaper neighbour; control then falls through to the climb branches.
                BlockPos step = FlowFieldManager.nextStep(this.f_26494_);
                if (step != null) {
                    Direction pressFl = pressDirection(this.f_26494_);
                    double ddx = step.m_123341_() + 0.5 - this.f_26494_.m_20185_();
                    double ddz = step.m_123343_() + 0.5 - this.f_26494_.m_20189_();
                    double dlen = Math.sqrt(ddx * ddx + ddz * ddz);
                    // When a wall is beside the mob, the aim goes 1.5 blocks along the horizontal
                    // direction to the step plus one block toward the wall. For example, a step
                    // due east with a wall to the north gives x + 1.5 and z − 1.
                    if (pressFl != null && dlen > 0.01) {
                        double aheadDist = 1.5;
                        this.f_26494_.m_21566_().m_6849_(this.f_26494_.m_20185_() + (ddx / dlen) * aheadDist + pressFl.m_122429_(), step.m_123342_(), this.f_26494_.m_20189_() + (ddz / dlen) * aheadDist + pressFl.m_122431_(), 1.0D);
                    } else {
                        // With no wall, or a step almost directly above or below, the aim is the
                        // step block's center.
                        this.f_26494_.m_21566_().m_6849_(step.m_123341_() + 0.5, step.m_123342_(), step.m_123343_() + 0.5, 1.0D);
                    }
                    return;
                }
            }
        }
        // Climb up from the ground: requires m_20096_ and f_19862_, permission to climb, and
        // either no path or a path that leads upward, with the goal more than half a block above.
        if (tv != null && this.f_26494_.m_20096_() && this.f_26494_.f_19862_
                && DraviNor.canClimb(this.f_26494_)
                && (DraviNor.hasNoActivePath(this.f_26494_)
                    || (DraviNor.CFG_CLIMB_PATHFINDING && pathLeadsVertically(this.f_26494_, 1)))
                && tv.f_82480_ > this.f_26494_.m_20186_() + 0.5) {
            Direction press = pressDirection(this.f_26494_);
            if (press != null) {
                // Aims two blocks toward the wall and two blocks up.
                this.f_26494_.m_21566_().m_6849_(this.f_26494_.m_20185_() + press.m_122429_() * 2.0, this.f_26494_.m_20186_() + 2.0, this.f_26494_.m_20189_() + press.m_122431_() * 2.0, 1.0D);
                return;
            }
            // No wall was found even though the path leads up, so m_26573_ is called on the
            // navigation instead of following that path.
            if (DraviNor.CFG_CLIMB_PATHFINDING && pathLeadsVertically(this.f_26494_, 1)) {
                this.f_26494_.m_21573_().m_26573_();
            }
        }
        // Climb down from the ground: the goal must be more than two blocks below and the blocks
        // below must not be hard according to DiggingManager.belowHard.
        if (tv != null && this.f_26494_.m_20096_() && this.f_26494_.f_19862_
                && DraviNor.canClimb(this.f_26494_)
                && (DraviNor.hasNoActivePath(this.f_26494_)
                    || (DraviNor.CFG_CLIMB_PATHFINDING && pathLeadsVertically(this.f_26494_, -1)))
                && tv.f_82480_ < this.f_26494_.m_20186_() - 2.0
                && !DiggingManager.belowHard(this.f_26494_)) {
            Direction press = pressDirection(this.f_26494_);
            if (press != null) {
                // The descend request is made before aiming two blocks down and two toward the
                // wall.
                DiggingManager.requestDescendClimb(this.f_26494_);
                this.f_26494_.m_21566_().m_6849_(this.f_26494_.m_20185_() + press.m_122429_() * 2.0, this.f_26494_.m_20186_() - 2.0, this.f_26494_.m_20189_() + press.m_122431_() * 2.0, 1.0D);
                return;
            }
            if (DraviNor.CFG_CLIMB_PATHFINDING && pathLeadsVertically(this.f_26494_, -1)) {
                this.f_26494_.m_21573_().m_26573_();
            }
        }
        // Airborne against a wall: applies when the mob can climb or when m_6147_ holds, even
        // without climb permission.
        if (tv != null && !this.f_26494_.m_20096_() && this.f_26494_.f_19862_
                && (DraviNor.canClimb(this.f_26494_) || this.f_26494_.m_6147_())) {
            Direction press = pressDirection(this.f_26494_);
            if (press != null) {
                // Pressing a wall again resets lipTicks, so the six-tick lip nudge restarts each
                // time the wall is lost.
                this.lastPress = press; this.lipTicks = 0;
                // Steers toward DiggingManager's dig focus when there is one; otherwise toward the
                // goal.
                Vec3 focus = DiggingManager.getDigFocus(this.f_26494_);
                double fx = focus != null ? focus.f_82479_ : tv.f_82479_;
                double fy = focus != null ? focus.f_82480_ : tv.f_82480_;
                double fz = focus != null ? focus.f_82481_ : tv.f_82481_;
                double dyTarget = tv.f_82480_ - this.f_26494_.m_20186_();
                DiggingManager.clearClimbIntent(this.f_26494_);
                boolean belowBlocked = DiggingManager.belowSealed(this.f_26494_);
                if (belowBlocked) DiggingManager.renewEscapeUp(this.f_26494_);
                int dir;
                double focusDy = fy - this.f_26494_.m_20186_();
                double pdx = fx - this.f_26494_.m_20185_(), pdz = fz - this.f_26494_.m_20189_();
                double phSq = pdx * pdx + pdz * pdz;
                // The direction is down only when the focus is more than half a block below the
                // mob. Every other case gives up.
                if (focusDy < -0.5) dir = -1;
                else if (phSq > 4.0) dir = 1;
                else dir = 1;
                // These overrides run in order before inertia: a sealed floor, a hard floor under
                // a downward choice, or an active escape all force upward.
                if (belowBlocked) dir = 1;
                if (dir < 0 && DiggingManager.belowHard(this.f_26494_)) dir = 1;
                if (DiggingManager.isEscapingUp(this.f_26494_)) dir = 1;
                // Strong motion means escaping upward or a goal more than three vertical blocks
                // away. applyClimbInertia may change dir, including to 0.
                boolean strongMotion = DiggingManager.isEscapingUp(this.f_26494_) || Math.abs(dyTarget) > 3.0;
                dir = DiggingManager.applyClimbInertia(this.f_26494_, dir, strongMotion);
                // The stored direction stays set while climbing and is reset to 0 once no climb
                // branch applies.
                DiggingManager.setClimbDir(this.f_26494_, dir);
                double aimY;
                if (dir > 0) {
                    // Upward climbing aims at the y just above the top of the wall column.
                    aimY = wallTopY(this.f_26494_, press);
                } else if (dir < 0) {
                    DiggingManager.requestDescendClimb(this.f_26494_);
                    aimY = this.f_26494_.m_20186_();
                } else {
                    DiggingManager.requestLevelClimb(this.f_26494_);
                    aimY = this.f_26494_.m_20186_();
                }
                // Push into the wall while drifting toward the focus point.
                double wdx = fx - this.f_26494_.m_20185_(), wdz = fz - this.f_26494_.m_20189_();
                // Example: pressing east gives (2, 0). A focus four blocks north adds (0, −3), so
                // the aim is x + 2, z − 3. The 0.01 guard avoids dividing by a near-zero length
                // when the focus is directly above or below.
                double wlen = Math.sqrt(wdx * wdx + wdz * wdz);
                double wx = press.m_122429_() * 2.0;
                double wz = press.m_122431_() * 2.0;
                if (wlen > 0.01) {
                    wx += wdx / wlen * 3.0;
                    wz += wdz / wlen * 3.0;
                }
                this.f_26494_.m_21566_().m_6849_(
                        this.f_26494_.m_20185_() + wx,
                        aimY,
                        this.f_26494_.m_20189_() + wz,
                        1.0D);
            } else {
                // f_19862_ holds but no wall cell was found beside the mob, so it aims toward the
                // goal at half a block above its current height.
                this.f_26494_.m_21566_().m_6849_(tv.f_82479_, this.f_26494_.m_20186_() + 0.5, tv.f_82481_, 1.0D);
                // For up to six ticks after the wall ends, adds 0.10 per tick toward the last wall
                // side and keeps vertical speed at least 0.05, lifting the mob over the edge.
                if (lastPress != null && lipTicks < 6) {
                    Vec3 vv = this.f_26494_.m_20184_();
                    this.f_26494_.m_20334_(vv.f_82479_ + lastPress.m_122429_() * 0.10, Math.max(vv.f_82480_, 0.05), vv.f_82481_ + lastPress.m_122431_() * 0.10);
                    lipTicks++;
                }
            }
            return;
        }
        // Reached only when no climb branch returned, so the wall memory, climb direction and lip
        // counter are all cleared together.
        this.lastPress = null; DiggingManager.setClimbDir(this.f_26494_, 0); this.lipTicks = 0;

        // Airborne on a wall under m_6147_, with a pending aim (m_24995_) whose y is more than
        // half a block above and vertical speed at most 0.05. The aim is redirected two blocks
        // into the wall while keeping that y.
        if (!this.f_26494_.m_20096_() && this.f_26494_.f_19862_ && this.f_26494_.m_6147_()
                && this.f_26494_.m_21566_().m_24995_()
                && this.f_26494_.m_21566_().m_25001_() > this.f_26494_.m_20186_() + 0.5
                && this.f_26494_.m_20184_().f_82480_ <= 0.05D) {
            Direction flyPress = pressDirection(this.f_26494_);
            if (flyPress != null) {
                this.f_26494_.m_21566_().m_6849_(this.f_26494_.m_20185_() + flyPress.m_122429_() * 2.0D,
                        this.f_26494_.m_21566_().m_25001_(),
                        this.f_26494_.m_20189_() + flyPress.m_122431_() * 2.0D, 1.0D);
            }
            return;
        } else if ((tv == null || !DraviNor.canClimb(this.f_26494_))
                && !this.f_26494_.m_20096_() && this.f_26494_.f_19862_ && this.f_26494_.m_6147_()
                && this.f_26494_.m_20184_().f_82480_ <= 0.05D) {
            // With no goal or no climb permission, an airborne wall contact at low vertical speed
            // requests a descent and aims four blocks straight down.
            DiggingManager.requestDescendClimb(this.f_26494_);
            this.f_26494_.m_21566_().m_6849_(this.f_26494_.m_20185_(), this.f_26494_.m_20186_() - 4.0D,
                    this.f_26494_.m_20189_(), 1.0D);
        }
    }

    /**
     * Counts lip-nudge ticks since the last wall press; the nudge stops at 6.
     */
    private int lipTicks = 0;

    /**
     * For each horizontal direction, scans from the feet up through ceil(height) blocks (at least
     * 1), so a 1.8-tall mob checks dy 0 to 2. It returns the facing from m_146908_ if that side
     * has a blocking cell; otherwise it returns the first blocking side in Plane.HORIZONTAL order,
     * or null if there is none.
     */
    private static Direction pressDirection(Mob mob) {
        Level level = mob.f_19853_;
                    int size = Math.max(1, (int) Math.ceil(mob.m_20206_()));
        Direction blockedFacing = Direction.m_122364_(mob.m_146908_());
        Direction fallback = null;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            for (int dy = 0; dy <= size; dy++) {
                BlockPos at = mob.m_20183_().m_6630_(dy).m_121945_(dir);
                if (!level.m_8055_(at).m_60812_(level, at).m_83281_()) {
                    if (dir == blockedFacing) return dir;
                    if (fallback == null) fallback = dir;
                    break;
                }
            }
        }
        return fallback;
    }

    /**
     * Finds the lowest blocking cell in the pressed column, then climbs while the cell above also
     * blocks, for at most 16 steps, and returns the y just above. For example, wall cells at y 64
     * to 67 return 68. With no wall cell it returns the mob's y + 2.
     */
    private static double wallTopY(Mob mob, Direction dir) {
        Level level = mob.f_19853_;
        int size = Math.max(1, (int) Math.ceil(mob.m_20206_()));
        BlockPos wall = null;
        for (int dy = 0; dy <= size && wall == null; dy++) {
            BlockPos at = mob.m_20183_().m_6630_(dy).m_121945_(dir);
            if (!level.m_8055_(at).m_60812_(level, at).m_83281_()) wall = at;
        }
        if (wall == null) return mob.m_20186_() + 2.0;
        BlockPos top = wall;
        for (int up = 0; up < 16; up++) {
            BlockPos above = top.m_7494_();
            if (level.m_8055_(above).m_60812_(level, above).m_83281_()) break;
            top = above;
        }
        return top.m_123342_() + 1.0;
    }
}

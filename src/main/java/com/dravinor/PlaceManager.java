/*
 * Runs a mob's block behaviour once per tick. It picks dropped blocks up into empty hands, throws
 * held blocks at a live or remembered target, raises a short wall toward a threat when health is
 * low, and builds stepping structures toward a goal when the mob is stuck. tick is the entry point
 * and reads and updates the per-mob DigState: cooldowns, the remembered target position and the
 * build session (anchor, structure, index, counters). A session starts in tick, then tickBuild
 * advances it by at most one placement per call, using selectStructure to choose a shape and abort
 * to end it. Every placement goes through placeAt, which needs a block from heldPlaceBlock.
 */
package com.dravinor;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.MelonBlock;
import net.minecraft.world.level.block.PumpkinBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class PlaceManager {

    private PlaceManager() {
    }

    private static final Logger LOGGER = LogManager.getLogger("embodied_intelligence");

    /**
     * Ticks to wait between build placements. tickBuild sets it after each success, and tick
     * counts it down at the start of every call.
     */
    private static final int PLACE_COOLDOWN = 10;
    /**
     * Squared distance between the mob's block and the anchor (25, so 5 blocks) beyond which the
     * session is abandoned.
     */
    private static final double TOO_FAR_SQR = 25.0;
    /**
     * When the next cell is out of reach, a mob farther than 2 blocks (squared 4) from the anchor
     * walks back to it; a mob closer than that aborts instead.
     */
    private static final double DRIFT_BACK_SQR = 4.0;
    /**
     * Caps the entry loop. The largest structure has 8 entries, so this cap does not bind for the
     * arrays shown.
     */
    private static final int MAX_ITER = 50;
    /**
     * Number of completed structures in a row that placed nothing before the session gives up.
     */
    private static final int EMPTY_PACKS_GIVE_UP = 6;
    /**
     * Limit on tickBuild calls per session. buildIdle is reset to 0 only when tick starts a
     * session.
     */
    private static final int SESSION_MAX_TICKS = 200;

    /**
     * Maps each mob to the game time at which it may pick blocks up again. Weak keys let an entry
     * vanish once its mob is no longer referenced.
     */
    private static final Map<Mob, Long> PICKUP_READY =
            new WeakHashMap<>();

    /**
     * Squared reach taken from m_20205_: double the value, then square it. For example, 0.6 gives
     * 1.2 squared, which is 1.44.
     */
    private static double attackDistSq(Mob mob) {
        double w = mob.m_20205_() * 2.0;
        return w * w;
    }

    private static double placeDistSq(Mob mob) {
        return attackDistSq(mob);
    }

    /**
     * Walls are built only beyond twice the squared reach. With 1.44 that is 2.88, about 1.7
     * blocks.
     */
    private static double wallMinSq(Mob mob) {
        return attackDistSq(mob) * 2.0;
    }

    /**
     * Nine times the squared reach is three times the linear reach; with 1.44 this gives 12.96,
     * about 3.6 blocks.
     */
    private static double wallMaxSq(Mob mob) {
        return attackDistSq(mob) * 9.0;
    }

    // Each entry: {steps forward, height offset, 1 = needs a solid block / 0 = must be clear}.
    // The *_END arrays give the anchor shift {forward, up} once a structure is done.
    private static final int[][] FORWARD = {
        {0, -1, 1}, {0, 1, 0}, {0, 0, 0},
        {1, 1, 0},  {1, 0, 0}, {1, -1, 1},
    };
    /**
     * FORWARD keeps two cells clear at the anchor and one step ahead, with floor under both, then
     * moves the anchor one cell forward. Used on level ground, it bridges gaps.
     */
    private static final int[] FORWARD_END = {1, 0};

    private static final int[][] FORWARD_UP = {
        {0, -1, 1}, {0, 1, 0}, {0, 0, 0}, {0, 2, 0},
        {1, 2, 0},  {1, 1, 0}, {1, -1, 1}, {1, 0, 1},
    };
    /**
     * FORWARD_UP clears three cells at the anchor and the upper two ahead, then needs two solid
     * cells ahead. This makes a stair step, so the anchor moves one forward and one up.
     */
    private static final int[] FORWARD_UP_END = {1, 1};

    private static final int[][] UP = {
        {0, -1, 1}, {0, 1, 0}, {0, 2, 0}, {0, 0, 1},
    };
    /**
     * UP needs floor below and two clear cells above, then a solid block in the anchor cell
     * itself, a one-block pillar. The mob usually stands there, which triggers the jump-and-retry
     * branch.
     */
    private static final int[] UP_END = {0, 1};

    static void tick(Mob mob, DigState st, Level level) {
        // Counted down before anything else, so a cooldown set during the previous call has
        // already dropped by one here.
        if (st.placeCooldown > 0) st.placeCooldown--;

        // Runs before the throw check, so a block picked up on this call can be thrown on the same
        // call. pickupBlocks throttles itself to every fourth tick.
        pickupBlocks(mob, level);

        if (st.wallCooldown > 0) st.wallCooldown--;

        if (st.throwCooldown > 0) st.throwCooldown--;

        if (DraviNor.THROW_BLOCKS.get()) {
            LivingEntity tt = mob.m_5448_();
            boolean holding = isThrowableBlock(mob.m_21206_())
                    || isThrowableBlock(mob.m_21205_());
            Vec3 aimPos = null;
            Vec3 aimVel = Vec3.f_82478_;
            boolean blind = false;

            if (tt != null && tt.m_6084_()) {

                // Live target: the remembered position is refreshed only when f_19797_ is a
                // multiple of 5. Resetting tgtAge restarts the memory window.
                if (mob.f_19797_ % 5 == 0) {
                    st.tgtX = tt.m_20185_();
                    st.tgtY = tt.m_20227_(0.8);
                    st.tgtZ = tt.m_20189_();
                }
                st.tgtAge = 0;
                if (holding && mob.m_21574_().m_148306_(tt)) {
                    double tdsq = mob.m_20280_(tt);
                    // Minimum squared throw distance is the squared reach plus 4. With 1.44 that
                    // is 5.44, about 2.3 blocks, so targets within melee range are not thrown at.
                    // The maximum range grows linearly with attack damage.
                    double trsq = mob.m_20205_() * 2.0f * mob.m_20205_() * 2.0f + 4.0;
                    double atk = attackDamageAttr(mob);
                    double maxR = DraviNor.CFG_THROW_BASE_RANGE
                            + atk * DraviNor.CFG_THROW_RANGE_PER_ATTACK;
                    if (tdsq > trsq && tdsq <= maxR * maxR) {
                        aimPos = new Vec3(tt.m_20185_(), tt.m_20227_(0.8), tt.m_20189_());
                        aimVel = tt.m_20184_();
                    }
                }
            } else if (st.tgtAge < DraviNor.THROW_MEMORY_TICKS.get()) {
                st.tgtAge++;
                if (st.tgtAge >= 5 && holding && st.throwCooldown <= 0) {

                    double dx = st.tgtX - mob.m_20185_(), dz = st.tgtZ - mob.m_20189_();
                    double distSq = dx * dx + dz * dz;
                    double atk = attackDamageAttr(mob);
                    double maxR = DraviNor.CFG_THROW_BASE_RANGE
                            + atk * DraviNor.CFG_THROW_RANGE_PER_ATTACK;
                    if (distSq > 2.0 * 2.0 && distSq <= maxR * maxR) {
                        aimPos = new Vec3(st.tgtX, st.tgtY, st.tgtZ);
                        // A blind throw keeps aimVel at zero, so throwAt aims at the remembered
                        // point with no lead.
                        blind = true;
                    }
                }
            }
            // The live branch does not check throwCooldown, so it is checked here. The cooldown is
            // set even if throwAt finds no trajectory and returns without throwing.
            if (aimPos != null && st.throwCooldown <= 0) {
                throwAt(mob, aimPos, aimVel, blind);
                st.throwCooldown = DraviNor.CFG_THROW_COOLDOWN_TICKS;
            }
        }

        // The wall needs m_21233_ above zero, which guards the division; the m_21223_ to m_21233_
        // ratio must be at or below the configured threshold, and no wall may have been placed in
        // the last 100 ticks.
        if (DraviNor.PLACE_WALL_ON_LOW_HP.get()
                && st.wallCooldown == 0
                && mob.m_21233_() > 0
                && mob.m_21223_() / mob.m_21233_() <= DraviNor.PLACE_LOW_HP_RATIO.get()) {
            double[] threat = goalOf(mob, st);
            if (threat != null) {
                double tdx = threat[0] - mob.m_20185_();
                double tdz = threat[2] - mob.m_20189_();
                double tdsq = tdx * tdx + tdz * tdz;
                double tdy = threat[1] - mob.m_20186_();
                boolean placed = false;
                double wMinSq = wallMinSq(mob);
                double wMaxSq = wallMaxSq(mob);

                // A threat more than 2 blocks above the mob and within wall range gets a 3-high
                // column in the adjacent cell along the dominant axis. Otherwise, a threat at a
                // horizontal distance between wMinSq and wMaxSq gets a 2-high wall.
                if (tdy > 2.0 && mob.m_20275_(threat[0], threat[1], threat[2]) <= wMaxSq) {
                    Direction dir = maxAxisDir(tdx, tdz);
                    BlockPos ahead = mob.m_20183_().m_121945_(dir);
                    double pdx = threat[0] - (ahead.m_123341_() + 0.5);
                    double pdz = threat[2] - (ahead.m_123343_() + 0.5);
                    // Skips the wall when the threat stands within 1 block horizontally of the
                    // cell centre. For example, an offset of 0.5 on both axes gives 0.5, under
                    // 1.0, so nothing is placed on the threat.
                    if (pdx * pdx + pdz * pdz >= 1.0) {
                        if (isEmptyForPlace(level.m_8055_(ahead))
                                && placeAt(mob, st, level, ahead)) placed = true;
                        BlockPos head = ahead.m_7494_();
                        if (isEmptyForPlace(level.m_8055_(head))
                                && placeAt(mob, st, level, head)) placed = true;
                        BlockPos top = ahead.m_6630_(2);
                        if (isEmptyForPlace(level.m_8055_(top))
                                && placeAt(mob, st, level, top)) placed = true;
                    }
                } else if (tdsq >= wMinSq && tdsq <= wMaxSq) {
                    Direction dir = maxAxisDir(tdx, tdz);
                    BlockPos ahead = mob.m_20183_().m_121945_(dir);
                    double pdx = threat[0] - (ahead.m_123341_() + 0.5);
                    double pdz = threat[2] - (ahead.m_123343_() + 0.5);
                    if (pdx * pdx + pdz * pdz >= 1.0) {
                        if (isEmptyForPlace(level.m_8055_(ahead))
                                && placeAt(mob, st, level, ahead)) placed = true;
                        BlockPos above = ahead.m_7494_();
                        if (isEmptyForPlace(level.m_8055_(above))
                                && placeAt(mob, st, level, above)) placed = true;
                    }
                }

                // Any single successful cell counts. The build session is aborted so it does not
                // resume from an anchor the new wall may now block.
                if (placed) {
                    st.wallCooldown = 100;
                    abort(st);
                }
            }
        }

        // Only a periodic arm swing: while the wall cooldown runs and health stays low, the mob
        // swings every 30 ticks.
        if (st.wallCooldown > 0
                && DraviNor.PLACE_WALL_ON_LOW_HP.get()
                && mob.m_21233_() > 0
                && mob.m_21223_() / mob.m_21233_() <= DraviNor.PLACE_LOW_HP_RATIO.get()) {
            if (++st.wallAnimTicks >= 30) {
                st.wallAnimTicks = 0;
                mob.m_6674_(InteractionHand.MAIN_HAND);
            }
        }

        // This switch only gates building; throwing and walls above have their own switches.
        if (!DraviNor.PLACE_BLOCKS.get()) return;
        double[] goal = goalOf(mob, st);

        // An active session continues before the cooldown and stuck checks, because tickBuild
        // enforces the placement cooldown itself.
        if (st.buildAnchor != null) {
            tickBuild(mob, st, level, goal);
            return;
        }

        if (goal == null || st.placeCooldown > 0) return;

        // stallLatch and stuckTicks are only read here. Either a latched stall or 20 stuck ticks
        // starts a session.
        boolean stuck = st.stallLatch > 0 || st.stuckTicks >= 20;
        if (!stuck) return;

        double ddx = goal[0] - mob.m_20185_(), ddz = goal[2] - mob.m_20189_();
        // No session is started when the goal is within about 1.41 blocks horizontally (squared
        // 2).
        if (ddx * ddx + ddz * ddz < 2.0) return;
        st.buildAnchor = mob.m_20183_();
        // buildStruct of -1 makes the first tickBuild call choose a structure for this anchor.
        st.buildStruct = -1;
        st.buildIdx = 0;
        st.buildEmptyPacks = 0;
        st.buildModified = false;
        st.buildIdle = 0;
    }

    private static void tickBuild(Mob mob, DigState st, Level level, double[] goal) {
        if (++st.buildIdle > SESSION_MAX_TICKS) { abort(st); return; }

        if (goal == null) { abort(st); return; }
        // Ends the session once the goal is within the squared reach plus 1, since the mob no
        // longer needs to build.
        double reach = mob.m_20205_() * 2.0f * mob.m_20205_() * 2.0f + 1.0;
        if (mob.m_20275_(goal[0], goal[1], goal[2]) <= reach) { abort(st); return; }

        BlockPos anchor = st.buildAnchor;
        // Squared distance from the mob's block to the anchor. It is used both for the 5-block
        // abort and for the walk-back decision below.
        double drift = mob.m_20183_().m_123331_(anchor);
        if (drift > TOO_FAR_SQR) { abort(st); return; }

        if (st.buildStruct < 0) {
            selectStructure(st, goal);
            if (st.buildStruct < 0) { abort(st); return; }
        }

        int[][] struct; int[] end;
        if (st.buildStruct == 0)      { struct  = FORWARD;    end = FORWARD_END; }
        else if (st.buildStruct == 1) { struct  = FORWARD_UP; end = FORWARD_UP_END; }
        else                          { struct  = UP;         end = UP_END; }

        // selectStructure stored the Direction ordinal minus 2, so adding 2 restores it. For
        // example, EAST, ordinal 5, is stored as 3 and rebuilt from 5; the mask keeps the stored
        // value within 0 to 3.
        Direction dir = Direction.m_122376_((st.buildDir & 3) + 2);

        // Resumes at buildIdx. Earlier entries are still re-checked implicitly, because every call
        // re-runs the remaining entries in order.
        for (int i = st.buildIdx; i < struct.length && i < MAX_ITER; i++) {
            int[] pack = struct[i];
            BlockPos pos = anchor.m_5484_(dir, pack[0]).m_6630_(pack[1]);

            // Aborts when m_151570_ reports the cell, so nothing is attempted at that position.
            if (level.m_151570_(pos)) { abort(st); return; }

            BlockState s = level.m_8055_(pos);
            if (pack[2] == 1) {

                if (isFullSolid(s, level, pos)) continue;
                // A cell that must be solid but holds something neither fully solid nor empty
                // (fluid counts as empty) cannot be built, so the session ends.
                if (!isEmptyForPlace(s)) { abort(st); return; }

                // The mob occupies the cell: jump first and retry this entry later.
                if (pos.equals(mob.m_20183_()) || pos.equals(mob.m_20183_().m_7494_())) {
                    mob.m_21569_().m_24901_();
                    st.buildIdx = i;
                    st.buildModified = true;
                    return;
                }

                double dsq = mob.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
                // A cell out of placing reach means the mob has moved. It walks back when more
                // than 2 blocks from the anchor; otherwise the structure is unreachable and is
                // dropped.
                if (dsq > placeDistSq(mob)) {
                    if (drift > DRIFT_BACK_SQR) navTo(mob, anchor);
                    else abort(st);
                    return;
                }

                // Returns without moving buildIdx, so the same entry is retried once the cooldown
                // runs out.
                if (st.placeCooldown > 0) return;
                // At most one block is placed per call. A failed placement, for example when no
                // throwable block is held, ends the session.
                if (placeAt(mob, st, level, pos)) {
                    st.buildIdx = i + 1;
                    st.buildModified = true;
                    st.placeCooldown = PLACE_COOLDOWN;
                } else {
                    abort(st);
                }
                return;
            } else {
                // Cells that must stay clear are never dug out; a blocked one aborts the session.
                if (!isEmptyForPlace(s)) { abort(st); return; }
            }
        }

        // Reached only when every entry already holds. A structure that needed no work counts
        // toward the give-up limit. For example, six FORWARD steps over flat open ground each add
        // one and abort on the sixth.
        if (st.buildModified) st.buildEmptyPacks = 0;
        else if (++st.buildEmptyPacks >= EMPTY_PACKS_GIVE_UP) { abort(st); return; }

        // Shifts the anchor by the structure's end offset and clears buildStruct, so the next call
        // picks a new shape from the new anchor.
        st.buildAnchor = anchor.m_5484_(dir, end[0]).m_6630_(end[1]);
        st.buildStruct = -1;
        st.buildIdx = 0;
        st.buildModified = false;
    }

    private static void selectStructure(DigState st, double[] goal) {
        BlockPos anchor = st.buildAnchor;
        double ddx = goal[0] - (anchor.m_123341_() + 0.5);
        double ddz = goal[2] - (anchor.m_123343_() + 0.5);
        double dy = goal[1] - anchor.m_123342_();
        // Within about 1.41 blocks horizontally of the goal, no structure is chosen and tickBuild
        // aborts.
        if (ddx * ddx + ddz * ddz < 2.0) { st.buildStruct = -1; return; }
        Direction dir = maxAxisDir(ddx, ddz);
        st.buildDir = dir.ordinal() - 2;
        // Goals at least one block above the anchor's Y get a pillar when both horizontal offsets
        // are at most 2, otherwise a stair. For example, 1.5 east and 3 up gives UP; 5 east and 2
        // up gives FORWARD_UP.
        if (dy >= 1.0) {
            double hMax = Math.max(Math.abs(ddx), Math.abs(ddz));
            st.buildStruct = hMax <= 2.0 ? 2 : 1;
        } else {
            st.buildStruct = 0;
        }
        st.buildIdx = 0;
        st.buildModified = false;
    }

    /**
     * Leaves buildModified, buildEmptyPacks and buildIdle as they are; tick resets them when it
     * starts the next session.
     */
    private static void abort(DigState st) {
        st.buildAnchor = null;
        st.buildStruct = -1;
        st.buildIdx = 0;
    }

    /**
     * Prefers the live target's position, then the remembered lastX/lastY/lastZ, and returns null
     * when there is neither. Callers treat null as no goal.
     */
    private static double[] goalOf(Mob mob, DigState st) {
        LivingEntity t = mob.m_5448_();
        if (t != null && t.m_6084_()) return new double[]{t.m_20185_(), t.m_20186_(), t.m_20189_()};
        if (st.hasMemory) return new double[]{st.lastX, st.lastY, st.lastZ};
        return null;
    }

    /**
     * Ties go to the X axis, and zero offsets give EAST. For example, (-3, 2) gives WEST, and (1,
     * -4) gives NORTH.
     */
    private static Direction maxAxisDir(double ddx, double ddz) {
        if (Math.abs(ddx) >= Math.abs(ddz))
            return ddx >= 0.0 ? Direction.EAST : Direction.WEST;
        return ddz >= 0.0 ? Direction.SOUTH : Direction.NORTH;
    }

    private static boolean isFullSolid(BlockState s, Level level, BlockPos p) {
        return Block.m_49916_(s.m_60812_(level, p));
    }

    private static boolean isEmptyForPlace(BlockState s) {
        // True for m_60795_ states or any state carrying fluid, so water or lava cells count as
        // free here.
        return s.m_60795_() || !s.m_60819_().m_76178_();
    }

    private static void navTo(Mob mob, BlockPos p) {
        // Paths to the centre of the block's X/Z at speed factor 1.0.
        mob.m_21573_().m_26519_(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5, 1.0);
    }

    private static boolean placeAt(Mob mob, DigState st, Level level, BlockPos p) {
        BlockState ns = heldPlaceBlock(mob);
        if (ns == null) return false;
        BlockState cur = level.m_8055_(p);
        // Stricter than isEmptyForPlace: the cell must have an empty shape and no fluid. A fluid
        // cell accepted by the callers' checks is refused here, and placeAt returns false.
        if (!cur.m_60812_(level, p).m_83281_()
                || !cur.m_60819_().m_76178_()) return false;

        // The entity overlap check and the Forge event run only when f_46443_ is false.
        if (!level.f_46443_) {
            AABB cell = new AABB(p);

            // Never place a block inside another living entity.
            if (!level.m_6443_(LivingEntity.class, cell,
                    e -> e != mob && e.m_6084_() && !e.m_5833_()).isEmpty()) return false;
        }

        if (!level.f_46443_) {
            BlockSnapshot snapshot = BlockSnapshot.create(level.m_46472_(), level, p);
            // onBlockPlace returns true when a listener cancels the placement, and that is
            // reported as a failure.
            if (ForgeEventFactory.onBlockPlace(
                    mob, snapshot, Direction.UP)) return false;
        }
        if (!level.m_7731_(p, ns, 3)) return false;
        SoundType stype = ns.getSoundType(level, p, mob);
        level.m_6263_(null, p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5,
                stype.m_56777_(), SoundSource.NEUTRAL,
                0.5f, 1.0f);
        mob.m_6674_(InteractionHand.MAIN_HAND);
        return true;
    }

    /**
     * The offhand is tried first, so with blocks in both hands the offhand block is placed. Only
     * stacks that pass isThrowableBlock qualify.
     */
    private static BlockState heldPlaceBlock(Mob mob) {
        ItemStack off = mob.m_21206_();
        if (isThrowableBlock(off)) {
            return ((BlockItem) off.m_41720_()).m_40614_().m_49966_();
        }
        ItemStack main = mob.m_21205_();
        if (isThrowableBlock(main)) {
            return ((BlockItem) main.m_41720_()).m_40614_().m_49966_();
        }
        return null;
    }

    private static boolean isBlockItem(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() instanceof BlockItem;
    }

    /**
     * Rejects empty and non-block stacks, m_41472_ items, anything tagged forge:crops or
     * forge:seeds, and crop, pumpkin and melon blocks. The rest pass only if the block's
     * default-state hardness, read at the origin of an empty getter, reaches the configured
     * minimum.
     */
    public static boolean isThrowableBlock(ItemStack stack) {
        if (!isBlockItem(stack)) return false;

        if (stack.m_41720_().m_41472_()) return false;

        if (stack.m_204117_(ItemTags.create(new ResourceLocation("forge", "crops")))
                || stack.m_204117_(ItemTags.create(new ResourceLocation("forge", "seeds")))) {
            return false;
        }

        Block block =
                ((BlockItem) stack.m_41720_()).m_40614_();
        if (block instanceof CropBlock
                || block instanceof PumpkinBlock
                || block instanceof MelonBlock) {
            return false;
        }

        float hardness = block.m_49966_()
                .m_60800_(EmptyBlockGetter.INSTANCE,
                        BlockPos.f_121853_);
        return hardness >= DraviNor.PICKUP_MIN_HARDNESS.get().floatValue();
    }

    static void pickupBlocks(Mob mob, Level level) {
        // Runs on every fourth tick only. The debug check below still fires every 80 ticks,
        // because 80 is a multiple of 4.
        if (mob.f_19797_ % 4 != 0) return;

        if (DraviNor.CFG_DEBUG_DIGGING && mob.f_19797_ % 80 == 0
                && mob.m_21206_().m_41619_() && mob.m_21205_().m_41619_()) {
            Long ready = PICKUP_READY.get(mob);
            long now = mob.f_19853_.m_46467_();
            LOGGER.info("[具身智能] HANDS-EMPTY {} (重拾 {})",
                    mob.m_7755_().getString(),
                    ready == null ? "未武装"
                        : (now < ready ? "等 " + (ready - now) + "t" : "已就绪"));
        }

        boolean offEmpty = mob.m_21206_().m_41619_();
        boolean mainEmpty = mob.m_21205_().m_41619_();
        // With both hands full the ready time is cleared, so the next time a hand empties, the
        // full delay starts again.
        if (!offEmpty && !mainEmpty) {
            PICKUP_READY.remove(mob);
            return;
        }

        // After a hand becomes empty, wait a short delay before picking up again.
        long now = mob.f_19853_.m_46467_();
        Long ready = PICKUP_READY.get(mob);
        // First call with an empty hand: arm the 25-tick delay and return, leaving the next call
        // to scan.
        if (ready == null) {
            PICKUP_READY.put(mob, now + 25);
            if (DraviNor.CFG_DEBUG_DIGGING) {
                LOGGER.info("[具身智能] PICKUP-ARM {} 空手, 25t 后可再捡 (等包脱手/掉落)",
                        mob.m_7755_().getString());
            }
            return;
        }
        // The ready time stays stored after a pickup. A hand still empty can therefore be filled
        // on a later call, four ticks on, without a new delay.
        if (now < ready) return;

        // Collects live item entities holding throwable blocks within 1.5 blocks around the mob's
        // bounding box.
        List<ItemEntity> drops = level.m_6443_(
                ItemEntity.class,
                mob.m_20191_().m_82400_(1.5),
                e -> e.m_6084_() && isThrowableBlock(e.m_32055_()));
        if (DraviNor.CFG_DEBUG_DIGGING && drops.isEmpty()) {
            LOGGER.info("[具身智能] PICKUP-SCAN {} 重拾扫描: 1.5 格内无方块掉落物",
                    mob.m_7755_().getString());
        }
        // Fills at most one hand per call, main hand first. The hand gets a copy of the whole
        // stack and the entity is removed.
        for (ItemEntity ie : drops) {
            if (mob.m_21205_().m_41619_()) {
                mob.m_8061_(EquipmentSlot.MAINHAND, ie.m_32055_().m_41777_());
                ie.m_146870_();
                pickupFeedback(mob, level, "mainhand", ie.m_32055_());
                break;
            }
            if (mob.m_21206_().m_41619_()) {
                mob.m_8061_(EquipmentSlot.OFFHAND, ie.m_32055_().m_41777_());
                ie.m_146870_();
                pickupFeedback(mob, level, "offhand", ie.m_32055_());
                break;
            }
        }
    }

    private static void pickupFeedback(Mob mob, Level level, String hand,
                                       ItemStack stack) {
        PickupSoundUtil.playPop(mob);
        if (DraviNor.CFG_DEBUG_DIGGING) {
            LOGGER.info("[具身智能] PICKUP {} into {} ({}), stock-hands now: off={} main={}",
                    stack.m_41720_(), hand, mob.m_7755_().getString(),
                    mob.m_21206_().m_41720_(), mob.m_21205_().m_41720_());
        }
    }

    public static double attackDamageAttr(Mob mob) {
        AttributeInstance atk =
                mob.m_21051_(Attributes.f_22281_);
        // Falls back to 2.0 when the mob has no attack damage attribute.
        return atk == null ? 2.0 : atk.m_22135_();
    }

    public static void throwAt(Mob mob, Vec3 aim,
                               Vec3 targetVel, boolean blind) {

        // Lead the target by its velocity over the estimated flight time.
        double dx0 = aim.f_82479_ - mob.m_20185_(), dz0 = aim.f_82481_ - mob.m_20189_();
        // Flight time is horizontal distance divided by 1.5, capped at 33 ticks. For example, 12
        // blocks gives 8 ticks, so the aim moves by eight ticks of target velocity.
        double flightT = Math.min(Math.sqrt(dx0 * dx0 + dz0 * dz0) / 1.5, 33.0);
        Vec3 predicted = new Vec3(
                aim.f_82479_ + targetVel.f_82479_ * flightT,
                aim.f_82480_ + targetVel.f_82480_ * flightT,
                aim.f_82481_ + targetVel.f_82481_ * flightT);

        Vec3 eye = mob.m_146892_();
        Vec3 flat = new Vec3(
                predicted.f_82479_ - eye.f_82479_, 0, predicted.f_82481_ - eye.f_82481_);
        double hd = Math.sqrt(flat.f_82479_ * flat.f_82479_ + flat.f_82481_ * flat.f_82481_);
        // The floor of 0.5 avoids dividing by zero when the predicted point lies directly above or
        // below the eye.
        if (hd < 0.5) hd = 0.5;
        Vec3 dirH = new Vec3(
                flat.f_82479_ / hd, 0, flat.f_82481_ / hd);

        // Brute-force search over launch speeds, simulating drag and gravity each tick.
        Vec3 bestVel = null;
        double bestDist = Double.MAX_VALUE;
        // Tries 9 horizontal speeds and about 75 vertical speeds. Each pair is simulated for up to
        // 40 ticks, moving first, then applying 0.99 drag and 0.03 gravity, and the launch whose
        // path comes closest to the predicted point is kept.
        for (double hspd = 1.0; hspd <= 3.0; hspd += 0.25) {
            for (double vy = -0.2; vy <= 3.5; vy += 0.05) {
                Vec3 v =
                        new Vec3(dirH.f_82479_ * hspd, vy, dirH.f_82481_ * hspd);

                Vec3 pos = eye;
                Vec3 vv = v;
                double closest = Double.MAX_VALUE;
                for (int t = 0; t < 40; t++) {
                    pos = pos.m_82549_(vv);
                    vv = new Vec3(
                            vv.f_82479_ * 0.99, vv.f_82480_ * 0.99 - 0.03, vv.f_82481_ * 0.99);
                    double d = pos.m_82554_(predicted);
                    if (d < closest) closest = d;
                    // A pass within 0.4 blocks is close enough, so the remaining ticks of this
                    // candidate are skipped.
                    if (closest < 0.4) break;
                }
                if (closest < bestDist) { bestDist = closest; bestVel = v; }
            }
        }

        // No throw if the best path never came within 1.2 blocks; nothing is spawned and no swing
        // happens.
        if (bestVel == null || bestDist > 1.2) return;

        ItemStack offStack = mob.m_21206_(), mainStack = mob.m_21205_();
        boolean offIsBlock = isThrowableBlock(offStack);
        boolean mainIsBlock = isThrowableBlock(mainStack);
        // The offhand block is thrown when throwable, otherwise the main-hand stack. tick only
        // calls this while one of the two is throwable.
        ItemStack first = offIsBlock ? offStack : mainStack;

        ThrowingBlockEntity proj1 = new ThrowingBlockEntity(
                mob.f_19853_, mob, new ItemStack(first.m_41720_(), 1));
        proj1.m_6034_(eye.f_82479_, eye.f_82480_ - 0.1, eye.f_82481_);
        proj1.m_20256_(bestVel);
        mob.f_19853_.m_7967_(proj1);

        // With throwable blocks in both hands, a second one-item projectile from the main hand is
        // launched at the same velocity, 0.25 to the side.
        if (offIsBlock && mainIsBlock) {
            ThrowingBlockEntity proj2 = new ThrowingBlockEntity(
                    mob.f_19853_, mob, new ItemStack(mainStack.m_41720_(), 1));
            proj2.m_6034_(eye.f_82479_ + 0.25, eye.f_82480_ - 0.1, eye.f_82481_);
            proj2.m_20256_(bestVel);
            mob.f_19853_.m_7967_(proj2);
        }
        mob.m_6674_(InteractionHand.MAIN_HAND);
        if (DraviNor.CFG_DEBUG_DIGGING) JockeyManager.jockeyDebug("THROW", mob);
    }
}

// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * A flat world (bedrock at y = -64, stone up to 63, air above, unless set) with its entities.
 * Sounds, particles, level events and crack progress are printed as console lines.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ =
            ResourceKey.create(new ResourceLocation("dimension"), new ResourceLocation("overworld"));

    public final boolean f_46443_;
    public final RandomSource f_46441_;
    private final long seed;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final GameRules gameRules = new GameRules();
    protected long gameTime;

    protected Level(boolean clientSide, long seed) {
        this.f_46443_ = clientSide;
        this.seed = seed;
        this.f_46441_ = new RandomSource(seed);
    }

    public long seedFor(int id) { return seed * 31 + id; }

    /** Where the level's lines go: the server console, or the client's. */
    public abstract void print(String line);

    public boolean m_5776_() { return f_46443_; }
    public long m_46467_() { return gameTime; }
    public GameRules m_46469_() { return gameRules; }
    public ResourceKey<Level> m_46472_() { return f_46428_; }
    public int m_141937_() { return -64; }
    public int m_151558_() { return 320; }
    public boolean m_151570_(BlockPos p) { return p.m_123342_() < m_141937_() || p.m_123342_() >= m_151558_(); }

    // ---- blocks ----
    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(pos);
        if (s != null) return s;
        int y = pos.m_123342_();
        if (y == -64) return Blocks.BEDROCK.m_49966_();
        if (y > -64 && y <= 63) return Blocks.STONE.m_49966_();
        return Blocks.AIR.m_49966_();
    }

    /**
     * Flags are ignored and no neighbours are updated. It also returns true when the state is
     * unchanged, where vanilla returns false.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151570_(pos)) return false;
        blocks.put(pos.m_7949_(), state);
        return true;
    }

    public boolean m_46961_(BlockPos pos, boolean drop) { return m_46953_(pos, drop, null); }

    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = m_8055_(pos);
        // A block holding a fluid is refused here, while vanilla breaks it and puts the fluid's
        // own block in its place instead of air.
        if (state.m_60795_() || !state.m_60819_().m_76178_()) return false;
        // Vanilla skips this event for fire blocks.
        m_46796_(2001, pos, net.minecraft.world.level.block.Block.m_49956_(state));
        if (drop && !state.m_60834_()) {
            // One item of the block's own kind drops, where vanilla rolls the block's loot table.
            ItemStack stack = new ItemStack(net.minecraft.world.item.Item.byBlock(state.m_60734_()));
            if (!stack.m_41619_()) {
                ItemEntity item = new ItemEntity(this, pos.m_123341_() + 0.5, pos.m_123342_() + 0.25, pos.m_123343_() + 0.5, stack);
                item.setDefaultPickUpDelay();
                m_7967_(item);
            }
        }
        return m_7731_(pos, Blocks.AIR.m_49966_(), 3);
    }

    public void m_46796_(int type, BlockPos pos, int data) {
        String what = type == 2001 ? "break " + net.minecraft.world.level.block.Block.m_49803_(data) : "event " + type;
        print("[level-event] " + what + " at " + pos.m_123344_());
    }

    public void m_6801_(int id, BlockPos pos, int progress) {
        print("[crack] " + pos.m_123344_() + " stage " + progress + " (breaker " + id + ")");
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        print(String.format(java.util.Locale.ROOT, "[sound] %s %s at (%.1f, %.1f, %.1f) volume %.2f pitch %.2f",
                sound, source.name().toLowerCase(java.util.Locale.ROOT), x, y, z, volume, pitch));
    }

    // ---- entities ----
    public boolean m_7967_(Entity e) {
        // An entity already in the list is added again, while vanilla refuses one whose UUID is
        // already present.
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this))) return false;
        entities.add(e);
        return true;
    }

    public List<Entity> allEntities() { return entities; }

    public Entity m_6815_(int id) {
        for (Entity e : entities) if (e.m_19879_() == id) return e;
        return null;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.m_213877_() && type.isInstance(e) && e.m_20191_().m_82381_(area) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public abstract List<? extends Player> m_6907_();

    public Player m_5788_(double x, double y, double z, double maxDist, Predicate<Entity> filter) {
        return m_6907_().stream()
                .filter(p -> filter == null || filter.test(p))
                .filter(p -> maxDist < 0 || p.m_20275_(x, y, z) < maxDist * maxDist)
                .min(Comparator.comparingDouble(p -> p.m_20275_(x, y, z))).orElse(null);
    }

    public void m_7605_(Entity e, byte event) { }

    public void onHurt(LivingEntity e, DamageSource source, float amount) { }
    public void onDeath(LivingEntity e, DamageSource source) { }

    /** clip: the first block whose collision box the segment enters. */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.from, to = ctx.to;
        Vec3 d = to.m_82546_(from);
        double len = d.m_82553_();
        // Points are sampled eight per block of length, so a cell the segment only grazes between
        // samples can be missed. Vanilla steps through every cell crossed.
        int steps = Math.max(1, (int) Math.ceil(len * 8));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.m_82549_(d.m_82490_((double) i / steps));
            BlockPos bp = new BlockPos(p.f_82479_, p.f_82480_, p.f_82481_);
            if (bp.equals(last)) continue;
            last = bp;
            BlockState s = m_8055_(bp);
            // The collision shape is used whatever ctx.block says, and fluids are never hit.
            VoxelShape shape = s.m_60812_(this, bp);
            if (shape.m_83281_()) continue;
            AABB box = shape.m_83215_().m_82386_(bp.m_123341_(), bp.m_123342_(), bp.m_123343_());
            var hit = box.m_82371_(from, to);
            if (hit.isPresent()) return new BlockHitResult(hit.get(), bp, false);
        }
        return new BlockHitResult(to, new BlockPos(to.f_82479_, to.f_82480_, to.f_82481_), true);
    }

}

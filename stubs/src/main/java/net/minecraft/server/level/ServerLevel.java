// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final Consumer<String> out;

    public ServerLevel(long seed, Consumer<String> out) {
        super(false, seed);
        this.out = out;
    }

    @Override public void print(String line) { out.accept(line); }

    @Override public List<ServerPlayer> m_6907_() { return players; }

    public ServerChunkCache m_7726_() { return chunkSource; }

    @Override
    public boolean m_7967_(Entity e) {
        boolean added = super.m_7967_(e);
        if (added && e instanceof ServerPlayer p) players.add(p);
        return added;
    }

    /**
     * Only prints and returns count, while Minecraft sends the particles to each nearby player and
     * returns how many players got them.
     */
    public int m_8767_(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        print(String.format(Locale.ROOT, "[particle] %s x%d at (%.1f, %.1f, %.1f)", type, count, x, y, z));
        return count;
    }

    @Override
    public void m_7605_(Entity e, byte event) {
        print("[entity-event] " + e.m_19879_() + " " + event);
        var packet = new net.minecraft.network.protocol.game.ClientboundEntityEventPacket(e, event);
        // Sends to every player in the level, not only to those tracking the entity as in
        // Minecraft.
        for (ServerPlayer p : players) p.f_8906_.m_6198_().deliver(packet);
    }

    @Override
    public void onHurt(LivingEntity e, DamageSource source, float amount) {
        print(String.format(Locale.ROOT, "[hurt] %s (%d) by %s for %.1f, health %.1f", e.m_7755_().getString(), e.m_19879_(),
                source, amount, e.m_21223_()));
    }

    @Override
    public void onDeath(LivingEntity e, DamageSource source) {
        print("[death] " + e.m_7755_().getString() + " (" + e.m_19879_() + ") " + source);
    }

    /** One server tick: every entity that rides nothing ticks, then its passengers ride along. */
    public void tick() {
        gameTime++;
        for (Entity e : new ArrayList<>(entities)) {
            if (e.m_213877_() || e.m_20159_()) continue;
            tickEntity(e);
        }
        entities.removeIf(Entity::m_213877_);
        players.removeIf(Entity::m_213877_);
    }

    private void tickEntity(Entity e) {
        e.setOldPosAndRot();
        e.f_19797_++;
        e.m_8119_();
        // Ticks direct passengers only, while Minecraft also ticks their passengers in turn.
        for (Entity p : new ArrayList<>(e.m_20197_())) {
            if (p.m_213877_() || p.m_20202_() != e) continue;
            p.setOldPosAndRot();
            p.f_19797_++;
            p.m_6083_();
        }
    }
}

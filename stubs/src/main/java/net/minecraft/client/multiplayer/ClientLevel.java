// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The client's copy of the level: the entities the server sends it, under the server's ids. */
public class ClientLevel extends Level {
    private final List<Player> players = new ArrayList<>();
    private final Consumer<String> out;

    public ClientLevel(long seed, Consumer<String> out) {
        super(true, seed);
        this.out = out;
    }

    @Override public void print(String line) { out.accept(line); }

    @Override public List<Player> m_6907_() { return players; }

    /** Stand-in internal: adds an entity the server sent (its id already set), as addEntity does. */
    public void addEntity(Entity e) {
        if (m_7967_(e) && e instanceof Player p) players.add(p);
    }

    /** Stand-in internal: removes an entity the server no longer has. */
    public void removeEntity(Entity e) {
        e.m_146870_();
        entities.remove(e);
        players.remove(e);
    }

    /** addParticle */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        print(String.format(Locale.ROOT, "[client-particle] %s at (%.2f, %.2f, %.2f) speed (%.2f, %.2f, %.2f)",
                particle, x, y, z, dx, dy, dz));
    }
}

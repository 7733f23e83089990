// Stand-in for the Minecraft 1.19.2 dedicated server and its console, a plain stand-in written for this project.
package standin.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.registries.ForgeRegistries;
import standin.fml.ModLoader;

/**
 * The server console: a flat world, commands read one a line from standard input. Lines starting
 * with '/' are chat commands run as the first player who joined; the others are host commands
 * (see README).
 */
public final class Main {
    private static final PrintStream OUT = new PrintStream(System.out, true, StandardCharsets.UTF_8);

    private final ServerLevel level;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final boolean withClient;
    /** Names of the server operators (permission level 4); other players have level 0. */
    private final Set<String> ops = new HashSet<>();
    private Object clientDriver;

    private Main(long seed, Path modJar, boolean withClient) throws Exception {
        registerVanilla();
        ModLoader.load(modJar, withClient ? Dist.CLIENT : Dist.DEDICATED_SERVER);
        level = new ServerLevel(seed, Main::print);
        MinecraftServer server = new MinecraftServer(level);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        this.withClient = withClient;
        print("Done: server started (seed " + seed + (withClient ? ", integrated client" : "") + ")");
    }

    public static void print(String line) { OUT.println(line); }

    /** Registers the game's own blocks, entity types and attributes, before any mod loads. */
    public static void registerVanilla() {
        for (Block b : Blocks.ALL) ForgeRegistries.BLOCKS.register(b.id(), b);
        for (var e : EntityType.VANILLA.entrySet()) ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(e.getKey()), e.getValue());
        for (var a : List.of(Attributes.f_22276_, Attributes.f_22277_, Attributes.f_22279_, Attributes.f_22281_, Attributes.f_22283_,
                Attributes.f_22284_)) {
            ForgeRegistries.ATTRIBUTES.register(new ResourceLocation(a.name()), a);
        }
        Items.AIR.toString();
    }

    public static void run(String[] args) throws Exception {
        long seed = 0;
        Path mod = null;
        boolean withClient = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--seed" -> seed = Long.parseLong(args[++i]);
                case "--mod" -> mod = Path.of(args[++i]);
                case "--client" -> withClient = true;
                default -> { }
            }
        }
        Main main = new Main(seed, mod, withClient);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            print("> " + line);
            ModLoader.tick();
            if (line.equals("stop")) break;
            try {
                main.command(line);
            } catch (CommandSyntaxException e) {
                print("[error] " + e.getMessage());
            } catch (RuntimeException e) {
                print("[error] " + e);
            }
        }
        print("Stopping server");
    }

    private void command(String line) throws Exception {
        if (line.startsWith("/")) {
            ServerPlayer p = level.m_6907_().isEmpty() ? null : level.m_6907_().get(0);
            int permission = p != null && ops.contains(p.m_7755_().getString()) ? 4 : 0;
            // Lines starting with '/' run as the first player who joined, at level 4 only if that
            // name was opped and at level 0 otherwise, and '§' colour codes are stripped from the
            // chat feedback; Minecraft's server console runs such commands as the server itself,
            // at level 4.
            dispatcher.execute(line.substring(1), new CommandSourceStack(p, permission, m -> print("[chat] " + m.replaceAll("§.", ""))));
            return;
        }
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "player" -> {
                ServerPlayer p = new ServerPlayer(level, a[1]);
                p.m_7678_(d(a[2]), d(a[3]), d(a[4]), 0, 0);
                if (a.length > 5 && a[5].equals("creative")) p.setCreative(true);
                level.m_7967_(p);
                print(a[1] + " joined the game as " + p.m_19879_());
                if (withClient && clientDriver == null) startClient(p);
            }
            case "op" -> {
                ops.add(a[1]);
                print("Made " + a[1] + " a server operator");
            }
            case "summon" -> summon(a);
            case "setblock" -> {
                level.m_7731_(pos(a, 1), state(a[4]), 3);
                print("Changed the block at " + pos(a, 1).m_123344_());
            }
            case "fill" -> {
                BlockPos p1 = pos(a, 1), p2 = pos(a, 4);
                BlockState s = state(a[7]);
                int n = 0;
                // Every block in the box is set, with no size limit, whereas Minecraft's fill
                // command refuses a region of more than 32768 blocks.
                for (BlockPos p : BlockPos.m_121940_(p1, p2)) { level.m_7731_(p, s, 3); n++; }
                print("Successfully filled " + n + " block(s)");
            }
            case "tp" -> {
                Entity e = entity(a[1]);
                float yaw = a.length > 6 ? (float) d(a[5]) : e.m_146908_(), pitch = a.length > 6 ? (float) d(a[6]) : e.m_146909_();
                e.m_7678_(d(a[2]), d(a[3]), d(a[4]), yaw, pitch);
                if (e instanceof LivingEntity l) { l.f_20883_ = yaw; l.f_20885_ = yaw; }
                print("Teleported " + e.m_7755_().getString() + " to " + fmt(e.m_20182_()));
            }
            case "give" -> {
                Entity target = entity(a[1]);
                Item item = Items.byName(a[2]);
                if (item == null) throw new IllegalArgumentException("Unknown item: " + a[2]);
                int count = a.length > 3 && !a[3].equals("offhand") ? Integer.parseInt(a[3]) : 1;
                if (target instanceof ItemEntity ie) { // an item lying on the ground: set what it holds
                    ie.m_32045_(new ItemStack(item, count));
                    print("Item " + ie.m_19879_() + " is now " + count + " " + item);
                    return;
                }
                LivingEntity e = (LivingEntity) target;
                boolean off = List.of(a).contains("offhand");
                // The new stack replaces whatever the slot held, and the target may be any living
                // entity or a dropped item; Minecraft's give command only targets players, adds
                // the stack to the inventory and drops what does not fit.
                e.m_8061_(off ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND, new ItemStack(item, count));
                print("Gave " + count + " " + item + " to " + e.m_7755_().getString() + (off ? " (offhand)" : ""));
            }
            case "damage" -> {
                Entity e = entity(a[1]);
                Entity by = a.length > 4 ? entity(a[4]) : null;
                DamageSource src = by instanceof LivingEntity l ? DamageSource.m_19370_(l) : DamageSource.f_19318_;
                e.m_6469_(src, (float) d(a[2]));
                print("Damaged " + e.m_7755_().getString());
            }
            case "kill" -> {
                Entity e = entity(a[1]);
                if (e instanceof LivingEntity l) l.m_6469_(DamageSource.f_19318_, Float.MAX_VALUE);
                else e.m_146870_();
                print("Killed " + e.m_7755_().getString());
            }
            case "gamerule" -> {
                level.m_46469_().set(a[1], Boolean.parseBoolean(a[2]));
                print("Gamerule " + a[1] + " is now set to: " + a[2]);
            }
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < n; i++) tick();
                print("Ticked " + n + " (game time " + level.m_46467_() + ")");
            }
            case "block" -> print("Block at " + pos(a, 1).m_123344_() + ": " + level.m_8055_(pos(a, 1)));
            case "entity" -> print(describe(entity(a[1])));
            case "data" -> {
                // data <id|name> <compound> <id|name>: another mod's NBT mark, e.g. a "Hatred" entry keyed by UUID
                Entity e = entity(a[1]), key = entity(a[3]);
                var tag = e.getPersistentData().m_128469_(a[2]);
                tag.m_128379_(key.m_20149_(), true);
                e.getPersistentData().m_128365_(a[2], tag);
                print("Marked " + key.m_7755_().getString() + " in " + a[2] + " of " + e.m_7755_().getString());
            }
            case "frame" -> {
                if (clientDriver == null) throw new IllegalStateException("frame needs the integrated client (--client) and a player");
                float partialTick = a.length > 1 ? (float) d(a[1]) : 1.0F;
                clientDriver.getClass().getMethod("frame", float.class).invoke(clientDriver, partialTick);
            }
            default -> print("[error] Unknown host command: " + a[0]);
        }
    }

    /** The integrated client follows the first player who joins. */
    private void startClient(ServerPlayer p) throws Exception {
        Class<?> c = Class.forName("standin.client.IntegratedClient");
        clientDriver = c.getMethod("start", ServerLevel.class, ServerPlayer.class, java.util.function.Consumer.class)
                .invoke(null, level, p, (java.util.function.Consumer<String>) Main::print);
    }

    private void tick() throws Exception {
        level.tick();
        ModLoader.tick();
        if (clientDriver != null) clientDriver.getClass().getMethod("tick").invoke(clientDriver);
    }

    private void summon(String[] a) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(a[1]));
        if (type == null) throw new IllegalArgumentException("Unknown entity: " + a[1]);
        Entity e = type.m_20615_(level);
        if (e == null) throw new IllegalArgumentException("Cannot summon " + a[1]);
        e.m_7678_(d(a[2]), d(a[3]), d(a[4]), 0, 0);
        for (int i = 5; i < a.length; i++) {
            switch (a[i]) {
                case "baby" -> {
                    if (e instanceof Zombie z) z.m_6863_(true);
                    else if (e instanceof AgeableMob m) m.m_6863_(true);
                }
                case "motion" -> {
                    e.m_20256_(new Vec3(d(a[i + 1]), d(a[i + 2]), d(a[i + 3])));
                    i += 3;
                }
                case "owner" -> {
                    if (e instanceof Projectile pr) pr.m_5602_(entity(a[i + 1]));
                    i++;
                }
                default -> throw new IllegalArgumentException("Unknown summon option: " + a[i]);
            }
        }
        if (level.m_7967_(e)) print("Summoned " + type + " " + e.m_19879_());
        else print("Summon of " + a[1] + " was cancelled");
    }

    private Entity entity(String ref) {
        for (Entity e : level.allEntities()) {
            if (e.m_213877_()) continue;
            if (String.valueOf(e.m_19879_()).equals(ref) || (e instanceof ServerPlayer && e.m_7755_().getString().equals(ref))) return e;
        }
        throw new IllegalArgumentException("No entity " + ref);
    }

    private static String describe(Entity e) {
        StringBuilder sb = new StringBuilder();
        sb.append("Entity ").append(e.m_19879_()).append(' ').append(EntityType.m_20613_(e.m_6095_()))
                .append(" at ").append(fmt(e.m_20182_()));
        if (e instanceof LivingEntity l) {
            sb.append(String.format(Locale.ROOT, " health %.1f/%.1f", l.m_21223_(), l.m_21233_()));
            if (l.m_6162_()) sb.append(" baby");
            sb.append(" main ").append(l.m_21205_()).append(" off ").append(l.m_21206_());
        }
        if (e instanceof ItemEntity ie) sb.append(" item ").append(ie.m_32055_());
        if (e instanceof Mob m) sb.append(" target ").append(m.m_5448_() == null ? "none" : m.m_5448_().m_19879_());
        sb.append(" vehicle ").append(e.m_20202_() == null ? "none" : e.m_20202_().m_19879_());
        List<Integer> ps = new ArrayList<>();
        for (Entity p : e.m_20197_()) ps.add(p.m_19879_());
        sb.append(" passengers ").append(ps);
        if (e.m_213877_() || !e.m_6084_()) sb.append(" dead");
        if (e instanceof LivingEntity l) sb.append(String.format(Locale.ROOT, " head %.1f %.1f", l.f_20885_, l.m_146909_()));
        return sb.toString();
    }

    private static String fmt(Vec3 v) { return String.format(Locale.ROOT, "%.2f %.2f %.2f", v.f_82479_, v.f_82480_, v.f_82481_); }
    private static double d(String s) { return Double.parseDouble(s); }
    private static BlockPos pos(String[] a, int i) { return new BlockPos((int) Math.floor(d(a[i])), (int) Math.floor(d(a[i + 1])), (int) Math.floor(d(a[i + 2]))); }
    private static BlockState state(String id) {
        Block b = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id));
        if (b == null) throw new IllegalArgumentException("Unknown block: " + id);
        return b.m_49966_();
    }
}

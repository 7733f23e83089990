// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    /** Vanilla types with their registry names, registered by the stand-in's bootstrap. */
    public static final Map<String, EntityType<?>> VANILLA = new LinkedHashMap<>();

    public static final EntityType<Zombie> ZOMBIE = vanilla("zombie", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F, Zombie.attributes(3));
    public static final EntityType<Husk> HUSK = vanilla("husk", Husk::new, MobCategory.MONSTER, 0.6F, 1.95F, Zombie.attributes(3));
    public static final EntityType<Drowned> DROWNED = vanilla("drowned", Drowned::new, MobCategory.MONSTER, 0.6F, 1.95F, Zombie.attributes(3));
    public static final EntityType<ZombieVillager> ZOMBIE_VILLAGER = vanilla("zombie_villager", ZombieVillager::new, MobCategory.MONSTER, 0.6F, 1.95F, Zombie.attributes(3));
    public static final EntityType<ZombifiedPiglin> ZOMBIFIED_PIGLIN = vanilla("zombified_piglin", ZombifiedPiglin::new, MobCategory.MONSTER, 0.6F, 1.95F, Zombie.attributes(5));
    public static final EntityType<Villager> VILLAGER = vanilla("villager", Villager::new, MobCategory.MISC, 0.6F, 1.95F,
            attrs(20, 0.5, 48, -1, 0));
    public static final EntityType<Pillager> PILLAGER = vanilla("pillager", Pillager::new, MobCategory.MONSTER, 0.6F, 1.95F,
            attrs(24, 0.35, 32, 5, 0));
    public static final EntityType<Piglin> PIGLIN = vanilla("piglin", Piglin::new, MobCategory.MONSTER, 0.6F, 1.95F,
            attrs(16, 0.35, 16, 5, 0));
    public static final EntityType<IronGolem> IRON_GOLEM = vanilla("iron_golem", IronGolem::new, MobCategory.MISC, 1.4F, 2.7F,
            attrs(100, 0.25, 16, 15, 0));
    public static final EntityType<Player> PLAYER = vanilla("player", null, MobCategory.MISC, 0.6F, 1.8F, playerAttributes());
    public static final EntityType<ItemEntity> ITEM = vanilla("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F, Map.of());
    public static final EntityType<Arrow> ARROW = vanilla("arrow", Arrow::new, MobCategory.MISC, 0.5F, 0.5F, Map.of());

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;
    private final Map<Attribute, Double> attributes;
    private final String name;

    EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, Map<Attribute, Double> attributes, String name) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.attributes = attributes;
        this.name = name;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> f, MobCategory c, float w, float h,
                                                            Map<Attribute, Double> attributes) {
        EntityType<T> t = new EntityType<>(f, c, w, h, attributes, name);
        VANILLA.put(name, t);
        return t;
    }

    static Map<Attribute, Double> attrs(double health, double speed, double follow, double damage, double armor) {
        Map<Attribute, Double> m = new LinkedHashMap<>();
        m.put(Attributes.f_22276_, health);
        m.put(Attributes.f_22279_, speed);
        m.put(Attributes.f_22277_, follow);
        if (damage >= 0) m.put(Attributes.f_22281_, damage);
        m.put(Attributes.f_22284_, armor);
        return m;
    }

    private static Map<Attribute, Double> playerAttributes() {
        Map<Attribute, Double> m = new LinkedHashMap<>();
        m.put(Attributes.f_22276_, 20.0);
        m.put(Attributes.f_22279_, 0.1);
        m.put(Attributes.f_22281_, 1.0);
        m.put(Attributes.f_22283_, 4.0);
        m.put(Attributes.f_22284_, 0.0);
        return m;
    }

    public static ResourceLocation m_20613_(EntityType<?> type) { return ForgeRegistries.ENTITY_TYPES.getKey(type); }

    public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }
    public MobCategory m_20674_() { return category; }
    public Map<Attribute, Double> attributes() { return attributes; }
    float width(Entity e) { return e instanceof LivingEntity l && l.m_6162_() ? width / 2 : width; }
    float height(Entity e) { return e instanceof LivingEntity l && l.m_6162_() ? height / 2 : height; }
    public String displayName() {
        String n = name;
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(this);
        if (key != null) n = key.m_135815_();
        StringBuilder sb = new StringBuilder();
        for (String part : n.split("_")) sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        return sb.toString();
    }
    /**
     * Gives "entity.zombie" for the zombie type. Minecraft's type returns its description id,
     * "entity.minecraft.zombie", which keeps the namespace.
     */
    @Override public String toString() { return "entity." + name; }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float w, float h) { width = w; height = h; return this; }
        /**
         * The range is ignored here, and the next method ignores its interval too. Minecraft's
         * builder stores both for client tracking.
         */
        public Builder<T> m_20702_(int range) { return this; }
        public Builder<T> m_20717_(int interval) { return this; }
        /**
         * Types built here carry an empty attribute map. In this stub, their living entities then
         * have no attributes, and reading one throws. In Minecraft, a modded type gets its
         * attributes from the attribute creation event instead.
         */
        public EntityType<T> m_20712_(String name) { return new EntityType<>(factory, category, width, height, Map.of(), name); }
    }
}

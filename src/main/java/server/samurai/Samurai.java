/*
 * Registers the samurai_rpg items, blade particle, mob effects, creative tab, server config,
 * `/samurai kit` command and Spell Engine hooks, and defines the katana, buff and book types they
 * use. Static fields and the static block fill the deferred registers when the class loads. The
 * constructor then attaches those registers and the other modules to the mod event bus, and puts
 * the command listener on the game bus. Common setup routes each samurai skill's spell delivery to
 * Combat.cast. It also adds a casting pre-check that blocks samurai spells when the caster's
 * weapon or state does not fit.
 */
package server.samurai;

import java.util.Arrays;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.puffish.skillsmod.api.SkillsAPI;
import net.spell_engine.api.effect.Synchronized;
import net.spell_engine.api.spell.SpellDataComponents;
import net.spell_engine.api.spell.container.SpellContainer;
import net.spell_engine.api.spell.container.SpellContainers;
import net.spell_engine.api.spell.event.SpellEvents;
import net.spell_engine.api.spell.event.SpellHandlers;
import net.spell_engine.internals.casting.SpellCast;
import net.spell_engine.internals.container.SpellContainerSource;

@Mod(Samurai.ID)
public final class Samurai {
    public static final String ID = "samurai_rpg";
    /**
     * Seven spell paths, in the order the practice container lists them; setup registers a custom
     * delivery for each entry, so any skill added here is also routed to Combat.cast.
     */
    public static final List<String> SKILLS = List.of(
            "parry", "issen", "noto", "tenko",
            "shinto_mekkyaku", "bushido", "full_moon");

    /**
     * Builds an id under ID; id("parry") gives samurai_rpg:parry, the form used here for spell,
     * effect and attribute modifier ids.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(ID, path);
    }

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(ID);
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, ID);
    /**
     * An anonymous subclass is needed because SimpleParticleType's constructor is protected; false
     * keeps the particle under the usual particle limits.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLADE =
            PARTICLES.register("blade", () -> new SimpleParticleType(false) {});
    // Status effects granted by the samurai skills.
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, ID);
    /**
     * Each buff gets a fixed RGB color passed straight to MobEffect; these registry names match
     * skill paths in SKILLS.
     */
    public static final DeferredHolder<MobEffect, MobEffect> PARRY =
            EFFECTS.register("parry", () -> new Buff(0x9E263F));
    public static final DeferredHolder<MobEffect, MobEffect> NOTO =
            EFFECTS.register("noto", () -> new Buff(0x8C2946));
    public static final DeferredHolder<MobEffect, MobEffect> SHINTO =
            EFFECTS.register("shinto_mekkyaku", () -> new Buff(0xA53B54));
    public static final DeferredHolder<MobEffect, MobEffect> BUSHIDO =
            EFFECTS.register("bushido", Bushido::new);

    /**
     * With practice true the container lists every SKILLS entry, from samurai_rpg:parry to
     * samurai_rpg:full_moon; otherwise it is the melee-weapon container with only
     * samurai_rpg:parry. Katana.properties stores the result as the item's spell container
     * component.
     */
    public static SpellContainer access(boolean practice) {
        return practice
                ? new SpellContainer(SpellContainer.ContentType.CONTAINED, "", "", 0,
                        SKILLS.stream().map(s -> Samurai.ID + ":" + s).toList())
                : SpellContainers.forMeleeWeapon().withSpell(Samurai.ID + ":parry");
    }

    /**
     * Both use Tiers.DIAMOND; the flag alone picks the spell container, the rarity and the
     * practice tooltip.
     */
    public static final DeferredItem<Katana> KATANA = ITEMS.register("katana", () -> new Katana(false));
    public static final DeferredItem<Katana> PRACTICE = ITEMS.register("practice_katana", () -> new Katana(true));
    public static final DeferredItem<Item> BOOK = ITEMS.register("samurai_book", () -> new Item(new Item.Properties()
            .stacksTo(1).rarity(Rarity.RARE)) {
        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            // The mod check comes first, so SkillsAPI is called only when puffish_skills is
            // loaded, and only on the server side where a ServerPlayer exists. The screen opens
            // only if the skill_tree_rpgs:class_skills category is present.
            if (ModList.get().isLoaded("puffish_skills")
                    && player instanceof ServerPlayer serverPlayer) {
                SkillsAPI.getCategory(ResourceLocation.parse("skill_tree_rpgs:class_skills"))
                        .ifPresent(category -> category.openScreen(serverPlayer));
            }
            // sidedSuccess reports success on the client and consume on the server, so the use
            // counts as handled even when no screen opened.
            return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
        }
    });
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, ID);

    static {
        // This block must stay below the TABS, KATANA and PRACTICE fields, because static
        // initializers run in textual order and an earlier block would see null fields. It runs as
        // the class loads, before the constructor body attaches ITEMS and TABS to the bus.
        KatanaVariants.register();
        WeaponPassives.init();
        SamuraiArmor.register();
        TABS.register("samurai", () -> CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.samurai_rpg"))
                .icon(() -> new ItemStack(KATANA.get()))
                .displayItems((parameters, output) -> {
                    // The lambda runs whenever the tab's contents are built, after registration,
                    // so the holders are bound by then. Items appear in this order, with armor
                    // grouped by tier in SETS iteration order.
                    output.accept(KATANA.get());
                    output.accept(SamuraiBookIntegration.book());
                    output.accept(PRACTICE.get());
                    for (DeferredItem<?> katana : KatanaVariants.ALL)
                        output.accept(katana.get());
                    for (List<DeferredItem<ArmorItem>> set : SamuraiArmor.SETS.values())
                        for (DeferredItem<ArmorItem> piece : set)
                            output.accept(piece.get());
                })
                .build());
    }

    // The six ascension-tree buffs, synchronized to the client.
    public static final DeferredHolder<MobEffect, MobEffect> TREE_DISCIPLINE =
            EFFECTS.register("tree_discipline", TreeBuff::new);
    /**
     * These fields come after the static block, but EFFECTS is already initialized, so they still
     * join the register before the constructor attaches it.
     */
    public static final DeferredHolder<MobEffect, MobEffect> TREE_FLOW =
            EFFECTS.register("tree_flow", TreeBuff::new);
    public static final DeferredHolder<MobEffect, MobEffect> TREE_SUNRISE =
            EFFECTS.register("tree_sunrise", TreeBuff::new);
    public static final DeferredHolder<MobEffect, MobEffect> TREE_LIGHT =
            EFFECTS.register("tree_light", TreeBuff::new);
    public static final DeferredHolder<MobEffect, MobEffect> TREE_WIND =
            EFFECTS.register("tree_wind", TreeBuff::new);
    public static final DeferredHolder<MobEffect, MobEffect> TREE_HEATED_BLADE =
            EFFECTS.register("tree_heated_blade", TreeBuff::new);

    public Samurai(IEventBus bus, ModContainer container) {
        LegacyIds.registerAliases();
        SamuraiArmor.MATERIALS.register(bus);
        ITEMS.register(bus);
        PARTICLES.register(bus);
        bus.addListener(Visuals::register);
        EFFECTS.register(bus);
        TABS.register(bus);
        container.registerConfig(ModConfig.Type.SERVER, Settings.SPEC, "server-samurai-server.toml");
        bus.addListener(this::setup);
        // Skill tree integration only when both skill tree mods are loaded.
        if (ModList.get().isLoaded("skill_tree_rpgs") && ModList.get().isLoaded("puffish_skills")) {
            ReworkIntegration.register(bus);
        }
        TreeData.register(bus);
        TreeCombat.register();
        CombatData.register(bus);
        WeaponData.register(bus);
        ArmorData.register(bus);
        WeaponPassives.register();
        Combat.register();
        // The command listener goes on the game event bus rather than the mod bus passed in,
        // because RegisterCommandsEvent is posted there.
        NeoForge.EVENT_BUS.addListener(this::commands);
    }

    void commands(RegisterCommandsEvent event) {
        // Registers `/samurai kit` for sources at permission level 2 or higher; a non-player
        // source fails inside getPlayerOrException with a command error.
        event.getDispatcher().register(Commands.literal("samurai")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("kit").executes(context -> {
                    var player = context.getSource().getPlayerOrException();
                    // Each add gets a fresh stack; the book comes pre-filled from
                    // SamuraiBookIntegration.book().
                    player.getInventory().add(new ItemStack(PRACTICE.get()));
                    player.getInventory().add(new ItemStack(KATANA.get()));
                    player.getInventory().add(SamuraiBookIntegration.book());
                    for (DeferredItem<?> katana : KatanaVariants.ALL)
                        player.getInventory().add(new ItemStack(katana.get()));
                    for (List<DeferredItem<ArmorItem>> set : SamuraiArmor.SETS.values())
                        for (DeferredItem<ArmorItem> piece : set)
                            player.getInventory().add(new ItemStack(piece.get()));
                    // Returns 1 as the command's result value.
                    return 1;
                })));
    }

    void setup(FMLCommonSetupEvent event) {
        // enqueueWork defers the body to the main thread instead of the parallel setup stage where
        // the event fires.
        event.enqueueWork(() -> {
            // Each delivery returns true only when the caster is a ServerPlayer and Combat.cast
            // reports success. skill is the enhanced-for variable, so each lambda keeps its own
            // path.
            for (var skill : SKILLS) {
                // Each samurai spell is delivered by Combat.cast for server players.
                SpellHandlers.registerCustomDelivery(id(skill),
                        (world, spell, caster, targets, context, data) ->
                                caster instanceof ServerPlayer player && Combat.cast(player, skill, spell, context));
            }
            // Samurai spells need a usable melee weapon in the main hand and a living, non-spectating caster.
            SpellEvents.CASTING_ATTEMPT.PRE.register(args -> {
                // orElseThrow throws if the spell holder has no registry key. Spells in other
                // namespaces pass all three checks and get null.
                var spellId = args.spell().unwrapKey().orElseThrow().location();
                // For any samurai_rpg spell the attempt is refused when CombatCompat does not
                // treat the main-hand item as melee, the caster is dead or spectating, or
                // CombatCompat reports attacks disabled.
                if (spellId.getNamespace().equals(ID)
                        && (!CombatCompat.melee(args.caster().getMainHandItem())
                                || !args.caster().isAlive() || args.caster().isSpectator()
                                || CombatCompat.attackDisabled(args.caster()))) {
                    return SpellCast.Attempt.none();
                }
                // Runs after the general check, so parry needs both a melee item and a Katana
                // instance in the main hand.
                if (spellId.equals(id("parry")) && !(args.caster().getMainHandItem().getItem() instanceof Katana)) {
                    return SpellCast.Attempt.none(); // parry is katana-only
                }
                // Parry must also be among the caster's active spells.
                if (spellId.equals(id("parry"))
                        && !SpellContainerSource.activeSpellsOf(args.caster()).stream().anyMatch(h -> h.is(spellId))) {
                    return SpellCast.Attempt.none();
                }
                // null leaves the attempt undecided by this listener, so the remaining casting
                // checks decide it.
                return null;
            });
        });
    }

    /** Ascension-tree buff, synchronized to the client. */
    public static final class TreeBuff extends Buff {
        public TreeBuff() {
            // All six tree buffs share one color; configure runs in the constructor, so each
            // instance the registry supplier creates is set up before use.
            super(0xB53446);
            Synchronized.configure(this, true);
        }
    }

    /** Beneficial mob effect of the given color. */
    public static class Buff extends MobEffect {
        public Buff(int color) {
            // Every Buff is BENEFICIAL; color is an RGB value passed unchanged to MobEffect.
            super(MobEffectCategory.BENEFICIAL, color);
        }
    }

    /** Bushido effect: updated through {@link CombatData} every tick on the server; its attribute
     *  modifiers are stripped when the effect is removed. */
    public static final class Bushido extends Buff {
        public Bushido() {
            super(0xBA3A45);
        }

        /**
         * The effect adds no modifiers of its own when applied; the ones it holds sit under the
         * ids swept in removeAttributeModifiers.
         */
        @Override
        public void addAttributeModifiers(AttributeMap map, int amplifier) {}

        @Override
        public void removeAttributeModifiers(AttributeMap map) {
            // Each of the five ids is removed from each of the three vanilla attributes. Removing
            // an absent id has no effect, so the sweep needs no record of which modifiers were
            // set.
            for (Holder<Attribute> attribute : List.of(
                    Attributes.ATTACK_DAMAGE,
                    Attributes.MOVEMENT_SPEED,
                    Attributes.ATTACK_SPEED)) {
                AttributeInstance instance = map.getInstance(attribute);
                if (instance != null) {
                    for (String name : List.of("attack_damage", "speed", "attack_speed", "crit_chance",
                            "crit_damage"))
                        instance.removeModifier(id(name));
                }
            }
            // Critical Strike attributes are skipped when that mod is absent.
            for (Holder<Attribute> crit : Arrays.asList(crit("chance"), crit("damage"))) {
                // crit returns null when the crit mod is unavailable or its attribute is missing;
                // Arrays.asList is used because List.of rejects null elements.
                if (crit == null) continue;
                // getInstance is null when the entity's map lacks that attribute, so it is checked
                // before each removal.
                AttributeInstance instance = map.getInstance(crit);
                if (instance != null) for (String name : List.of("attack_damage", "speed", "attack_speed",
                        "crit_chance", "crit_damage"))
                    instance.removeModifier(id(name));
            }
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            // Returning true makes applyEffectTick run on every tick, whatever the remaining
            // duration or amplifier.
            return true;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            // CombatData.bushido runs only on the server; returning true keeps the effect active.
            if (!entity.level().isClientSide) CombatData.bushido(entity);
            return true;
        }

        // Critical Strike attribute, or null when that mod is unavailable.
        static Holder<Attribute> crit(String path) {
            // CriticalCompat is checked first; otherwise crit("chance") looks up
            // critical_strike:chance and yields null when it is not registered.
            if (!CriticalCompat.available()) return null;
            return BuiltInRegistries.ATTRIBUTE.getHolder(
                    ResourceLocation.parse("critical_strike:" + path)).orElse(null);
        }

        // Sets a transient modifier, leaving an identical existing one in place.
        static void put(AttributeMap map, Holder<Attribute> attribute,
                String path, double amount, AttributeModifier.Operation operation) {
            AttributeInstance instance = map.getInstance(attribute);
            if (instance == null) return;
            AttributeModifier existing = instance.getModifier(id(path));
            // Amount is compared with exact double equality, so an identical modifier stays
            // untouched. Otherwise the old one is removed first, because adding a modifier whose
            // id is already present is rejected. Example: putting 2.0 twice leaves one modifier,
            // and a later 3.0 replaces it.
            if (existing != null && existing.amount() == amount && existing.operation() == operation)
                return;
            instance.removeModifier(id(path));
            instance.addTransientModifier(new AttributeModifier(id(path), amount, operation));
        }
    }

    /** Sword carrying the samurai spell container; the practice katana holds every samurai spell. */
    public static class Katana extends SwordItem {
        public Katana(boolean practice) {
            // Plain katanas use Tiers.DIAMOND, are not fire resistant and carry no passive spell.
            this(practice, Tiers.DIAMOND, false);
        }

        public Katana(boolean practice, Tier tier, boolean fireResistant) {
            this(practice, tier, fireResistant, null);
        }

        /** When a passive spell is given, the container becomes the melee container plus that spell. */
        public Katana(boolean practice, Tier tier, boolean fireResistant, String passiveSpellPath) {
            super(tier, passiveProperties(practice, tier, fireResistant, passiveSpellPath));
        }

        /**
         * properties() already sets the container from access(practice). A non-null spell
         * overwrites it with the melee container plus parry and that spell, even when practice is
         * true. For example, "tenko" gives samurai_rpg:parry and samurai_rpg:tenko.
         */
        static Item.Properties passiveProperties(boolean practice, Tier tier, boolean fireResistant, String spell) {
            Item.Properties properties = properties(practice, tier, fireResistant);
            if (spell != null) properties.component(SpellDataComponents.SPELL_CONTAINER,
                    access(false).withAdditionalSpell(List.of(Samurai.ID + ":" + spell)));
            return properties;
        }

        static Item.Properties properties(boolean practice, Tier tier, boolean fireResistant) {
            // Durability is the tier's uses. SwordItem.createAttributes adds 3 plus the tier's
            // damage bonus and a -2.2 attack speed modifier. For Tiers.DIAMOND that is 1 base + 3
            // + 3 = 7 damage at 4 - 2.2 = 1.8 attacks per second.
            Item.Properties properties = new Item.Properties()
                    .durability(tier.getUses())
                    .rarity(practice ? Rarity.EPIC : Rarity.RARE)
                    .attributes(SwordItem.createAttributes(tier, 3, -2.2F))
                    .component(SpellDataComponents.SPELL_CONTAINER, access(practice));
            return fireResistant ? properties.fireResistant() : properties;
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                TooltipFlag flag) {
            // Only the PRACTICE item gets this tooltip line; any other Katana adds nothing.
            if (stack.is(PRACTICE.get())) {
                tooltip.add(Component.translatable("samurai.practice"));
            }
        }
    }
}

/*
 * Maps item stacks and free-form names to one of four equip targets, and finds which model part
 * belongs to a target. getTargetsFor offers the three hand and back targets, adding EQUIPMENT only
 * for stacks whose equippable slot is an armor or body slot. fromName trims and lower-cases the
 * name, then compares it with each constant's key and aliases in declaration order, falling back
 * to the head and neck names for EQUIPMENT. resolve tries an explicit name first, then the name of
 * a matched part, and settles on EQUIPMENT or BACK. matchFor searches a part list by alias, or by
 * item id for EQUIPMENT.
 */
package jaltalix;

import jaltalix.PartList.PartEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;

public enum EquipTarget {
    RIGHT_ITEM("right_item", "csm.equip.target.right_item",
            "rightitem", "right_item", "ritem", "item_r", "右item", "右アイテム", "右持ち物"),
    LEFT_ITEM("left_item", "csm.equip.target.left_item",
            "leftitem", "left_item", "litem", "item_l", "左item", "左アイテム", "左持ち物"),
    BACK("back", "csm.equip.target.back",
            "back", "背中", "バック"),
    EQUIPMENT("equipment", "csm.equip.target.equipment");

    /**
     * Head and neck part names: fromName maps them to EQUIPMENT, and matchSpecial uses them to
     * place a carved pumpkin.
     */
    private static final String[] SLOT_NAMES = {"head", "頭", "neck", "首"};

    /**
     * Fixed order that becomes the first three entries of every getTargetsFor result.
     */
    private static final List<EquipTarget> DEFAULT_TARGETS =
            List.of(RIGHT_ITEM, LEFT_ITEM, BACK);

    public final String key;
    final String label;
    /**
     * EQUIPMENT has no aliases, so fromName reaches it only through its key or SLOT_NAMES.
     */
    private final String[] aliases;

    EquipTarget(String key, String label, String... aliases) {
        this.key = key;
        this.label = label;
        this.aliases = aliases;
    }

    private String getKey() {
        return key;
    }

    private String getLabel() {
        return label;
    }

    /**
     * Example: a helmet whose equippable slot is HEAD gives [RIGHT_ITEM, LEFT_ITEM, BACK,
     * EQUIPMENT]; a stack with no equippable component gives the first three. List.copyOf makes
     * the result unmodifiable.
     */
    public static List<EquipTarget> getTargetsFor(ItemStack stack) {
        List<EquipTarget> list = new ArrayList<>(DEFAULT_TARGETS);
        if (isEquippableArmor(stack)) {
            list.add(EQUIPMENT);
        }
        return List.copyOf(list);
    }

    /**
     * Null, empty and non-equippable stacks give false, as do equippable stacks whose slot is any
     * slot other than the five listed.
     */
    private static boolean isEquippableArmor(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        if (equippable != null) {
            EquipmentSlot slot = equippable.slot();
            return slot == EquipmentSlot.HEAD
                    || slot == EquipmentSlot.CHEST
                    || slot == EquipmentSlot.LEGS
                    || slot == EquipmentSlot.FEET
                    || slot == EquipmentSlot.BODY;
        }
        return false;
    }

    private static EquipTarget defaultTarget() {
        return RIGHT_ITEM;
    }

    /**
     * Gives the canonical key for a recognised name and the trimmed input otherwise, so unknown
     * names pass through. Example: " ITEM_R " gives "right_item", "tail " gives "tail", and null
     * gives "".
     */
    public static String resolveKey(String targetName) {
        EquipTarget target = fromName(targetName);
        if (target != null) {
            return target.key;
        }
        return targetName != null ? targetName.trim() : "";
    }

    /**
     * Each constant's key is checked before its aliases, and constants are checked in declaration
     * order. Example: "Item_L" normalizes to "item_l" and matches a LEFT_ITEM alias; "NECK"
     * matches no constant and falls through to SLOT_NAMES, giving EQUIPMENT. Null or blank gives
     * null.
     */
    public static EquipTarget fromName(String targetName) {
        String normalized = normalize(targetName);
        if (normalized.isBlank()) {
            return null;
        }
        for (EquipTarget target : values()) {
            if (normalized.equals(normalize(target.key))) {
                return target;
            }
            if (containsAlias(normalized, target.aliases)) {
                return target;
            }
        }
        if (containsAlias(normalized, SLOT_NAMES)) {
            return EQUIPMENT;
        }
        return null;
    }

    /**
     * Example: a blank name with a match whose value is "head" gives EQUIPMENT through fromName; a
     * value of "tail" matches nothing but is non-blank, so it also gives EQUIPMENT; a null match
     * gives BACK.
     */
    public static EquipTarget resolve(String targetName, PartMatch match) {
        EquipTarget explicit = fromName(targetName);
        if (explicit != null) {
            return explicit;
        }
        String matchedName = match != null ? match.value : "";
        EquipTarget matchedTarget = fromName(matchedName);
        if (matchedTarget != null) {
            return matchedTarget;
        }
        if (match != null && matchedName != null && !matchedName.isBlank()) {
            return EQUIPMENT;
        }
        return BACK;
    }

    private PartMatch matchFor(List<PartEntry> parts, String itemId) {
        return switch (this) {
            // These three search the part list by their own aliases; EQUIPMENT has none, so it
            // searches by item id instead.
            case RIGHT_ITEM, LEFT_ITEM, BACK -> matchAliases(parts, aliases);
            case EQUIPMENT -> matchSpecial(parts, itemId);
        };
    }

    /**
     * Only two item ids get a part: an elytra is placed by BACK's aliases and a carved pumpkin by
     * the head and neck names. Any other id gives an empty match.
     */
    private static PartMatch matchSpecial(List<PartEntry> parts, String itemId) {
        String id = itemId != null ? itemId.trim() : "";
        if ("minecraft:elytra".equals(id)) {
            return matchAliases(parts, BACK.aliases);
        }
        if ("minecraft:carved_pumpkin".equals(id)) {
            return matchAliases(parts, SLOT_NAMES);
        }
        return PartMatch.empty();
    }

    private static PartMatch matchAliases(List<PartEntry> parts, String... aliases) {
        PartEntry part = findMatchingPart(parts, aliases);
        return part == null ? PartMatch.empty() : new PartMatch(part.name);
    }

    /**
     * Alias order sets priority: the first alias that names any part wins, even when an earlier
     * part in the list matches a later alias. Blank aliases and null parts are skipped.
     */
    private static PartEntry findMatchingPart(List<PartEntry> parts, String... aliases) {
        if (parts == null || parts.isEmpty() || aliases == null || aliases.length == 0) {
            return null;
        }
        for (String alias : aliases) {
            String normalizedAlias = normalize(alias);
            if (normalizedAlias.isBlank()) {
                continue;
            }
            for (PartEntry part : parts) {
                if (part != null && normalizedAlias.equals(normalize(part.name))) {
                    return part;
                }
            }
        }
        return null;
    }

    /**
     * The value is compared as given and only the aliases are normalized here, so callers pass an
     * already normalized value.
     */
    private static boolean containsAlias(String value, String... aliases) {
        if (value == null || value.isBlank() || aliases == null) {
            return false;
        }
        for (String alias : aliases) {
            if (value.equals(normalize(alias))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Locale.ROOT keeps lower-casing independent of the default locale.
     */
    private static String normalize(String value) {
        return value != null ? value.trim().toLowerCase(Locale.ROOT) : "";
    }
}

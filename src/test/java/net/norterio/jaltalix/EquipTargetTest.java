/*
 * Checks EquipTarget's entry points on real item stacks and names. getTargetsFor lists where a
 * stack may attach, fromName and resolveKey map names and aliases, and resolve picks a target from
 * a name, then a matched part, then a fallback to BACK.
 */
package net.norterio.jaltalix;

import static jaltalix.EquipTarget.BACK;
import static jaltalix.EquipTarget.EQUIPMENT;
import static jaltalix.EquipTarget.LEFT_ITEM;
import static jaltalix.EquipTarget.RIGHT_ITEM;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import jaltalix.EquipTarget;
import jaltalix.PartMatch;
import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;
import org.junit.jupiter.api.Test;

/**
 * Where an item attaches on the model: EquipTarget's rules on real stacks and part names.
 */
class EquipTargetTest {
    /**
     * Adds the EQUIPPABLE component only when a slot is given, so a null slot gives a plain item.
     */
    private static ItemStack stack(String id, EquipmentSlot slot) {
        Item item = new Item(Identifier.withDefaultNamespace(id));
        if (slot != null) {
            item.components().set(DataComponents.EQUIPPABLE, new Equippable(slot));
        }
        return new ItemStack(item);
    }

    @Test
    void armourLikeStacksAlsoOfferEquipment() {
        List<EquipTarget> hands = List.of(RIGHT_ITEM, LEFT_ITEM, BACK);
        // HEAD and BODY slots add EQUIPMENT after the three hand-and-back targets. A MAINHAND
        // slot, no component, an empty stack or null give only those three.
        assertEquals(List.of(RIGHT_ITEM, LEFT_ITEM, BACK, EQUIPMENT), EquipTarget.getTargetsFor(stack("iron_helmet", EquipmentSlot.HEAD)));
        assertEquals(List.of(RIGHT_ITEM, LEFT_ITEM, BACK, EQUIPMENT), EquipTarget.getTargetsFor(stack("wolf_armor", EquipmentSlot.BODY)));
        assertEquals(hands, EquipTarget.getTargetsFor(stack("iron_sword", null)));
        assertEquals(hands, EquipTarget.getTargetsFor(stack("odd_glove", EquipmentSlot.MAINHAND)));
        assertEquals(hands, EquipTarget.getTargetsFor(ItemStack.EMPTY));
        assertEquals(hands, EquipTarget.getTargetsFor(null));
    }

    @Test
    void namesAndAliasesResolveToTargets() {
        // fromName trims, ignores case and accepts Japanese aliases. Body-part names such as
        // "Head" fold into EQUIPMENT, while unknown, blank or null names give null.
        assertEquals(RIGHT_ITEM, EquipTarget.fromName(" Right_Item "));
        assertEquals(RIGHT_ITEM, EquipTarget.fromName("右アイテム"));
        assertEquals(LEFT_ITEM, EquipTarget.fromName("ITEM_L"));
        assertEquals(BACK, EquipTarget.fromName("背中"));
        assertEquals(EQUIPMENT, EquipTarget.fromName("equipment"));
        assertEquals(EQUIPMENT, EquipTarget.fromName("Head"));
        assertEquals(EQUIPMENT, EquipTarget.fromName("首"));
        assertNull(EquipTarget.fromName("hat"));
        assertNull(EquipTarget.fromName(" "));
        assertNull(EquipTarget.fromName(null));

        // resolveKey gives the lowercase target key for a known alias, the trimmed text for an
        // unknown one, and "" for null.
        assertEquals("left_item", EquipTarget.resolveKey("左持ち物"));
        assertEquals("equipment", EquipTarget.resolveKey("頭"));
        assertEquals("hat", EquipTarget.resolveKey(" hat "));
        assertEquals("", EquipTarget.resolveKey(null));
    }

    @Test
    void resolveTakesTheNameThenTheMatchedPartThenBack() {
        // A known name wins even when the matched part points somewhere else.
        assertEquals(BACK, EquipTarget.resolve("back", new PartMatch("右アイテム")));
        // An unknown name falls through to the matched part, here "litem" to LEFT_ITEM.
        assertEquals(LEFT_ITEM, EquipTarget.resolve("hat", new PartMatch("litem")));
        assertEquals(EQUIPMENT, EquipTarget.resolve(null, new PartMatch("neck")));
        assertEquals(EQUIPMENT, EquipTarget.resolve(null, new PartMatch("ribbon")));
        // With no usable name and an empty or null match, the result is BACK.
        assertEquals(BACK, EquipTarget.resolve(null, PartMatch.empty()));
        assertEquals(BACK, EquipTarget.resolve("", null));
    }
}

package jaltalix;

import net.minecraft.client.gui.components.Button;

/**
 * Positions and sizes of the equipment screen: the left, centre and right columns, the two arrow
 * rows, the slot area, the mapping box, and the widgets the overlay reads them from.
 */
final class PanelLayout {
    /**
     * Label keys of the gizmo modes, indexed by the panel's mode index: move, rotate, scale.
     */
    static final String[] MODE_LABEL_KEYS = {
            "csm.equip.gizmo.move",
            "csm.equip.gizmo.rotate",
            "csm.equip.gizmo.scale"
    };

    /**
     * Hint keys of the gizmo modes, in the same order as MODE_LABEL_KEYS.
     */
    static final String[] MODE_HINT_KEYS = {
            "csm.equip.hint.move",
            "csm.equip.hint.rotate",
            "csm.equip.hint.scale"
    };

    /**
     * Every field starts at zero or null and holds only what the screen assigns; this class just
     * carries the values.
     */
    int totalWidth;
    int rightPanelWidth;
    int centerX;
    int centerWidth;
    /**
     * Tops of the two arrow rows.
     */
    int firstRowY;
    int secondRowY;
    int bottomY;
    int slotAreaHeight;
    /**
     * Top and bottom edges of the mapping box.
     */
    int mappingTop;
    int mappingBottom;

    /**
     * The outer widgets of each arrow row; null until the screen assigns them.
     */
    Button firstRowLeftWidget;
    Button firstRowRightWidget;
    Button secondRowLeftWidget;
    Button secondRowRightWidget;

    MappingList mappingList;
    BoneTree boneTree;
}

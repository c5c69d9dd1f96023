package jaltalix;

/**
 * The panels of the equipment screen.
 */
final class EquipmentPanel {
    /**
     * The data of the selected item that {@link EquipmentOverlay} draws: header texts, row
     * labels, slot groups, gizmo mode and offset, and the mapping names. The screen that fills it
     * implements the methods.
     */
    abstract static class ItemPanel implements EquipmentOverlay.ItemPanelData {
    }
}

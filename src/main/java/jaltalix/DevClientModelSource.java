package jaltalix;

/**
 * The development debug hooks: the production ones plus the debug window's open state.
 */
public final class DevClientModelSource extends ProductionClientModelSource {
    /**
     * Starts closed. Only toggle changes it, flipping it each call.
     */
    private boolean open;

    @Override
    public void toggle() {
        open = !open;
    }

    @Override
    public boolean isOpen() {
        return open;
    }
}

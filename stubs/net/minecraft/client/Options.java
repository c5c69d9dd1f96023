// Stand-in for Minecraft's Options: the camera type, the hidden-HUD flag and the attack indicator.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<AttackIndicatorStatus> attackIndicator = new OptionInstance<>(AttackIndicatorStatus.CROSSHAIR);

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public OptionInstance<AttackIndicatorStatus> attackIndicator() {
        return attackIndicator;
    }
}

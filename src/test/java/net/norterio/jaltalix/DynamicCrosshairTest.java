package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.EntityHitResult;
import net.norterio.jaltalix.client.runtime.CsmClientRuntime;
import net.norterio.jaltalix.mixin.GuiCrosshairMixin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * GuiCrosshairMixin's crosshair handlers: the crosshair follows what the camera-bone eye or the
 * third-person camera aims at, red on a mob, green on another entity.
 */
class DynamicCrosshairTest {
    private Minecraft minecraft;

    @BeforeEach
    void setUp() {
        TestGame.boot();
        minecraft = Minecraft.getInstance();
        // Partial tick 1 makes the camera use the player's current position.
        minecraft.getDeltaTracker().partialTick = 1.0f;
        CsmClientRuntime.config().firstPerson = true;
        TestGame.run("pos 0 64 0");
    }

    /** Aims at an entity 10 blocks ahead of the camera-bone eye (0, 65.44, 0.08), 3.5 above it. */
    private void aimAt(Entity target) {
        target.setPos(0, 65.44 + 3.5011, 10.08);
        minecraft.hitResult = new EntityHitResult(target);
    }

    /** renderCrosshair: its HEAD, the main sprite's draw with vanilla's centred arguments, its TAIL. */
    private List<String> renderCrosshair() throws Exception {
        // The empty body makes an instance of the mixin class to call its handlers on.
        GuiCrosshairMixin gui = new GuiCrosshairMixin() {
        };
        // The handlers read the minecraft field, which is set here by reflection.
        Main.setField(gui, "minecraft", minecraft);
        GuiGraphics graphics = new GuiGraphics(minecraft);
        Main.invoke(gui, "csm$prepareDynamicFirstPersonCrosshair", graphics, minecraft.getDeltaTracker(), new CallbackInfo("renderCrosshair", false));
        // Vanilla's centred arguments: the 854x480 window at scale 2 is 427x240, so (427 - 15) / 2
        // = 206 and (240 - 15) / 2 = 112.
        Main.invoke(gui, "csm$redirectDynamicCrosshairSprite", graphics, RenderPipelines.CROSSHAIR, Identifier.withDefaultNamespace("hud/crosshair"), 206, 112, 15, 15);
        Main.invoke(gui, "csm$clearDynamicFirstPersonCrosshair", graphics, minecraft.getDeltaTracker(), new CallbackInfo("renderCrosshair", false));
        return graphics.drawn;
    }

    @Test
    void firstPersonCrosshairMovesToTheHitPoint() throws Exception {
        TestGame.run("camera first", "frame");
        // 3.5 blocks up at 10 ahead is half way to the top of the 70-degree view: y 60 of 240.
        aimAt(new Mob(new EntityType(Identifier.withDefaultNamespace("zombie")), minecraft.level));
        // 60 less half the 15-pixel sprite gives 52; a mob tints it red, FFFF3333.
        assertEquals(List.of("sprite minecraft:hud/crosshair 206,52,15,15 #FFFF3333"), renderCrosshair());
        aimAt(new LivingEntity(EntityType.PLAYER, minecraft.level));
        // A living entity that is not a mob tints it green.
        assertEquals(List.of("sprite minecraft:hud/crosshair 206,52,15,15 #FF33FF66"), renderCrosshair());

        minecraft.hitResult = null;
        TestGame.run("camera back");
        // With no tint the redirect draws vanilla's sprite at the centre.
        assertEquals(List.of("sprite minecraft:hud/crosshair 206,112,15,15"), renderCrosshair(), "vanilla's draw outside first person");
    }

    @Test
    void thirdPersonCrosshairIsDrawnAfterTheHud() {
        aimAt(new Mob(new EntityType(Identifier.withDefaultNamespace("skeleton")), minecraft.level));
        // In third person the crosshair is drawn after the HUD during the frame, so it is looked
        // for in the frame's output.
        List<String> frame = TestGame.run("camera back", "frame");
        // Seen from 4 blocks behind the player's eye (0, 65.62, -4), the mob is above the centre.
        assertTrue(frame.contains("sprite minecraft:hud/crosshair 206,72,15,15 #FFFF3333"), frame.toString());
    }
}

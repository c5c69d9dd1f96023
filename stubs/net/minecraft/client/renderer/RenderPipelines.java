// Stand-in for Minecraft's RenderPipelines: the pipelines the GUI draws use.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("pipeline/gui_textured");
    public static final RenderPipeline CROSSHAIR = new RenderPipeline("pipeline/crosshair");

    private RenderPipelines() {
    }
}

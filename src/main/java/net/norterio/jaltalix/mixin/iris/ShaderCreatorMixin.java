/*
 * Rewrites the GLSL sources that Iris passes to its shader link call, but only for three entity
 * programs, splicing in branches built by ShaderInjection. Vertex injection runs first. Whether
 * its output mentions csmModelPos decides how the fragment source is injected. The fragment result
 * then decides whether either rewritten source is used.
 */
package net.norterio.jaltalix.mixin.iris;

import jaltalix.ShaderInjection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

/**
 * Iris {@code ShaderCreator.create} のソース改変を {@link ModifyArgs} で実現する。
 */
@Mixin(targets = "net.irisshaders.iris.pipeline.programs.ShaderCreator")
public abstract class ShaderCreatorMixin {

    @ModifyArgs(
        method = "create",
        at = @At(value = "INVOKE", target = "Lnet/irisshaders/iris/pipeline/programs/ShaderCreator;link(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Lcom/mojang/blaze3d/vertex/VertexFormat;Z)Lnet/irisshaders/iris/pipeline/programs/PartialShader;"),
        remap = false
    )
    private static void jaltalix$injectCsmBranch(Args args) {
        // The indices follow the link descriptor: 0 is the program name, 1 the vertex source and 5
        // the fragment source.
        String programName = args.get(0);
        String vertexSource = args.get(1);
        String fragmentSource = args.get(5);
        // Any other program, or a null name or fragment source, leaves every argument unchanged.
        if (programName == null || fragmentSource == null || !isTargetEntityShader(programName)) {
            return;
        }

        String injectedVertexSource = null;
        boolean supportsModelPos = false;
        if (vertexSource != null) {
            injectedVertexSource = ShaderInjection.injectVertexSource(vertexSource);
            // The model position counts as available only if the injected vertex text contains
            // csmModelPos. A null vertex result means it is not available.
            supportsModelPos = injectedVertexSource != null && injectedVertexSource.contains("csmModelPos");
        }

        String injectedFragmentSource = ShaderInjection.injectFragmentSource(fragmentSource, supportsModelPos);
        if (injectedFragmentSource != null) {
            args.set(5, injectedFragmentSource);
            // The vertex replacement is applied only after the fragment injection succeeds. When
            // fragment injection returns null, both stages keep their original source instead of
            // linking a rewritten vertex with an untouched fragment.
            if (injectedVertexSource != null) {
                args.set(1, injectedVertexSource);
            }
            System.out.println("[JaltaLix] Injected CSM branch into " + programName
                    + (injectedVertexSource != null ? " (frag+vert)" : " (frag only)")
                    + (supportsModelPos ? " +modelPos" : ""));
        } else {
            System.out.println("[JaltaLix] Skipped CSM injection for " + programName + " (prerequisites not met)");
        }
    }

    /**
     * Exact, case-sensitive match against three names. For example, entities_translucent is
     * targeted, while any other entity program name is not.
     */
    private static boolean isTargetEntityShader(String programName) {
        return "entities_cutout".equals(programName)
                || "entities_solid".equals(programName)
                || "entities_translucent".equals(programName);
    }
}

// Stand-in for Minecraft's MultiBufferSource: where item and entity geometry is drawn; nothing is
// kept here.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
        /**
         * Draws what was batched; nothing is batched in the stand-in.
         */
        public void endBatch() {
        }
    }
}

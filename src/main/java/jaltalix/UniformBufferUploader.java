/*
 * Points two uniform blocks of a GL program, "iris_DynamicTransforms" and "iris_Projection", at GL
 * buffers this class owns, leaving the originally bound buffers unmodified. setupProgram reads
 * each block's binding index, byte size and member offsets into static fields and sizes the
 * matching owned buffer. uploadMatrices then copies the bound block contents into that buffer, or
 * zero-fills it, overwrites chosen members and binds the buffer in place. Layout state is static
 * and describes only the last program set up, so setupProgram must run for the program in use
 * first. The methods issue GL calls and need the current GL context.
 */
package jaltalix;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.opengl.GlBuffer;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import net.norterio.jaltalix.mixin.GlBufferAccessor;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL32;
import org.lwjgl.system.MemoryStack;

public final class UniformBufferUploader {
    private static final long NANOS_PER_SECOND = 1_000_000_000L;
    private static long lastFlushNanos = 0L;

    /**
     * -1 means no program has been set up; setupProgram skips its queries when called again with
     * this id.
     */
    private static int currentProgram = -1;
    /**
     * Cleared at the start of each uploadMatrices call and set only when an existing projection
     * buffer was copied from.
     */
    private static int lastBoundProjectionHandle;

    // ==================== UBO 状态 ====================

    // iris_DynamicTransforms UBO（MV + ColorModulator + TextureMat + ModelOffset）
    private static int dynBlockBinding = -1;
    /**
     * Byte size from GL_UNIFORM_BLOCK_DATA_SIZE; 0 when the program lacks the block. It is also
     * the number of bytes copied or zeroed on each upload.
     */
    private static int dynBlockSize = 0;
    // 各字段在 UBO 内的偏移（用 glGetActiveUniformsiv 查）
    private static int dynMVMatOffset = -1;
    private static int dynCMOffset = -1;
    private static int dynTexMatOffset = -1;
    private static int dynModelOffsetOffset = -1;

    // iris_Projection UBO
    private static int projBlockBinding = -1;
    private static int projBlockSize = 0;
    /**
     * Unlike the dynamic members, this member is looked up by its bare name "iris_ProjMat".
     */
    private static int projProjMatOffset = -1;

    // 我们自己分配的 GL 缓冲
    private static int dynUBOHandle = 0;
    /**
     * 0 means not yet generated. Each buffer is created once, reused for later programs and
     * resized by glBufferData in setupProgram.
     */
    private static int projUBOHandle = 0;

    private static int dynBufferObj;
    private static int projBufferObj;

    // ==================== 每帧状态 ====================

    public int bufferHandle;
    private static int lastBoundHandle = 0;

    // ==================== Getter ====================

    public static int getDynamicBlockBinding()  { return dynBlockBinding; }
    public static int getModelViewMatOffset()   { return dynMVMatOffset; }
    public static int getColorModulatorOffset() { return dynCMOffset; }
    public static int getProjectionBlockBinding() { return projBlockBinding; }
    public static int getLastBoundProjectionHandle() { return lastBoundProjectionHandle; }
    private int getLastBoundHandle() { return bufferHandle; }

    // ==================== Uniform / UBO 查询 ====================

    /** 逐个尝试候选名，返回第一个有效位置 */
    public static int findUniformLocation(int program, String... names) {
        for (String name : names) {
            // Names are tried in the given order, and GL returns -1 for any name that is not an
            // active uniform; a program with only "Sampler0" yields its location on the second
            // try.
            int loc = GL20.glGetUniformLocation(program, name);
            if (loc >= 0) return loc;
        }
        return -1;
    }

    /** 遍历活动 uniform，按名字匹配，返回其在 UBO 内的 offset */
    private static int getUniformOffsetByName(int program, String targetName) {
        // Buffers taken from the MemoryStack are released when the try block ends, so none may be
        // kept beyond it.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            int count = GL20.glGetProgrami(program, GL20.GL_ACTIVE_UNIFORMS);
            IntBuffer len = stack.mallocInt(1);
            IntBuffer size = stack.mallocInt(1);
            for (int i = 0; i < count; i++) {
                // Names are read with a 256-character limit, so longer names come back cut and
                // cannot match.
                String name = GL20.glGetActiveUniform(program, i, 256, len, size);
                if (targetName.equals(name)) {
                    IntBuffer idx = stack.ints(i);
                    IntBuffer result = stack.mallocInt(1);
                    // GL_UNIFORM_OFFSET gives the member's byte offset inside its block, which
                    // uploadMatrices passes to glBufferSubData.
                    GL31.glGetActiveUniformsiv(program, idx, GL31.GL_UNIFORM_OFFSET, result);
                    return result.get(0);
                }
            }
        }
        // -1 when no active uniform carries the name, which makes uploadMatrices skip that member.
        return -1;
    }

    /** 从 GlBufferAccessor 代理获取 Mojang UBO 的 GL 句柄 */
    private static int getMojangUBOHandle(GlBuffer buffer) {
        // A null buffer gives 0, which bindMojangProjectionUBO treats as no buffer.
        if (buffer == null) return 0;
        return ((GlBufferAccessor)(Object)buffer).jaltalix$getHandle();
    }

    /** 尝试绑定 Mojang 投影矩阵 UBO */
    private static boolean bindMojangProjectionUBO() {
        if (projBlockBinding < 0) return false;
        GpuBufferSlice projSlice = RenderSystem.getProjectionMatrixBuffer();
        if (projSlice == null || !(projSlice.buffer() instanceof GlBuffer glBuf)) return false;
        int handle = getMojangUBOHandle(glBuf);
        if (handle <= 0) return false;
        // Binds only the slice's offset and length, so the block sees the projection data inside
        // the larger buffer.
        GL30.glBindBufferRange(
            GL31.GL_UNIFORM_BUFFER, projBlockBinding, handle,
            projSlice.offset(), projSlice.length()
        );
        return true;
    }

    // ==================== 程序初始化 ====================

    /** 查询程序的 uniform 与 UBO 布局并分配自己的缓冲；同一程序只处理一次 */
    public static void setupProgram(int program) {
        // Only the last program id is remembered, so alternating between two programs repeats the
        // queries on every switch.
        if (program == currentProgram) return; // 已初始化
        currentProgram = program;
        // true only the first time this id is marked since clearLogged, so the layout is printed
        // once per program.
        boolean first = DebugLog.markLogged("prog_" + program);

        // ---- uniform 位置查询 ----
        findUniformLocation(program, "iris_NormalMat", "NormalMat", "normalMatrix");
        findUniformLocation(program, "tex", "Sampler0", "gtexture", "texture");
        findUniformLocation(program, "iris_LightmapTextureMatrix");

        // ---- iris_DynamicTransforms UBO ----
        try (var stack = MemoryStack.stackPush()) {
            // One int is reused for every query; each result is read before the next call
            // overwrites it.
            IntBuffer intBuf = stack.mallocInt(1);
            int dtIndex = GL31.glGetUniformBlockIndex(program, "iris_DynamicTransforms");
            // GL_INVALID_INDEX means the program has no active block of that name.
            if (dtIndex != GL31.GL_INVALID_INDEX) {
                // The binding index is where uploadMatrices later attaches its own buffer.
                GL31.glGetActiveUniformBlockiv(program, dtIndex, GL31.GL_UNIFORM_BLOCK_BINDING, intBuf);
                dynBlockBinding = intBuf.get(0);
                GL31.glGetActiveUniformBlockiv(program, dtIndex, GL31.GL_UNIFORM_BLOCK_DATA_SIZE, intBuf);
                dynBlockSize = intBuf.get(0);

                // 查字段偏移
                dynMVMatOffset = getUniformOffsetByName(program, "iris_DynamicTransforms.ModelViewMat");
                dynCMOffset = getUniformOffsetByName(program, "iris_DynamicTransforms.ColorModulator");
                dynTexMatOffset = getUniformOffsetByName(program, "iris_DynamicTransforms.TextureMat");
                dynModelOffsetOffset = getUniformOffsetByName(program, "iris_DynamicTransforms.ModelOffset");

                if (dynUBOHandle == 0)
                    dynUBOHandle = GL15.glGenBuffers();
                GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, dynUBOHandle);
                // Reallocates the owned buffer to this program's block size. uploadMatrices
                // refills the whole block each time, so no earlier content is needed.
                GL15.glBufferData(GL31.GL_UNIFORM_BUFFER, dynBlockSize, GL15.GL_DYNAMIC_DRAW);
                GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, 0);
                if (first) {
                    System.out.printf("[JaltaLix] Lite prog=%d UBO DynTransforms: bind=%d size=%d MV=%d Color=%d TexMat=%d Off=%d%n",
                        program, dynBlockBinding, dynBlockSize, dynMVMatOffset, dynCMOffset, dynTexMatOffset, dynModelOffsetOffset);
                }
            } else {
                // 没有 iris_DynamicTransforms
                dynBlockBinding = -1;
                dynBlockSize = 0;
                // With the binding and offsets at -1, uploadMatrices skips the whole dynamic
                // block.
                dynMVMatOffset = dynCMOffset = dynTexMatOffset = dynModelOffsetOffset = -1;
                if (first) System.err.println("[JaltaLix] Lite prog=" + program + ": iris_DynamicTransforms block not found!");
            }

            // ---- iris_Projection UBO ----
            int projIndex = GL31.glGetUniformBlockIndex(program, "iris_Projection");
            if (projIndex != GL31.GL_INVALID_INDEX) {
                GL31.glGetActiveUniformBlockiv(program, projIndex, GL31.GL_UNIFORM_BLOCK_BINDING, intBuf);
                projBlockBinding = intBuf.get(0);
                GL31.glGetActiveUniformBlockiv(program, projIndex, GL31.GL_UNIFORM_BLOCK_DATA_SIZE, intBuf);
                projBlockSize = intBuf.get(0);

                projProjMatOffset = getUniformOffsetByName(program, "iris_ProjMat");

                // As with the dynamic buffer, this one is generated once and resized per program.
                if (projUBOHandle == 0)
                    projUBOHandle = GL15.glGenBuffers();
                GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, projUBOHandle);
                GL15.glBufferData(GL31.GL_UNIFORM_BUFFER, projBlockSize, GL15.GL_DYNAMIC_DRAW);
                GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, 0);
                if (first) {
                    System.out.printf("[JaltaLix] Lite prog=%d UBO Projection: bind=%d size=%d ProjMat=%d%n",
                        program, projBlockBinding, projBlockSize, projProjMatOffset);
                }
            } else {
                // 没有 iris_Projection
                projBlockBinding = -1;
                projBlockSize = 0;
                // These values keep uploadMatrices from uploading a projection and make
                // bindMojangProjectionUBO return false.
                projProjMatOffset = -1;
                if (first) System.err.println("[JaltaLix] Lite prog=" + program + ": iris_Projection block not found!");
            }
        } catch (Exception e) {
            System.err.println("[JaltaLix] Lite: UBO setup failed: " + e);
        }
    }

    // ==================== 矩阵上传 ====================

    /** 主入口：上传 MV 矩阵、颜色调制器、纹理矩阵、模型偏移
     *  1. 复制当前绑定的 DynamicTransforms UBO 到自己的缓冲（无绑定则清零）
     *  2. 写入字段并绑定到 binding point
     *  3. uploadProjection 为真时：同样复制后写入投影矩阵并绑定
     *  4. uploadProjection 为假时：绑定 Mojang 的投影矩阵 UBO
     */
    public final void uploadMatrices(Matrix4f mv, Matrix4f proj, boolean uploadProjection) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Sixteen floats hold one 4x4 matrix, written in column-major order by JOML.
            FloatBuffer fb = stack.mallocFloat(16);
            IntBuffer buf = stack.mallocInt(1);
            lastBoundProjectionHandle = 0;

            // A program without the block (binding -1) has nothing to copy, write or bind.
            if (dynBlockBinding >= 0) {
                // ---- 复制原始 UBO 内容到自己的缓冲 (GL_COPY_READ/WRITE) ----
                GL30.glGetIntegeri_v(GL31.GL_UNIFORM_BUFFER_BINDING, dynBlockBinding, buf);
                int origDyn = buf.get(0);
                // The engine may bind a slice of a larger buffer, so the copy starts where the
                // bound range starts.
                long origDynStart = GL32.glGetInteger64i(GL31.GL_UNIFORM_BUFFER_START, dynBlockBinding);
                // Copies only from a different buffer. When nothing is bound, or the owned buffer
                // is still bound from an earlier upload, the block starts from zeros instead.
                if (origDyn > 0 && origDyn != dynUBOHandle) {
                    GL15.glBindBuffer(GL31.GL_COPY_READ_BUFFER, origDyn);
                    GL15.glBindBuffer(GL31.GL_COPY_WRITE_BUFFER, dynUBOHandle);
                    // dynBlockSize bytes are copied from the start of the bound range to offset 0
                    // of the owned buffer.
                    GL31.glCopyBufferSubData(GL31.GL_COPY_READ_BUFFER, GL31.GL_COPY_WRITE_BUFFER,
                        origDynStart, 0, dynBlockSize);
                } else {
                    GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, dynUBOHandle);
                    // calloc gives zeroed bytes on the MemoryStack, so the whole block must fit in
                    // that stack.
                    GL15.glBufferSubData(GL31.GL_UNIFORM_BUFFER, 0, stack.calloc(dynBlockSize));
                }
                this.bufferHandle = dynUBOHandle;

                // ---- Update: 写入 iris_DynamicTransforms UBO 字段 ----
                GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, dynUBOHandle);
                if (dynMVMatOffset >= 0) {
                    // clear resets the position to 0 and JOML's get leaves it there, so all 64
                    // bytes of the matrix are written at the member's offset.
                    fb.clear(); mv.get(fb);
                    GL15.glBufferSubData(GL31.GL_UNIFORM_BUFFER, dynMVMatOffset, fb);
                }
                if (dynTexMatOffset >= 0) {
                    // The texture matrix is always replaced by the identity.
                    fb.clear(); new Matrix4f().get(fb);
                    GL15.glBufferSubData(GL31.GL_UNIFORM_BUFFER, dynTexMatOffset, fb);
                }
                if (dynCMOffset >= 0) {
                    // An all-ones vec4 is written as the color modulator.
                    FloatBuffer cm = stack.floats(1f, 1f, 1f, 1f);
                    GL15.glBufferSubData(GL31.GL_UNIFORM_BUFFER, dynCMOffset, cm);
                }
                if (dynModelOffsetOffset >= 0) {
                    // Three zero floats, 12 bytes, are written as the model offset.
                    FloatBuffer zero = stack.floats(0f, 0f, 0f);
                    GL15.glBufferSubData(GL31.GL_UNIFORM_BUFFER, dynModelOffsetOffset, zero);
                }

                // ---- 绑 DynamicTransforms UBO 到 binding point ----
                GL30.glBindBufferBase(GL31.GL_UNIFORM_BUFFER, dynBlockBinding, dynUBOHandle);
            }

            // ---- 投影矩阵: 上传到自己的 UBO，或绑定 Mojang 的投影 UBO ----
            if (uploadProjection && projBlockBinding >= 0 && projProjMatOffset >= 0 && projUBOHandle > 0) {
                GL30.glGetIntegeri_v(GL31.GL_UNIFORM_BUFFER_BINDING, projBlockBinding, buf);
                int origProj = buf.get(0);
                if (origProj > 0 && origProj != projUBOHandle) {
                    // Recorded only when a different buffer was copied, so it stays 0 otherwise.
                    lastBoundProjectionHandle = origProj;
                    // The copy starts at the bound range, as for the dynamic transforms.
                    long origProjStart = GL32.glGetInteger64i(GL31.GL_UNIFORM_BUFFER_START, projBlockBinding);
                    // 已绑定其他缓冲：先复制其内容
                    GL15.glBindBuffer(GL31.GL_COPY_READ_BUFFER, origProj);
                    GL15.glBindBuffer(GL31.GL_COPY_WRITE_BUFFER, projUBOHandle);
                    GL31.glCopyBufferSubData(GL31.GL_COPY_READ_BUFFER, GL31.GL_COPY_WRITE_BUFFER,
                        origProjStart, 0, projBlockSize);
                } else {
                    GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, projUBOHandle);
                    GL15.glBufferSubData(GL31.GL_UNIFORM_BUFFER, 0, stack.calloc(projBlockSize));
                }

                // Rebinding is needed because the copy branch left the uniform-buffer target
                // untouched.
                GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, projUBOHandle);
                fb.clear(); proj.get(fb);
                GL15.glBufferSubData(GL31.GL_UNIFORM_BUFFER, projProjMatOffset, fb);
                GL30.glBindBufferBase(GL31.GL_UNIFORM_BUFFER, projBlockBinding, projUBOHandle);
            } else if (!uploadProjection) {
                // 只需绑定 Mojang 的投影 UBO 到 binding point
                bindMojangProjectionUBO();
            }
        }
    }

    // ==================== 其他 getter ====================
    private static void placeholder() {}

    /**
     * The handle is 0 before setup and after deleteBuffers; the size and offset describe the last
     * program set up.
     */
    public static int getProjectionUBOHandle() { return projUBOHandle; }
    public static int getProjectionBlockSize() { return projBlockSize; }
    public static int getProjMatOffset() { return projProjMatOffset; }

    /**
     * Forces the next setupProgram call to query again, even for the same id; buffers and layout
     * fields are kept.
     */
    public static void resetState() {
        currentProgram = -1;
        lastBoundProjectionHandle = 0;
    }

    /**
     * Frees both owned GL buffers and zeroes their handles, so the next setupProgram generates
     * fresh ones, then resets the program id.
     */
    public static void deleteBuffers() {
        if (dynUBOHandle != 0) { GL15.glDeleteBuffers(dynUBOHandle); dynUBOHandle = 0; }
        if (projUBOHandle != 0) { GL15.glDeleteBuffers(projUBOHandle); projUBOHandle = 0; }
        resetState();
    }
}

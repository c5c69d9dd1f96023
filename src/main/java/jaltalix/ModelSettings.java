package jaltalix;

/**
 * A snapshot of the figures the perf HUD shows: frame rate, model names, per-stage frame timings
 * in milliseconds, async counters and draw calls. A new instance is all zero, false and null.
 */
public class ModelSettings {
    public int fps;
    public String configName;
    public String activeName;
    public String fallback;
    public boolean pipelineOn;

    public float renderTickMs;
    public float pipeMs;
    public float uploadMs;
    public float graphExecMs;
    public float copyMs;
    public float workerMs;
    public float publishMs;
    /**
     * The only timing counted in microseconds and kept as a long; the other timings are float
     * milliseconds.
     */
    public long gpuMicros;

    public float pubRender;
    public float pubDispatch;
    public float pubBuild;
    public float pubCopy;
    public float pubAttach;
    public float pubOther;

    public float avatarMs;
    public float avatarDrawMs;
    public float prepMs;
    public float attachMs;
    public float debugMs;

    /**
     * Counters of async work; this class only holds them, so they mean what the code filling them
     * counts.
     */
    public int asyncSubmitted;
    public int asyncPublished;
    public int asyncRejected;
    public int asyncDropped;

    public int drawCalls;
}

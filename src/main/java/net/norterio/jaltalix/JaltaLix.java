package net.norterio.jaltalix;

/**
 * Common entry of the mod. It touches no client class, so it is safe on either side.
 */
public final class JaltaLix {
    private JaltaLix() {
    }

    public static void init() {
        System.out.println("[JaltaLix] Initializing");
    }

    /**
     * Prints the loader and the process id, for example to attach a native debugger.
     */
    public static void logClientPid(String loader) {
        // ProcessHandle.current().pid() is this JVM's own process id, the one a native debugger
        // attaches to.
        System.out.println("[JaltaLix] " + loader + " client PID: " + ProcessHandle.current().pid());
    }
}

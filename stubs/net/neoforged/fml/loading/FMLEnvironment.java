// Stand-in for FML's FMLEnvironment: this host is always a client; the system property
// "jaltalix.production" (true = production, absent or false = development) picks the environment.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {
    }

    public static Dist getDist() {
        return Dist.CLIENT;
    }

    public static boolean isProduction() {
        return Boolean.getBoolean("jaltalix.production");
    }
}

package jaltalix;

import java.util.function.Function;

/**
 * Creates the {@link ModelRenderer} of a loaded model through the factory the client installs.
 */
public final class ModelRendererRegistry {
    private static Function<CsmModelHandle, ModelRenderer> factory;

    private ModelRendererRegistry() {}

    public static void setFactory(Function<CsmModelHandle, ModelRenderer> rendererFactory) {
        // A later call replaces the factory for every later create.
        factory = rendererFactory;
    }

    public static ModelRenderer create(CsmModelHandle model) {
        // Until setFactory has run, the factory is null and this throws NullPointerException.
        return factory.apply(model);
    }
}

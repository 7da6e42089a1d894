/*
 * As a transformation, wraps each non-null resource in a LazyDrawableResource bound to the
 * resources; as a loader factory, builds an ArrowStateHolder over the resources and the registry's
 * loader for Uri models producing AssetFileDescriptor data.
 */
package model.loader;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;

import app.jalrivel.Transformation;
import drawable.LazyDrawableResource;
import engine.LoadedResource;
import options.LoadOptions;

public final class ResourceLoaderFactory implements ModelLoaderFactory, Transformation {
    public final Resources resources;

    public ResourceLoaderFactory(Resources resources) {
        this.resources = resources;
    }

    @Override // app.jalrivel.Transformation
    public final LoadedResource transform(LoadedResource resource, LoadOptions options) {
        // A null resource passes through as null, with no wrapper.
        if (resource == null) {
            return null;
        }
        return new LazyDrawableResource(resources, resource);
    }

    @Override // model.loader.ModelLoaderFactory
    public final BaseBean build(ModelLoaderRegistry registry) {
        return new ArrowStateHolder(resources, registry.buildLoader(Uri.class, AssetFileDescriptor.class));
    }
}

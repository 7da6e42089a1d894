/*
 * Builds model loaders from registered entries whose model and data classes match a request,
 * creating each matching loader through its entry's factory. Several matching loaders are combined
 * into one ArrowStateHolder, and a single match is returned as it is. buildLoader and getLoaders
 * share the active set: a factory may call back into the registry while its own entry is marked
 * active, and that entry is then skipped. Methods are synchronized on the registry, so these
 * nested calls re-enter on the same thread.
 */
package model.loader;

import app.prefs.PreferenceStore;

import com.bumptech.glide.h_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class ModelLoaderRegistry {

    public static final UiStatusTask DEFAULT_FACTORY = new UiStatusTask(10);

    /**
     * Returned by buildLoader when nothing was built but at least one entry was skipped as active,
     * so a nested lookup gets an empty loader instead of an exception.
     */
    public static final EmptyLoader EMPTY_LOADER = new EmptyLoader(2);
    /**
     * Entries are searched in list order, and built loaders keep that order.
     */
    public final ArrayList<LoaderEntry> entries;
    // Entries whose loaders are currently being built; guards against recursive lookups.
    public final HashSet<LoaderEntry> active;
    public final PreferenceStore factory;

    public final UiStatusTask multiLoaderFactory;

    public ModelLoaderRegistry(PreferenceStore factory) {
        UiStatusTask defaultFactory = DEFAULT_FACTORY;
        this.entries = new ArrayList<>();
        this.active = new HashSet<>();
        this.factory = factory;
        this.multiLoaderFactory = defaultFactory;
    }

    /**
     * Example: entries (Uri, InputStream) and (Object, InputStream) with model Uri and data
     * InputStream both match, so two loaders are wrapped in an ArrowStateHolder. With no match and
     * nothing skipped, h_2 is thrown.
     */
    public final synchronized BaseBean buildLoader(Class model, Class data) {
        try {
            ArrayList loaders = new ArrayList();
            boolean skipped = false;
            Iterator<LoaderEntry> it = this.entries.iterator();
            while (it.hasNext()) {
                LoaderEntry next = it.next();
                if (this.active.contains(next)) {
                    skipped = true;
                } else if (next.modelClass.isAssignableFrom(model) && next.dataClass.isAssignableFrom(data)) {
                    // The entry stays active while its factory runs, so a recursive buildLoader or
                    // getLoaders call from that factory skips it instead of looping.
                    this.active.add(next);
                    BaseBean loader = next.factory.build(this);
                    this.active.remove(next);
                    loaders.add(loader);
                }
            }
            if (loaders.size() > 1) {
                return new ArrowStateHolder(1, loaders, this.factory);
            } else if (loaders.size() == 1) {
                return (BaseBean) loaders.get(0);
            } else {
                if (skipped) {
                    return EMPTY_LOADER;
                }
                throw new h_2("Failed to find any ModelLoaders for model: " + model + " and data: " + data);
            }
        } catch (Throwable e) {
            // A throwing factory skips the remove after it, so the whole set is cleared rather
            // than leaving entries marked active and skipped by later lookups.
            this.active.clear();
            throw e;
        }
    }

    /**
     * Matches on model class only, and returns an empty list instead of throwing when nothing
     * matches.
     */
    public final synchronized ArrayList getLoaders(Class model) {
        try {
            ArrayList arrayList = new ArrayList();
            Iterator<LoaderEntry> it = this.entries.iterator();
            while (it.hasNext()) {
                LoaderEntry next = it.next();
                if (!this.active.contains(next) && next.modelClass.isAssignableFrom(model)) {
                    this.active.add(next);
                    BaseBean loader = next.factory.build(this);
                    this.active.remove(next);
                    arrayList.add(loader);
                }
            }
            return arrayList;
        } catch (Throwable e) {
            this.active.clear();
            throw e;
        }
    }

    /**
     * Lists each distinct data class for the model in entry order, without building loaders or
     * consulting the active set.
     */
    public final synchronized ArrayList getDataClasses(Class model) {
        ArrayList arrayList = new ArrayList();
        for (LoaderEntry loaderEntry : this.entries) {
            if (!arrayList.contains(loaderEntry.dataClass) && loaderEntry.modelClass.isAssignableFrom(model)) {
                arrayList.add(loaderEntry.dataClass);
            }
        }
        return arrayList;
    }
}

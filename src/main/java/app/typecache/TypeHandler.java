/*
 * Pairs a class with the Transcoder that handles values of that class.
 */
package app.typecache;

import app.codec.Transcoder;

public final class TypeHandler {
    public final Class type;
    public final Transcoder handler;
    
    public TypeHandler(Class type, Transcoder handler) {
        this.type = type;
        this.handler = handler;
    }
}

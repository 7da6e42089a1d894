/*
 * Pairs a class with the Decoder used for it.
 */
package app.typecache;

import app.codec.Decoder;

public final class TypeBinding {
    public final Class type;
    public final Decoder mapping;
    
    public TypeBinding(Class type, Decoder mapping) {
        this.type = type;
        this.mapping = mapping;
    }
}

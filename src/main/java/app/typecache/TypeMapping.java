/*
 * Immutable triple of a class, an element class and a Converter, all set once in the constructor.
 */
package app.typecache;

import app.codec.Converter;

public final class TypeMapping {
    public final Class type;
    public final Class elementType;
    public final Converter converter;
    
    public TypeMapping(Class type, Class elementType, Converter converter) {
        this.type = type;
        this.elementType = elementType;
        this.converter = converter;
    }
}

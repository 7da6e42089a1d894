/*
 * A subtype of ReflectElement that adds no members; CallableMember returns it as its return type.
 */
package app.reflect;

public interface Classifier extends ReflectElement {

}

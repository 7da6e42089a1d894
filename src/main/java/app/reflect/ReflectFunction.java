/*
 * A callable member that also carries FunctionMarker, adding no members.
 */
package app.reflect;

import lang.FunctionMarker;

public interface ReflectFunction extends CallableMember, FunctionMarker {

}

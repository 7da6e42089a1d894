/*
 * Joins the base getter contract with a one-argument function, adding no members.
 */
package app.reflect;

import functions.OneArgFunction;

public interface PropertyGetter extends BaseGetter, OneArgFunction {

}

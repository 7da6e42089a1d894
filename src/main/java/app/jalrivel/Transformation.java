/*
 * Contract for turning a resource into another, given a second argument.
 */
package app.jalrivel;

import app.load.AGPermissionListener;

import app.engine.PartnerCancelListener;

public interface Transformation {
    PartnerCancelListener transform(PartnerCancelListener resource, AGPermissionListener outHeight);
}

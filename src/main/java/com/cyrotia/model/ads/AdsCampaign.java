/*
 * Plain bean of a campaign's numeric id, name and destination id, read and written only through
 * its getters and setters.
 */
package com.cyrotia.model.ads;

/** An ad campaign of a destination. */
public class AdsCampaign {

    /**
     * Primitive long, so an unset id reads as 0 rather than null.
     */
    private long id;
    private String name;
    private String destinationId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }
}

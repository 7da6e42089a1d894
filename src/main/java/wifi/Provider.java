/*
 * Plain data holder for a provider's id, its destination's id and its name, each read and written
 * through a getter and setter with no checks, so any can stay null.
 */
package wifi;

/** A guest Wi-Fi provider of a destination. */
public class Provider {

    private String id;
    private String destinationId;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

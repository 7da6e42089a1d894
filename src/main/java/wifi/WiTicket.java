/*
 * Plain data holder for a ticket's seven string ids; the getters and setters store and return
 * references without checks, so each field stays null until set, and nothing here checks that the
 * ids agree with one another or with other records.
 */
package wifi;

/** A guest Wi-Fi ticket: the net and connection a provider grants at a partner of a destination. */
public class WiTicket {

    private String id;
    private String destinationId;
    private String partnerId;
    private String businessId;
    /**
     * The net and the connection are held as two separate ids, so one can be set without the
     * other.
     */
    private String wifiId;
    private String wifiConnId;
    /**
     * The provider is kept as a plain string id, not as a Provider object.
     */
    private String providerId;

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

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getWifiId() {
        return wifiId;
    }

    public void setWifiId(String wifiId) {
        this.wifiId = wifiId;
    }

    public String getWifiConnId() {
        return wifiConnId;
    }

    public void setWifiConnId(String wifiConnId) {
        this.wifiConnId = wifiConnId;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }
}

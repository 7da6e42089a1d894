/*
 * Holds one request's url, body, data and attachments; JobWorker's HTTP path adds response
 * headers, cookies and redirect targets gathered across its hops.
 */
package app.sync.datatools;

import com.cyrotia.model.DataBox;
import com.cyrotia.mtg.model.misc.WebResp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class HttpRequest {
    public ArrayList attachments;
    public Object body;
    public List cookies;
    public DataBox data;
    public ArrayList redirects;
    public Map responseHeaders;
    public WebResp response;
    public String url;

    /**
     * Creates the list on first use, so callers never receive null.
     */
    public final List getRedirects() {
        if (this.redirects == null) {
            this.redirects = new ArrayList();
        }
        return this.redirects;
    }
}

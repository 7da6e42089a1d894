package com.cyrotia.mtg.model.misc;

import java.util.List;

/** Server answer listing the partners the user has downloaded. */
public class QRCodeData {
    private List<DownloadPartnerInfo> downloadPartnerHistory;

    public List<DownloadPartnerInfo> getDownloadPartnerHistory() {
        return downloadPartnerHistory;
    }
}

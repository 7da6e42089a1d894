/*
 * Callback for a WebView JavaScript evaluation that receives the page's HTML as a Java-escaped
 * string. It parses the HTML with jsoup and collects the href of every anchor whose link-type
 * attribute contains rss. The mode decides which web view client type the owner is cast to and
 * which activity collection receives the links. Mode 0 uses a WebActivityHost's roomIdSet, mode 1
 * a HotelPageWebViewClient's activity, and other modes a HotelWebViewClient's loadedUrls. Failures
 * inside the try are logged under a tag chosen per mode, and links added before a failure stay
 * collected.
 */
package com.cyrotia.audioguide.ui.activities;

import android.webkit.ValueCallback;
import android.webkit.WebViewClient;

import java.util.ArrayList;

import com.cyrotia.audioguide.ui.activities.hotels.HotelWebViewClient;
import com.cyrotia.audioguide.ui.activities.hotels.HotelPageWebViewClient;
import crashlog.FileLogger;
import org.apache.commons.text.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public final class RssLinkExtractor implements ValueCallback {
    public final WebViewClient owner;
    public final int mode;

    public RssLinkExtractor(WebViewClient webViewClient, int mode) {
        this.mode = mode;
        this.owner = webViewClient;
    }

    @Override
    public final void onReceiveValue(Object value) {
        WebViewClient webViewClient = this.owner;
        switch (this.mode) {
            case 0:
                // The value must be a String. Any other type makes this cast throw, and the try
                // below does not cover it because the cast sits before it.
                String pageHtml = (String) value;
                try {
                    // unescapeJava turns escapes such as \" and \n back into plain characters
                    // before parsing. The selector keeps only a elements that carry an href.
                    ArrayList select = Jsoup.parse(StringEscapeUtils.unescapeJava(pageHtml)).select("a[href]");
                    int size = select.size();
                    for (int i = 0; i < size; i++) {
                        Element element = (Element) select.get(i);
                        // The link-type value only has to contain rss, so a value such as rss-feed
                        // also matches. Anchors without the attribute are skipped by the null
                        // check before getValue is called.
                        if (element.attribute("link-type") != null && element.attribute("link-type").getValue().contains("rss")) {
                            WebActivityHost webActivityHost = (WebActivityHost) webViewClient;
                            // The owner is cast only when a matching link is found, so a page with
                            // no rss links never checks the owner's type.
                            webActivityHost.activity.roomIdSet.add(element.attribute("href").getValue());
                        }
                    }
                    return;
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("WebActivityForCustomNode", "Exception!!!", e);
                    return;
                }
            case 1:
                String hotelHtml = (String) value;
                try {
                    ArrayList select2 = Jsoup.parse(StringEscapeUtils.unescapeJava(hotelHtml)).select("a[href]");
                    int size2 = select2.size();
                    for (int i = 0; i < size2; i++) {
                        Element element2 = (Element) select2.get(i);
                        if (element2.attribute("link-type") != null && element2.attribute("link-type").getValue().contains("rss")) {
                            HotelPageWebViewClient hotelPageWebViewClient = (HotelPageWebViewClient) webViewClient;
                            // Mode 1 collects into rssLinks on the HotelPageWebViewClient's
                            // activity instead of rssLinks.
                            hotelPageWebViewClient.activity.rssLinks.add(element2.attribute("href").getValue());
                        }
                    }
                    return;
                } catch (Exception e2) {
                    FileLogger.logErrorWithThrowable("HotelInfoHotelAndCityEnterActivity", "Exception!!!", e2);
                    return;
                }
            default:
                String notificationHtml = (String) value;
                try {
                    ArrayList select3 = Jsoup.parse(StringEscapeUtils.unescapeJava(notificationHtml)).select("a[href]");
                    int size3 = select3.size();
                    for (int i = 0; i < size3; i++) {
                        Element element3 = (Element) select3.get(i);
                        if (element3.attribute("link-type") != null && element3.attribute("link-type").getValue().contains("rss")) {
                            // Any mode other than 0 or 1 expects a HotelWebViewClient owner.
                            HotelWebViewClient hotelWebViewClient = (HotelWebViewClient) webViewClient;
                            hotelWebViewClient.activity.loadedUrls.add(element3.attribute("href").getValue());
                        }
                    }
                    return;
                } catch (Exception e3) {
                    FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity", "Exception!!!", e3);
                    return;
                }
        }
    }
}

/*
 * Runs one of three background jobs chosen by taskType, with argument as input, and returns a
 * plain Object that the caller must cast. Type 0 fetches the RSS feed at argument with an HTTP GET
 * and parses it with a DOM parser. It returns an ArrayList of RssItem for the items of the first
 * channel, at most 300; network, empty-body and parse failures give an empty or partial list, not
 * an exception. Type 1 requests a preview for argument in the current language as an HtmlHolder.
 * Any other type requests how-it-works data for argument as a HelpData array.
 */
package app.rss;

import android.text.Html;

import com.cyrotia.audioguide.data.hotels.HelpData;
import com.cyrotia.audioguide.data.hotels.HtmlHolder;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import app.prefs.PreferenceStore;
import crashlog.FileLogger;
import util.StringUtils;
import xml.XmlHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class RssFetchTask implements Callable {

    /**
     * 0 selects the feed download, 1 the preview, and any other value the help data. It is fixed
     * at construction.
     */
    public final int taskType;

    /**
     * The feed address for type 0; for the other types, the value appended to the endpoint path.
     */
    public final String argument;

    public RssFetchTask(String argument, int taskType) {
        this.taskType = taskType;
        this.argument = argument;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws Exception {
        switch (this.taskType) {
            case 0: {
                String url = this.argument;
                ArrayList list = new ArrayList<>();
                String content;
                try {
                    String requestUrl = !url.startsWith("http") ? "https://".concat(url) : url;
                    HttpURLConnection connection = null;
                    BufferedReader reader = null;
                    String response = null;
                    try {
                        connection = (HttpURLConnection) new URL(requestUrl).openConnection();
                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                        // No streaming mode: a GET sends no body, and a connection in streaming
                        // mode without output refuses to read the answer.
                        // Both timeouts are 15000 ms. A stalled server lands in the catch below
                        // and yields an empty list.
                        connection.setReadTimeout(15000);
                        connection.setConnectTimeout(15000);
                        // getInputStream throws when the connection fails and on error status
                        // codes such as 404. The catch below turns that into a null response.
                        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuilder builder = new StringBuilder();
                        // Each line is appended with a newline so that whitespace between
                        // attributes and words is kept.
                        while (true) {
                            String line = reader.readLine();
                            if (line == null) {
                                break;
                            }
                            builder.append(line).append('\n');
                        }
                        // An empty body leaves response null, which skips parsing and returns an
                        // empty list.
                        if (builder.length() > 0) {
                            response = builder.toString();
                        }
                    } catch (Exception e) {
                        FileLogger.error("RssParser", "Exception!!!", e);
                    } finally {
                        // Disconnect and close run whether reading succeeded or failed; a failed
                        // close is only logged.
                        if (connection != null) {
                            connection.disconnect();
                        }
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                FileLogger.error("RssParser", "Exception!!!", e);
                            }
                        }
                    }
                    content = response;
                } catch (Exception e) {
                    content = null;
                }
                if (content != null) {
                    try {
                        // External entity loading is switched off where the parser accepts these
                        // feature names. A parser that rejects them throws, and the failure is
                        // ignored so parsing goes on with its defaults.
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        try {
                            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        } catch (Exception e) {
                            // the platform parser does not support these features
                        }
                        Document document = null;
                        try {
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            InputSource source = new InputSource();
                            // The text was already decoded by InputStreamReader with the platform
                            // default charset. Because it is parsed as a character stream, any
                            // encoding named in the XML declaration does not change it.
                            source.setCharacterStream(new StringReader(content));
                            document = builder.parse(source);
                        } catch (Exception e) {
                            // an unparsable feed yields an empty list
                        }
                        if (document != null) {
                            // Only the first channel is read, and a document without one gives an
                            // empty list. The default factory is not namespace aware, so tag names
                            // below must match with their prefixes, as in media:thumbnail.
                            Element channel = (Element) document.getElementsByTagName("channel").item(0);
                            if (channel != null) {
                                NodeList items = channel.getElementsByTagName("item");
                                int length = items.getLength();
                                // A feed of 450 items yields only its first 300, in document
                                // order.
                                if (length > 300) {
                                    length = 300;
                                }
                                for (int index = 0; index < length; index++) {
                                    Element itemElement = (Element) items.item(index);
                                    String title = XmlHelper.getElementValue(itemElement, "title");
                                    // getElementsByTagName searches all descendants, so the first
                                    // description anywhere inside the item is used.
                                    // Html.fromHtml(...).toString() keeps only its text without
                                    // markup, and a missing tag leaves description null.
                                    NodeList descriptions = itemElement.getElementsByTagName("description");
                                    String description;
                                    if (descriptions != null && descriptions.item(0) != null) {
                                        description = Html.fromHtml(descriptions.item(0).getTextContent()).toString();
                                    } else {
                                        description = null;
                                    }
                                    String pubDate = XmlHelper.getElementValue(itemElement, "pubDate");
                                    String link = XmlHelper.getElementValue(itemElement, "link");
                                    // Without a link, fall back to a permalink guid
                                    if (link == null || link.isEmpty()) {
                                        NodeList guids = itemElement.getElementsByTagName("guid");
                                        if (guids != null && guids.getLength() > 0) {
                                            Node permaLink = guids.item(0).getAttributes().getNamedItem("isPermaLink");
                                            String isPermaLink = permaLink != null ? permaLink.getNodeValue() : null;
                                            // A guid is used unless isPermaLink is present with a
                                            // value other than "true": a guid with
                                            // isPermaLink="false" is skipped, and one with no
                                            // attribute is taken.
                                            if (isPermaLink == null || isPermaLink.equals("true")) {
                                                link = XmlHelper.getElementValue(itemElement, "guid");
                                            }
                                        }
                                    }
                                    // ... and then to an MP3 enclosure
                                    if (link == null || link.isEmpty()) {
                                        NodeList enclosures = itemElement.getElementsByTagName("enclosure");
                                        for (int i = 0; i < enclosures.getLength(); i++) {
                                            Element enclosure = (Element) enclosures.item(i);
                                            if (enclosure != null) {
                                                // getAttribute returns an empty string, not null,
                                                // for a missing attribute, so an audio/mpeg
                                                // enclosure without url sets link to "". The first
                                                // audio/mpeg enclosure ends the search; with none,
                                                // link stays null or empty.
                                                String type = enclosure.getAttribute("type");
                                                String enclosureUrl = enclosure.getAttribute("url");
                                                if ("audio/mpeg".equals(type) && enclosureUrl != null) {
                                                    link = enclosureUrl;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    NodeList imageLinks = itemElement.getElementsByTagName("image_link");
                                    NodeList thumbnails = itemElement.getElementsByTagName("media:thumbnail");
                                    NodeList googleImageLinks = itemElement.getElementsByTagName("g:image_link");
                                    NodeList itunesImages = itemElement.getElementsByTagName("itunes:image");
                                    NodeList mediaContents = itemElement.getElementsByTagName("media:content");
                                    NodeList enclosureImages = itemElement.getElementsByTagName("enclosure");
                                    // The first non-empty image tag wins; enclosures only count when typed as PNG or JPEG
                                    NodeList images;
                                    boolean fromEnclosures;
                                    // The order is image_link, media:thumbnail, g:image_link,
                                    // itunes:image, media:content, then enclosure. An item with
                                    // both a thumbnail and a JPEG enclosure takes the thumbnail.
                                    if (imageLinks != null && imageLinks.getLength() > 0) {
                                        images = imageLinks;
                                        fromEnclosures = false;
                                    } else if (thumbnails != null && thumbnails.getLength() > 0) {
                                        images = thumbnails;
                                        fromEnclosures = false;
                                    } else if (googleImageLinks != null && googleImageLinks.getLength() > 0) {
                                        images = googleImageLinks;
                                        fromEnclosures = false;
                                    } else if (itunesImages != null && itunesImages.getLength() > 0) {
                                        images = itunesImages;
                                        fromEnclosures = false;
                                    } else if (mediaContents != null && mediaContents.getLength() > 0) {
                                        images = mediaContents;
                                        fromEnclosures = false;
                                    } else if (enclosureImages != null && enclosureImages.getLength() > 0) {
                                        images = enclosureImages;
                                        fromEnclosures = true;
                                    } else {
                                        images = null;
                                        fromEnclosures = false;
                                    }
                                    String imageUrl = null;
                                    if (images != null) {
                                        Element image = null;
                                        // Among enclosures only the first one typed image/png or
                                        // image/jpeg is taken. If none matches, image stays null
                                        // and the item gets no image, since the first-element
                                        // fallback applies only to the other tags.
                                        if (fromEnclosures) {
                                            for (int i = 0; i < images.getLength(); i++) {
                                                Element candidate = (Element) images.item(i);
                                                if (candidate != null) {
                                                    String type = candidate.getAttribute("type");
                                                    if ("image/png".equals(type) || "image/jpeg".equals(type)) {
                                                        image = candidate;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        if (image == null && !fromEnclosures) {
                                            image = (Element) images.item(0);
                                        }
                                        if (image != null) {
                                            // The address comes from url, then href, then the
                                            // element's text, each step taken when the attribute
                                            // is empty. For example, <itunes:image href="a.jpg"/>
                                            // yields a.jpg through href, and
                                            // <image_link>a.jpg</image_link> yields it from its
                                            // text child.
                                            imageUrl = image.getAttribute("url");
                                            if (imageUrl == null || imageUrl.isEmpty()) {
                                                imageUrl = image.getAttribute("href");
                                                if (imageUrl == null || imageUrl.isEmpty()) {
                                                    imageUrl = null;
                                                    if (image.hasChildNodes()) {
                                                        // Use the last text or CDATA child as the address
                                                        for (Node child = image.getFirstChild(); child != null; child = child.getNextSibling()) {
                                                            // The value is not trimmed, so surrounding
                                                            // whitespace stays in imageUrl. An element whose
                                                            // children are all elements leaves imageUrl null.
                                                            if (child.getNodeType() == Node.TEXT_NODE
                                                                    || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                                                                imageUrl = child.getNodeValue();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Every item within the cap is added, even one whose fields
                                    // are all null.
                                    RssItem rssItem = new RssItem();
                                    rssItem.title = title;
                                    rssItem.link = link;
                                    rssItem.description = description;
                                    rssItem.pubDate = pubDate;
                                    rssItem.imageUrl = imageUrl;
                                    list.add(rssItem);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // items parsed so far are kept
                    }
                }
                // The list keeps feed order and is empty when fetching or parsing failed before
                // the first item.
                return list;
            }
            case 1: {
                String id = this.argument;
                // The address is joined from the base path, the id, a slash and the current
                // language from PreferenceStore, and the answer is requested as an HtmlHolder.
                // Nothing here catches, so any exception reaches the caller of call.
                return HttpRequestHelper.sendHttpRequest(StringUtils.concat("https://api.example/rest/tnode/preview/", id, "/", PreferenceStore.instance.getCurrentLanguage()), "", HtmlHolder.class, false);
            }
            default:
                // Every taskType other than 0 and 1 ends here: the argument is appended to the
                // how-it-works path, and the answer is requested as a HelpData array.
                return HttpRequestHelper.sendHttpRequest("https://api.example/rest/site/howitworks/" + this.argument, "", HelpData[].class, false);
        }
    }
}

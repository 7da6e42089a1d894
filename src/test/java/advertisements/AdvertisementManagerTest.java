/*
 * Robolectric test that puts two nodes and two ads into a fresh destination, checks the offers
 * node built over them, then follows a link node through a real activity and checks the ad ids
 * handed to the offers grid. The ads list and the manager's state are static, so the test sets
 * them before use and the @After method clears them for the next test.
 */
package advertisements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.ui.activities.GoToUrlActivity;
import com.cyrotia.audioguide.ui.activities.LinkNavigationActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoAdvertisementsGridActivity;
import com.cyrotia.mtg.model.hotel.Link;
import com.cyrotia.mtg.model.hotel.Node;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The offers tree groups the destination's nodes by their ads' kind; a link node to the offers grid narrows the ads list by the ads filter. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementManagerTest {

    /**
     * Builds an ad with a single tag key; its campaign id is what a node's speIds entry names in
     * the test below.
     */
    private static AdvertisementItem ad(String campaignId, String type, String speType, String tagKey) {
        AdvertisementItem item = new AdvertisementItem();
        item.campaignId = campaignId;
        item.type = type;
        item.speType = speType;
        item.tagKeys = Arrays.asList(tagKey);
        return item;
    }

    /**
     * Params is set to an empty map rather than left unset; speIds may be null, as for the root
     * and link nodes.
     */
    private static Node node(String id, List<String> speIds) {
        Node node = new Node();
        node.setId(id);
        node.setSpeIds(speIds);
        node.setParams(new HashMap<String, Object>());
        return node;
    }

    @After
    public void noAdsLeftForOtherTests() {
        // the ads list is process-wide
        AdvertisementManager.advertisements = new java.util.ArrayList();
        AdvertisementManager.reset();
    }

    @Test
    public void offersTreeAndAdsFilter() {
        JsonDoc doc = new JsonDoc("1");
        doc.nodes.put("food", node("food", Arrays.asList("c-welcome")));
        doc.nodes.put("sights", node("sights", Arrays.asList("c-museum")));
        AppData.getInstance().setContainer(null); // no partner left by other tests: its nodes come before the destination's
        AppData.getInstance().setDestination(new DestinationDAO(doc));
        // Reset runs before the ads are set, so nothing an earlier test left in the manager is
        // kept when the tree is built.
        AdvertisementManager.reset();
        AdvertisementManager.advertisements = Arrays.asList(ad("c-welcome", "BNR", "DISCOUNT", ":s:eat_drink"),
                ad("c-museum", "MRK", "GIFT", ":s:sights"));

        Node root = node("paris", null);
        root.setChildNodeIds(Arrays.asList("food", "sights"));
        Node offers = AdvertisementManager.buildOffersNode(root);
        // One DISCOUNT ad and one GIFT ad are expected to give a discount group and a present
        // group, followed by an all group, in this order.
        assertEquals(Arrays.asList("offers_discount", "offers_present", "offers_all"), offers.getChildNodeIds());
        // food alone falls under the discount group, since its speIds name c-welcome, the DISCOUNT
        // ad's campaign, while sights names the GIFT ad's.
        assertEquals(Arrays.asList("food"), AppData.getInstance().getNodeById("offers_discount").getChildNodeIds());

        Node eat = node("eat", null);
        eat.setType("LINK");
        Link link = new Link();
        link.setActivity("ADVERTISEMENTS");
        // The filter ":s:eat" is a prefix of c-welcome's tag ":s:eat_drink" but not of c-museum's
        // ":s:sights", and the type param names both ad types, so only the filter tells the two
        // apart.
        link.setFilters(Arrays.asList(":s:eat"));
        link.setParams(Map.of("type", "BNR,MRK"));
        eat.setLink(link);
        AppData.getInstance().setNormalStart();
        // GoToUrlActivity serves as the LinkNavigationActivity here; setup() takes it through
        // creation to a resumed state before the node is started.
        LinkNavigationActivity from = Robolectric.buildActivity(GoToUrlActivity.class).setup().get();
        assertTrue(from.startNodeActivity(eat));
        Intent grid = shadowOf(from).getNextStartedActivity();
        // The started intent is read from the shadow rather than run, so the grid activity itself
        // is never created.
        assertEquals(HotelInfoAdvertisementsGridActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals(Arrays.asList("c-welcome"), grid.getStringArrayListExtra("advList"));
    }
}

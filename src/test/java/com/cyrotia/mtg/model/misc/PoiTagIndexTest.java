package com.cyrotia.mtg.model.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The fast map's filter tree: filtering by the pois in view drops empty tags without touching the
 * shared tree, and a root with a single branch shows that branch's children.
 */
public class PoiTagIndexTest {

    static PoiTagIndex tag(String id, String... pois) {
        PoiTagIndex t = new PoiTagIndex(id);
        t.getPoiIds().addAll(Arrays.asList(pois));
        return t;
    }

    static PoiTagIndex tree() {
        PoiTagIndex root = tag("root");
        PoiTagIndex sight = tag("sight");
        sight.getChildTags().put("museum", tag("museum", "p1", "p2"));
        sight.getChildTags().put("church", tag("church", "p3"));
        root.getChildTags().put("sight", sight);
        return root;
    }

    @Test
    public void filteringACloneKeepsOnlyTagsWithVisiblePois() throws Exception {
        PoiTagIndex shared = tree();
        PoiTagIndex copy = (PoiTagIndex) shared.clone();
        copy.filterByPoiIds(new HashSet<>(Arrays.asList("p2")));

        PoiTagIndex sight = copy.getChildTag("sight");
        assertEquals(1, sight.getChildTags().size());
        assertEquals(new HashSet<>(Arrays.asList("p2")), sight.getChildTag("museum").getPoiIds());
        assertEquals(2, shared.getChildTag("sight").getChildTags().size());
        assertEquals(2, shared.getChildTagRecursive("museum").getPoiIds().size());
    }

    @Test
    public void singleBranchLevelsAreSkipped() {
        PoiTagIndex root = tree();
        root.reduceTreeLevels();
        assertTrue(root.getChildTags().containsKey("museum"));
        assertTrue(root.getChildTags().containsKey("church"));
        assertNull(root.getChildTag("sight"));
    }
}

/*
 * Exercises PoiTagIndex on a fixed three-level tree: root → food → {pizza with p1 and p2, sushi
 * with p3}. The tests filter a clone by poi ids, filter with no match, collapse the single-child
 * level, and number the nodes and then sort children by their index.
 */
package com.cyrotia.mtg.model.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** The poi filter tree the filter screens narrow: filtering, level reduction, numbering. */
public class PoiTagIndexTest {

	private static PoiTagIndex tag(String id, String... poiIds) {
		PoiTagIndex t = new PoiTagIndex(id);
		t.getPoiIds().addAll(Arrays.asList(poiIds));
		return t;
	}

	private static PoiTagIndex tree() {
		PoiTagIndex root = tag("root");
		PoiTagIndex food = tag("food");
		root.getChildTags().put("food", food);
		food.getChildTags().put("pizza", tag("pizza", "p1", "p2"));
		food.getChildTags().put("sushi", tag("sushi", "p3"));
		return root;
	}

	@Test
	public void filterKeepsOnlyTagsWithTheGivenPoisAndLeavesTheCacheAlone() throws Exception {
		PoiTagIndex cache = tree();
		// Filtering this clone must not change the original tree, as the last two assertions of
		// this test check.
		PoiTagIndex copy = (PoiTagIndex) cache.clone();
		copy.filterByPoiIds(new HashSet<String>(Arrays.asList("p1")));

		PoiTagIndex food = copy.getChildTag("food");
		// Comparing keySet order as a list also checks that no other key survives the filter.
		assertEquals(Arrays.asList("pizza"), Arrays.asList(food.getChildTags().keySet().toArray()));
		assertEquals(new HashSet<String>(Arrays.asList("p1")), food.getChildTag("pizza").getPoiIds());
		// the shared cache keeps both tags and both pois
		assertEquals(2, cache.getChildTag("food").getChildTags().size());
		assertEquals(2, cache.getChildTagRecursive("pizza").getPoiIds().size());
	}

	@Test
	public void filterWithNoMatchEmptiesTheTree() {
		PoiTagIndex root = tree();
		root.filterByPoiIds(new HashSet<String>(Arrays.asList("none")));
		assertTrue(root.contentEmpty());
		assertTrue(root.getChildTags().isEmpty());
	}

	@Test
	public void reduceTreeLevelsLiftsASingleChildsChildren() {
		PoiTagIndex root = tree();
		// root has only one child, food, so food is removed and pizza and sushi become root's
		// direct children.
		root.reduceTreeLevels();
		assertEquals(new HashSet<String>(Arrays.asList("pizza", "sushi")), root.getChildTags().keySet());
		assertNull(root.getChildTag("food"));
	}

	@Test
	public void numberingAndSortingFollowTheIndex() {
		PoiTagIndex root = tree();
		// The tree has four nodes (root, food, pizza, sushi), and numbering them from 0 returns 4.
		assertEquals(4, root.assignThroughIndex(0));
		PoiTagIndex food = root.getChildTag("food");
		food.getChildTag("pizza").setIndex(9);
		// Called on root, the sort reaches food's children; pizza's index of 9 now puts it after
		// sushi.
		root.sortChildByIndex();
		assertEquals(Arrays.asList("sushi", "pizza"), Arrays.asList(food.getChildTags().keySet().toArray()));
	}
}

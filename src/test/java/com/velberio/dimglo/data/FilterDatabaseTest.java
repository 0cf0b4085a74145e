/*
 * Checks FilterDatabase against rows inserted directly into its filters table, covering its list
 * queries and delete by id. Separately checks that FilterUsageComparator orders filters by usage
 * count, highest first, and keeps equal counts in their input order.
 */
package com.velberio.dimglo.data;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterDatabaseTest {
    private final FilterDatabase database = new FilterDatabase(RuntimeEnvironment.getApplication());

    private void insert(String name, int brightness, int color, String defaultOrNot, int usageCount) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("brightness", brightness);
        values.put("color", color);
        values.put("default_or_not", defaultOrNot);
        values.put("colorBarPosition", 55);
        values.put("alphaBarPosition", 172);
        values.put("noOfTimesUsed", usageCount);
        // Rows go straight into the table, so each getter is checked against exactly these column
        // values.
        database.getWritableDatabase().insertOrThrow("filters", null, values);
    }

    @Test
    public void filtersAreStoredListedAndDeletedById() {
        insert("Night Mode", 20, 0x53ff0000, "true", 1);
        insert("Reading", 60, 0x2200ff00, "false", 5);

        List<FilterItem> filters = database.getFilters();
        assertEquals(2, filters.size());
        // The rows come back in insertion order, so the first one is Night Mode.
        FilterItem night = filters.get(0);
        assertEquals("Night Mode", night.name);
        assertEquals(20, night.brightness);
        assertEquals(0x53ff0000, night.color);
        assertEquals("true", night.defaultOrNot);
        assertEquals(55, night.colorBarPosition);
        assertEquals(172, night.alphaBarPosition);
        assertEquals(1, night.usageCount);
        // Names come back lower-cased: "Night Mode" is listed as "night mode".
        assertEquals(List.of("night mode", "reading"), database.getFilterNames());
        // Only the row whose default_or_not is "true" counts as a default.
        assertEquals(1, database.getDefaultFilters().size());
        assertEquals(night.id, database.getDefaultFilters().get(0).id);
        List<FilterItem> summaries = database.getFilterSummaries();
        assertEquals(60, summaries.get(1).brightness);
        assertEquals(0x2200ff00, summaries.get(1).color);

        // Deleting by id removes the row from every query, so the default list becomes empty.
        database.deleteFilter(night.id);
        assertEquals(List.of("reading"), database.getFilterNames());
        assertEquals(0, database.getDefaultFilters().size());
    }

    @Test
    public void usageComparatorPutsTheMostUsedFirstAndKeepsTiesInOrder() {
        List<FilterItem> filters = new ArrayList<>();
        filters.add(new FilterItem(1, "a", 0, 0, "false", 0, 0, 2));
        filters.add(new FilterItem(2, "b", 0, 0, "false", 0, 0, 7));
        filters.add(new FilterItem(3, "c", 0, 0, "false", 0, 0, 2));
        filters.add(new FilterItem(4, "d", 0, 0, "false", 0, 0, 0));
        // Collections.sort is stable, so the two filters with count 2 keep ids 1 then 3, with
        // count 7 first and count 0 last.
        Collections.sort(filters, new FilterUsageComparator());
        List<Integer> ids = new ArrayList<>();
        filters.forEach(filter -> ids.add(filter.id));
        assertEquals(List.of(2, 1, 3, 4), ids);
    }
}

/*
 * Checks that NavigationMenu.fromJson keeps the array's length and stores each parsed item with
 * its position as index, and that an entry lacking icon and url leaves its own slot and every
 * later slot null.
 */
package com.soldetra.embrace.navigationbar.menu;

import com.soldetra.embrace.AppTest;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.*;

public class NavigationMenuTest extends AppTest {
    @Test
    public void itemsTakeTheirPositionAndABadEntryStopsParsing() throws Exception {
        NavigationItem[] items = NavigationMenu.fromJson(new JSONArray("[{text:'a',icon:'i',url:'/a'},"
                + "{text:'b',icon:'j',url:'/b'},{text:'c'},{text:'d',icon:'k',url:'/d'}]")).getItems();
        assertEquals(4, items.length);
        assertEquals(1, items[1].index);
        assertEquals("/b", items[1].url);
        assertNull(items[2]);
        assertNull(items[3]);
        // The HashSet lookup depends on equals and hashCode, so an item built with index 7 still
        // matches the parsed item at index 1: index is not part of equality.
        assertTrue(new HashSet<>(Arrays.asList(items[1])).contains(new NavigationItem("b", "j", "/b", 7)));
    }
}

/*
 * Checks that the timeline screen uses the standard list id and shows its empty-list text while
 * the list has no items.
 */
package com.qualaro.robin.activity;

import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimelineActivityTest {
    @Test
    public void opensItsListWithTheEmptyText() {
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class).setup().get();
        ListView list = timeline.getListView();
        assertEquals(android.R.id.list, list.getId());
        assertEquals("Nothing here yet", ((TextView) list.getEmptyView()).getText().toString());
    }
}

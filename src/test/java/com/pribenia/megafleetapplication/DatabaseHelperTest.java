package com.pribenia.megafleetapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    private static String onlyValue(Cursor rows) {
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        return rows.getString(1);
    }

    @Test
    public void vehicleIdsKeepOneRowWithTheLatestValue() {
        assertFalse(db.checkStatus(1));
        assertTrue(db.insertFFids("12"));
        assertTrue(db.checkStatus(1));
        assertTrue(db.insertFFids("13"));
        assertEquals("13", onlyValue(db.GetData(1)));
        assertTrue(db.updateFFids("14"));
        assertEquals("14", onlyValue(db.GetData(1)));
    }

    @Test
    public void notificationIdsAddUpAndUpdateLeavesOnlyTheNewOne() {
        assertFalse(db.checkStatus(2));
        db.insertNotifID("101");
        db.insertNotifID("102");
        assertEquals(2, db.GetData(2).getCount());
        assertTrue(db.updateNotifID("103"));
        assertEquals("103", onlyValue(db.GetData(2)));
    }
}

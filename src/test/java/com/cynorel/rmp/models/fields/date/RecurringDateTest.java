package com.cynorel.rmp.models.fields.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.Test;

/**
 * Checks RecurringDate.toMap: start is sent as given and end is present even when never set, while
 * repeat and frequency appear only after their setters are called, and until stays absent when
 * unset.
 */
public class RecurringDateTest {

    @Test
    public void aRecurringDateSendsStartEndAndOnlyTheKeysThatAreSet() {
        HashMap<String, Object> once = new RecurringDate().setStart("2021-06-01 10:00").toMap();
        assertEquals("2021-06-01 10:00", once.get("start"));
        assertTrue(once.containsKey("end"));
        assertFalse(once.containsKey("repeat"));
        assertFalse(once.containsKey("frequency"));

        HashMap<String, Object> weekly = new RecurringDate().setStart("s").setEnd("e")
                .setRepeat(true).setFrequency(2).setUnit("week").toMap();
        // setFrequency takes the int 2 and toMap sends it as the String "2", while repeat stays a
        // Boolean.
        assertEquals("2", weekly.get("frequency"));
        assertEquals("week", weekly.get("unit"));
        assertEquals(true, weekly.get("repeat"));
        assertFalse(weekly.containsKey("until"));
    }
}

package com.calretix.AutoCallRecoder;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app from its launcher activity on a Samsung phone whose dialer saved a few
 * recordings, and prints the rows of the recordings list (mvn -q test -Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Phone.samsung();
        Phone.contact("Alice", "212-555-0101");
        Phone.record("Call", "Call recording 2125550101_251201_093000.m4a", 1764581400000L, 61000);
        Phone.record("Call", "Call recording 2125550199_251202_101500.m4a", 1764670500000L, 125000);
        Phone.record("Call", "Call recording Bob_251203_174501.m4a", 1764783901000L, 30000);

        ListView list = Phone.launch().listView1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.tvName)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tvArt)).getText());
        }
    }
}

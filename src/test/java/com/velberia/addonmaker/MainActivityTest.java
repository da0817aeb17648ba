/*
 * Seeds one add-on folder with a header file and an icon, then starts the home screen. It checks
 * that the list shows that add-on first and the New Addon entry last, with the name and
 * description taken from the header. It also checks that the banner holds an AdRequest from the
 * ads library as its tag once the main looper is idle.
 */
package com.velberia.addonmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsAddonFoldersThenNewAddonAndLoadsBannerOnceAdsStart() throws Exception {
        File gems = new File(Screens.addonsRoot(), "Gems");
        // The header is split on underscores: "Gems" becomes the row name and "Shiny" the row
        // description.
        Screens.write(new File(gems, "data_header.txt"), "Gems_1, 0, 0_Shiny");
        Screens.writePng(new File(gems, "pack_icon.png"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the work posted to the main thread finish, including the banner load, before
        // the checks run.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View gemsRow = list.getAdapter().getView(0, null, list);
        assertEquals("Gems", ((TextView) gemsRow.findViewById(R.id.menu_name)).getText().toString());
        // trim() allows for padding around the shown description.
        assertEquals("Shiny", ((TextView) gemsRow.findViewById(R.id.menu_desc)).getText().toString().trim());
        View newRow = list.getAdapter().getView(1, null, list);
        assertEquals("New Addon", ((TextView) newRow.findViewById(R.id.menu_name)).getText().toString());
        assertTrue(activity.findViewById(R.id.banner_main_menu).getTag() instanceof AdRequest);
    }
}

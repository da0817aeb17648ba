/*
 * Walks an add-on from the home list into its menu screen. Tapping the add-on's row starts the
 * menu with the add-on's name, and the menu shows the title and an empty horizontal item strip.
 * The add button reveals three add screens, each started for a result. Returning OK from a filled
 * item screen finishes the menu and starts a fresh one, where the new item appears with its name,
 * identifier and icon.
 */
package com.velberia.addonmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.addon.AddonAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AddonMenuTest {

    @Test
    public void opensFromHomeOffersTheAddScreensAndShowsANewItemOnReturn() throws Exception {
        // The add-on exists before the home screen starts, so it takes row 0, ahead of the New
        // Addon entry.
        Screens.createAddon("Gems");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.row((ListView) main.findViewById(R.id.list), 0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("Gems", open.getStringExtra("AddonName"));

        AddonMenuActivity menu = Robolectric.buildActivity(AddonMenuActivity.class, open).setup().get();
        assertEquals("Gems", ((TextView) menu.findViewById(R.id.addonTitle)).getText().toString());
        RecyclerView strip = menu.findViewById(R.id.item_list);
        assertEquals(RecyclerView.HORIZONTAL, ((LinearLayoutManager) strip.getLayoutManager()).getOrientation());
        assertEquals(0, strip.getAdapter().getItemCount());

        menu.findViewById(R.id.add_stuff).performClick();
        ListView screens = menu.findViewById(R.id.addon_menu_list);
        Class<?>[] expected = {AddItemActivity.class, AddFoodItemActivity.class, AddCraftingActivity.class};
        ShadowActivity.IntentForResult started = null;
        // Rows are tapped from last to first, so started ends up holding the request for the first
        // screen, the item screen, which is filled and answered below.
        for (int i = expected.length - 1; i >= 0; i--) {
            Screens.row(screens, i).performClick();
            started = shadowOf(menu).getNextStartedActivityForResult();
            assertEquals(expected[i].getName(), started.intent.getComponent().getClassName());
            assertEquals("Gems", started.intent.getStringExtra("AddonName"));
            // All three add screens are started with the same request code.
            assertEquals(83, started.requestCode);
        }

        // The item screen saves first, so its files are on disk before the menu receives the
        // result.
        Screens.fillItem(started.intent, "Ruby").findViewById(R.id.done_item).performClick();
        shadowOf(menu).receiveResult(started.intent, Activity.RESULT_OK, null);
        // On RESULT_OK the menu finishes itself and starts a new copy of itself. That copy's
        // adapter is what picks up the saved item.
        assertTrue(menu.isFinishing());
        Intent restart = shadowOf(menu).getNextStartedActivity();
        AddonMenuActivity again = Robolectric.buildActivity(AddonMenuActivity.class, restart).setup().get();
        AddonAdapter items = (AddonAdapter) ((RecyclerView) again.findViewById(R.id.item_list)).getAdapter();
        assertEquals(1, items.getItemCount());
        assertEquals("Ruby", items.items.get(0).name);
        // The identifier is the name lowercased: "Ruby" gives "ruby".
        assertEquals("ruby", items.items.get(0).identifier);
        assertNotNull(items.items.get(0).icon);
    }
}

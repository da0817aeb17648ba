/*
 * Tests the item picker and the crafting screen for an add-on "My Gems" that already has one item
 * of its own, Ruby Sword. The picker lists Empty Slot, five built-in items and then the add-on's
 * items. It filters them from a search box and returns the tapped item's name, identifier,
 * namespace tag and texture. The crafting screen opens that picker for each of nine grid slots and
 * the result slot. On done it writes a shaped or shapeless recipe JSON into the Behavior Pack's
 * recipes folder. The helpers here drive the picker round trip and let the main looper settle.
 */
package com.velberia.addonmaker;

import static com.velberia.addonmaker.Screens.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import app.addon.AddonItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CraftingTest {
    /**
     * Grid slots in row order, three per row. Indexes 0 to 2 are the top row, 3 to 5 the middle
     * row and 6 to 8 the bottom row, which is how the pattern strings below line up.
     */
    private static final int[] SLOTS = {R.id.crafting_one, R.id.crafting_two, R.id.crafting_three, R.id.crafting_four,
            R.id.crafting_five, R.id.crafting_six, R.id.crafting_seven, R.id.crafting_eight, R.id.crafting_nine};

    /**
     * Runs before every test, so each one starts with the add-on and its Ruby Sword already on
     * disk.
     */
    @Before
    public void addonWithAnItemOfItsOwn() throws Exception {
        Screens.createAddon("My Gems");
        Screens.addItem("My Gems", "Ruby Sword");
    }

    private static List<String> names(ItemMenuActivity picker) {
        // Idling the main looper for a simulated second lets pending filter results and adapter
        // updates land before filteredItems is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> names = new ArrayList<>();
        for (AddonItem item : picker.adapter.filteredItems) {
            names.add(item.name);
        }
        return names;
    }

    private static void search(ItemMenuActivity picker, String text) throws InterruptedException {
        // The wait ends at the first change in list size. A query that leaves the size unchanged
        // waits out all 200 tries of 10 ms, two seconds in all, before returning.
        int before = picker.adapter.filteredItems.size();
        ((SearchView) picker.findViewById(R.id.item_search)).setQuery(text, false);
        // The filter runs on its own thread, then publishes on the main one.
        for (int i = 0; i < 200 && picker.adapter.filteredItems.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pickerListsBuiltInThenOwnItemsFiltersAndReturnsTheTappedOne() throws Exception {
        Intent open = new Intent().putExtra("AddonName", "My Gems");
        ItemMenuActivity picker = Robolectric.buildActivity(ItemMenuActivity.class, open).setup().get();
        List<String> all = names(picker);
        assertEquals("Empty Slot", all.get(0));
        // Index 0 is Empty Slot and index 6 is the add-on's own item. The built-ins at 1 to 5 come
        // in an order the test does not rely on, so they are sorted before the comparison.
        assertEquals("Ruby Sword", all.get(6));
        List<String> builtIn = new ArrayList<>(all.subList(1, 6));
        Collections.sort(builtIn);
        assertEquals("[Apple, Diamond, Gold Ingot, Iron Ingot, Stick]", builtIn.toString());
        AddonItem own = picker.items.get(6);
        assertEquals("ruby_sword", own.identifier);
        // The namespace comes from the add-on name, lowercased with the space turned into an
        // underscore: "My Gems" gives "my_gems".
        assertEquals("my_gems", own.namespace);
        assertNotNull(own.icon);

        search(picker, "ingot");
        List<String> ingots = names(picker);
        Collections.sort(ingots);
        assertEquals("[Gold Ingot, Iron Ingot]", ingots.toString());
        // An empty query restores all 7 entries: Empty Slot, the five built-ins and Ruby Sword.
        search(picker, "");
        assertEquals(7, names(picker).size());
        // The list is narrowed to the two ingots again, so the tap below lands on a position
        // inside the filtered list.
        search(picker, "ingot");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        RecyclerView grid = picker.findViewById(R.id.grid_recycler);
        // The position is looked up in the filtered names, so the tapped ViewHolder is Iron
        // Ingot's place in the current filtered list.
        grid.findViewHolderForAdapterPosition(names(picker).indexOf("Iron Ingot")).itemView.performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Iron Ingot", result.getStringExtra("ITEM_NAME"));
        assertEquals("iron_ingot", result.getStringExtra("ITEM_IDENTIFIER"));
        // Built-in items return "minecraft" as their tag, where the add-on's own items carry the
        // add-on's namespace.
        assertEquals("minecraft", result.getStringExtra("ITEM_TAG"));
        assertNotNull(result.getParcelableExtra("ITEM_TEXTURE"));
        assertTrue(picker.isFinishing());
    }

    /** Taps a slot, and picks the named item in the picker that it opens. */
    private static void pick(AddCraftingActivity crafting, int slot, String name) {
        // The slot's request intent is reused to build the picker, so the picker gets the
        // AddonName extra checked here. The picker's result code and intent are then handed back
        // to the crafting screen as if the picker had returned.
        crafting.findViewById(slot).performClick();
        ShadowActivity.IntentForResult request = shadowOf(crafting).getNextStartedActivityForResult();
        assertEquals("My Gems", request.intent.getStringExtra("AddonName"));
        ItemMenuActivity picker = Robolectric.buildActivity(ItemMenuActivity.class, request.intent).setup().get();
        // onItemClick takes a position in the filtered list. No search runs here, so that list is
        // the full one.
        picker.onItemClick(names(picker).indexOf(name));
        shadowOf(crafting).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static Bitmap shown(AddCraftingActivity crafting, int slot) {
        // Returns the bitmap the slot currently shows, used for the size and placeholder checks.
        return ((BitmapDrawable) ((ImageView) crafting.findViewById(slot)).getDrawable()).getBitmap();
    }

    private static AddCraftingActivity crafting() {
        Intent open = new Intent().putExtra("AddonName", "My Gems");
        return Robolectric.buildActivity(AddCraftingActivity.class, open).setup().get();
    }

    private static JSONObject recipe(String name) throws Exception {
        // Recipe files sit under the add-on's Behavior Pack/recipes folder, with the file name
        // given by the caller.
        return new JSONObject(read(new File(Screens.addonsRoot(), "My Gems/Behavior Pack/recipes/" + name)));
    }

    @Test
    public void shapedRecipeWritesThePatternRowsKeysAndResult() throws Exception {
        AddCraftingActivity crafting = crafting();
        for (int slot : new int[] {0, 1, 2}) {
            pick(crafting, SLOTS[slot], "Iron Ingot");
        }
        pick(crafting, SLOTS[4], "Stick");
        pick(crafting, SLOTS[8], "Diamond");
        crafting.findViewById(R.id.crafting_done).performClick();
        // No result item has been picked yet, so done leaves the screen open.
        assertFalse(crafting.isFinishing());
        // A picked item is shown as a bitmap 120 pixels wide.
        assertEquals(120, shown(crafting, SLOTS[8]).getWidth());
        // Picking Empty Slot puts slot 8 back to the placeholder icon, so Diamond drops out of the
        // recipe.
        pick(crafting, SLOTS[8], "Empty Slot");
        Bitmap placeholder = ((BitmapDrawable) crafting.getResources().getDrawable(R.drawable.placeholder_icon)).getBitmap();
        assertTrue(shown(crafting, SLOTS[8]).sameAs(placeholder));
        pick(crafting, R.id.result_item_icon, "Ruby Sword");
        assertNotNull(crafting.resultItem.icon);
        crafting.findViewById(R.id.crafting_done).performClick();
        assertTrue(crafting.isFinishing());

        // The file is named after the result item's identifier, ruby_sword.
        JSONObject shaped = recipe("ruby_sword.json").getJSONObject("minecraft:recipe_shaped");
        assertEquals("my_gems:ruby_sword", shaped.getJSONObject("description").getString("identifier"));
        // Only two rows appear here because the bottom row is empty once slot 8 is cleared. The
        // three ingots in row 0 map to key A and the stick in slot 4 maps to B, with a space for
        // each empty slot.
        assertEquals("[\"AAA\",\" B \"]", shaped.getJSONArray("pattern").toString());
        assertEquals("minecraft:iron_ingot", shaped.getJSONObject("key").getJSONObject("A").getString("item"));
        assertEquals("minecraft:stick", shaped.getJSONObject("key").getJSONObject("B").getString("item"));
        // Only items used in the pattern get a key, so the cleared Diamond has none.
        assertEquals(2, shaped.getJSONObject("key").length());
        assertEquals("my_gems:ruby_sword", shaped.getJSONObject("result").getString("item"));
        assertEquals(1, shaped.getJSONObject("result").getInt("count"));
    }

    @Test
    public void shapelessRecipeNamesEachIngredientOnceWithItsSlotCount() throws Exception {
        AddCraftingActivity crafting = crafting();
        ((CheckBox) crafting.findViewById(R.id.checkbox_shapeless)).setChecked(true);
        pick(crafting, SLOTS[0], "Ruby Sword");
        pick(crafting, SLOTS[4], "Apple");
        pick(crafting, SLOTS[8], "Ruby Sword");
        pick(crafting, R.id.result_item_icon, "Diamond");
        crafting.findViewById(R.id.crafting_done).performClick();
        assertTrue(crafting.isFinishing());

        JSONObject shapeless = recipe("diamond.json").getJSONObject("minecraft:recipe_shapeless");
        JSONArray ingredients = shapeless.getJSONArray("ingredients");
        // Ruby Sword sits in slots 0 and 8, so it is listed once with count 2. Here the item from
        // the earlier slot comes first.
        assertEquals(2, ingredients.length());
        assertEquals("my_gems:ruby_sword", ingredients.getJSONObject(0).getString("item"));
        assertEquals(2, ingredients.getJSONObject(0).getInt("count"));
        assertEquals("minecraft:apple", ingredients.getJSONObject(1).getString("item"));
        assertEquals(1, ingredients.getJSONObject(1).getInt("count"));
        // The result is a built-in item, so it keeps the built-in namespace, and the file is named
        // diamond.json.
        assertEquals("minecraft:diamond", shapeless.getJSONObject("result").getString("item"));
    }
}

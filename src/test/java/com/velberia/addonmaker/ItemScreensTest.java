/*
 * Tests the plain item and food item screens of an add-on "My Gems". Saving an item writes a
 * behavior-pack item with its components and a resource-pack item with its category. It also
 * copies the texture into the resource pack and the add-on root, and appends entries to a texture
 * list, item_data.txt and a language file that all items share. An empty field blocks the save.
 * The food screen's hunger seekbar sets nutrition and drives a ten-icon hunger bar.
 */
package com.velberia.addonmaker;

import static com.velberia.addonmaker.Screens.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ItemScreensTest {
    /**
     * Every path checked below is under this add-on folder. Each test creates the add-on itself
     * before using it.
     */
    private final File addon = new File(Screens.addonsRoot(), "My Gems");

    private static Intent forAddon(Class<?> screen) {
        return new Intent().setClassName("com.velberia.addonmaker", screen.getName()).putExtra("AddonName", "My Gems");
    }

    private JSONObject json(String path) throws Exception {
        return new JSONObject(read(new File(addon, path)));
    }

    @Test
    public void addItemWritesBothPacksAndASecondItemExtendsTheSharedFiles() throws Exception {
        Screens.createAddon("My Gems");
        AddItemActivity screen = Screens.fillItem(forAddon(AddItemActivity.class), "Ruby Sword");
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) screen.findViewById(R.id.item_icon)).getDrawable();
        // The icon is shown 32 pixels wide, and the stack size field holds 16, which is saved as
        // max_stack_size below.
        assertEquals(32, icon.getBitmap().getWidth());
        assertEquals("16", ((TextView) screen.findViewById(R.id.item_amount)).getText().toString());
        ((Spinner) screen.findViewById(R.id.item_category_spinner)).setSelection(1);
        ((CheckBox) screen.findViewById(R.id.checkbox_foil)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.checkbox_hand_equipped)).setChecked(true);
        screen.findViewById(R.id.done_item).performClick();
        assertTrue(screen.isFinishing());

        JSONObject description = json("Resource Pack/items/ruby_sword.json").getJSONObject("minecraft:item").getJSONObject("description");
        assertEquals("my_gems:ruby_sword", description.getString("identifier"));
        assertEquals("Equipment", description.getString("category"));
        assertTrue(new File(addon, "Resource Pack/textures/items/ruby_sword.png").length() > 0);
        // The texture is written both into the resource pack's textures/items folder and to the
        // add-on root.
        assertTrue(new File(addon, "ruby_sword.png").length() > 0);
        JSONObject components = json("Behavior Pack/items/ruby_sword.json").getJSONObject("minecraft:item").getJSONObject("components");
        assertTrue(components.getBoolean("minecraft:hand_equipped"));
        assertTrue(components.getBoolean("minecraft:foil"));
        assertEquals(16, components.getInt("minecraft:max_stack_size"));

        // A second item must extend the shared texture list, item_data.txt and language file
        // rather than replace them.
        Screens.addItem("My Gems", "Magic Stick");
        JSONObject textures = json("Resource Pack/textures/item_texture.json").getJSONObject("texture_data");
        assertEquals("textures/items/ruby_sword", textures.getJSONObject("ruby_sword").getString("textures"));
        assertEquals("textures/items/magic_stick", textures.getJSONObject("magic_stick").getString("textures"));
        // item_data.txt keeps one "Name-identifier" line per item, in save order.
        assertEquals("Ruby Sword-ruby_sword\nMagic Stick-magic_stick", read(new File(addon, "item_data.txt")));
        // Language keys take the form item.<namespace>:<identifier>.name.
        assertEquals("item.my_gems:ruby_sword.name=Ruby Sword\nitem.my_gems:magic_stick.name=Magic Stick",
                read(new File(addon, "Resource Pack/texts/en_US.lang")));
    }

    @Test
    public void addItemWithAnEmptyFieldWritesNothing() throws Exception {
        Screens.createAddon("My Gems");
        AddItemActivity screen = Screens.fillItem(forAddon(AddItemActivity.class), "Ruby Sword");
        // The cleared stack size is the empty field. Neither the item list nor the items folder
        // may be created afterwards.
        Screens.type(screen, R.id.max_stack_size, "");
        screen.findViewById(R.id.done_item).performClick();

        assertFalse(screen.isFinishing());
        assertFalse(new File(addon, "item_data.txt").exists());
        assertFalse(new File(addon, "Resource Pack/items").exists());
    }

    private AddFoodItemActivity fillFood(String name) throws Exception {
        AddFoodItemActivity screen = Robolectric.buildActivity(AddFoodItemActivity.class, forAddon(AddFoodItemActivity.class)).setup().get();
        // Fills every field the food screen needs, leaving nutrition and the always-eatable box at
        // their starting values.
        Screens.pickImage(screen, R.id.insert_item_food_icon);
        Screens.type(screen, R.id.item_food_name, name);
        Screens.type(screen, R.id.max_stack_size_food, "64");
        Screens.type(screen, R.id.eating_duration, "32");
        return screen;
    }

    private JSONObject food(String id) throws Exception {
        return json("Behavior Pack/items/" + id + ".json").getJSONObject("minecraft:item").getJSONObject("components");
    }

    /** Counts of full, half and empty hunger icons. */
    private static String hungerBar(AddFoodItemActivity screen) {
        // The views hunger_1 to hunger_10 are looked up by name. Each one is counted by the
        // drawable resource it was created from.
        int[] counts = new int[3];
        int[] icons = {R.drawable.ic_hunger, R.drawable.ic_half_hunger, R.drawable.ic_empty_hunger};
        for (int i = 1; i <= 10; i++) {
            int id = screen.getResources().getIdentifier("hunger_" + i, "id", screen.getPackageName());
            int drawable = shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
            for (int k = 0; k < 3; k++) {
                if (icons[k] == drawable) {
                    counts[k]++;
                }
            }
        }
        return counts[0] + " full, " + counts[1] + " half, " + counts[2] + " empty";
    }

    @Test
    public void addFoodItemWritesFoodAndTheHungerBarSetsNutrition() throws Exception {
        Screens.createAddon("My Gems");
        // The seekbar is never touched, so nutrition is saved at its starting value of 20.
        AddFoodItemActivity untouched = fillFood("Sweet Berry");
        ((CheckBox) untouched.findViewById(R.id.always_eatable)).setChecked(true);
        untouched.findViewById(R.id.done_food_item).performClick();
        assertTrue(untouched.isFinishing());
        JSONObject berry = food("sweet_berry");
        assertEquals(32, berry.getInt("minecraft:use_duration"));
        assertEquals(20, berry.getJSONObject("minecraft:food").getInt("nutrition"));
        assertTrue(berry.getJSONObject("minecraft:food").getBoolean("can_always_eat"));

        AddFoodItemActivity screen = fillFood("Cake Slice");
        SeekBar hunger = screen.findViewById(R.id.hunger_seekbar);
        // Progress counts half icons. A value of 10 fills 5 icons, and 7 gives 3 full and 1 half
        // (3 × 2 + 1 = 7), leaving 6 empty.
        hunger.setProgress(10);
        assertEquals("5 full, 0 half, 5 empty", hungerBar(screen));
        hunger.setProgress(7);
        assertEquals("3 full, 1 half, 6 empty", hungerBar(screen));
        screen.findViewById(R.id.done_food_item).performClick();
        // The saved nutrition is the seekbar progress, 7, and the unchecked always-eatable box is
        // saved as false.
        assertEquals(7, food("cake_slice").getJSONObject("minecraft:food").getInt("nutrition"));
        assertFalse(food("cake_slice").getJSONObject("minecraft:food").getBoolean("can_always_eat"));
    }
}

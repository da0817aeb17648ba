/*
 * Lets the user fill a three-by-three crafting grid and a result slot, then writes a recipe JSON
 * file into the addon's behavior pack. Each slot view opens ItemMenuActivity for a result, and
 * onActivityResult turns the returned extras into AddonItem entries in craftingSlots or
 * resultItem, keeping filledSlotCount in step. The done button builds either a shaped recipe, with
 * a letter pattern and key, or a shapeless ingredient list, as the checkbox chooses. It writes the
 * text to <addonsDir>/<AddonName>/Behavior Pack/recipes/<identifier>.json and closes the screen.
 * Nothing is written until a result item has been picked.
 */
package com.velberia.addonmaker;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import app.addon.AddonItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
	Screen for building a crafting recipe and writing it into the addon's behavior pack.
 */
public class AddCraftingActivity extends AppCompatActivity {

    /**
     * Image of the result slot; tapping it opens the item picker with resultRequestCode.
     */
    public ImageView resultView;
    /**
     * The nine grid views in the order they are added in onCreate, so list index i matches
     * craftingSlots[i] and request code 616 + i.
     */
    public ArrayList<ImageView> slotViews;
    /**
     * Stays null until a result is picked or after "Empty Slot" is chosen; the done button does
     * nothing while it is null.
     */
    public AddonItem resultItem;
    /**
     * Row-major grid: slot index is row * 3 + column, and null marks an empty cell.
     */
    public AddonItem[] craftingSlots = new AddonItem[9];
    /**
     * Created and loaded in onCreate, and shown only after a shaped recipe has been written, if it
     * has finished loading by then.
     */
    public InterstitialAd interstitialAd;
    /**
     * Meant to equal the number of non-null craftingSlots; onActivityResult and mergeDuplicates
     * keep it, and the shapeless writer counts it down to find the last ingredient.
     */
    public int filledSlotCount = 0;
    /**
     * The request code for the result picker. The grid pickers use 616 to 624, so the two ranges
     * never overlap.
     */
    public int resultRequestCode = 656;

    /**
     * merges slots holding items with the same name into one entry with a higher count
     **/
    public void mergeDuplicates(AddonItem[] list) {
        // Each pair i < j is compared once and matched by name only. The loop bounds come from the
        // argument's length, but the slots read and changed are those of craftingSlots, which is
        // what the only call passes. Example: "Stick" in slots 0, 4 and 8 raises slot 0's count by
        // two, nulls slots 4 and 8, and lowers filledSlotCount by two.
        for (int i = 0; i < list.length; i++) {
            for (int j = i + 1; j < list.length; j++) {
                if (craftingSlots[i] != null && craftingSlots[j] != null) {
                    if (craftingSlots[i].name.equals(craftingSlots[j].name)) {
                        craftingSlots[i].count++;
                        craftingSlots[j] = null;
                        filledSlotCount--;
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Maps request codes 616 to 624 back to a slot; for example 618 is slot 2, the third view.
        for (int i=0; i < slotViews.size(); i++) {
            if (requestCode == (i + 616) && resultCode == Activity.RESULT_OK) {
                // Counts only a slot that was empty before, so replacing one item with another
                // leaves the counter unchanged.
                if (craftingSlots[i] == null) {
                    filledSlotCount++;
                }
                // The picker reports a cleared slot by the name "Empty Slot". The decrement below
                // cancels the increment above for an empty slot, and lowers the count by one for a
                // slot that held an item.
                if(data.getStringExtra("ITEM_NAME").equals("Empty Slot")) {
                    // the slot ends up empty
                    filledSlotCount--;
                    slotViews.get(i).setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.placeholder_icon)).getBitmap());
                    craftingSlots[i] = null;
                } else {
                    slotViews.get(i).setImageBitmap(data.getParcelableExtra("ITEM_TEXTURE"));
                    // The texture extra is used both for the view and for the stored item.
                    craftingSlots[i] = new AddonItem(data.getStringExtra("ITEM_NAME"), data.getStringExtra("ITEM_IDENTIFIER"), data.getParcelableExtra("ITEM_TEXTURE"));
                    // The namespace is written before the identifier as "namespace:identifier" in
                    // the recipe.
                    craftingSlots[i].namespace = data.getStringExtra("ITEM_TAG");
                }
            }
        }
        // The result slot has its own request code and does not touch filledSlotCount.
        if (requestCode == resultRequestCode && resultCode == Activity.RESULT_OK) {
            if(data.getStringExtra("ITEM_NAME").equals("Empty Slot")) {
                resultView.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.placeholder_icon)).getBitmap());
                resultItem = null;
            } else {
                resultView.setImageBitmap(data.getParcelableExtra("ITEM_TEXTURE"));
                resultItem = new AddonItem(data.getStringExtra("ITEM_NAME"), data.getStringExtra("ITEM_IDENTIFIER"), data.getParcelableExtra("ITEM_TEXTURE"));
                resultItem.namespace = data.getStringExtra("ITEM_TAG");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_crafting);

        AdView mAdView = findViewById(R.id.add_crafting_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loads the banner at the top of the layout.
        mAdView.loadAd(adRequest);

        // Loading the interstitial here gives it time to be ready before the done button is
        // pressed.
        interstitialAd = new InterstitialAd(AddCraftingActivity.this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest1);

        ImageView crafting_one = findViewById(R.id.crafting_one);
        ImageView crafting_two = findViewById(R.id.crafting_two);
        ImageView crafting_three = findViewById(R.id.crafting_three);
        ImageView crafting_four = findViewById(R.id.crafting_four);
        ImageView crafting_five = findViewById(R.id.crafting_five);
        ImageView crafting_six = findViewById(R.id.crafting_six);
        ImageView crafting_seven = findViewById(R.id.crafting_seven);
        ImageView crafting_eight = findViewById(R.id.crafting_eight);
        ImageView crafting_nine = findViewById(R.id.crafting_nine);
        resultView = findViewById(R.id.result_item_icon);
        // The order of these adds fixes which view stands for which grid cell, so the pattern rows
        // follow it.
        slotViews = new ArrayList<>();
        slotViews.add(crafting_one);
        slotViews.add(crafting_two);
        slotViews.add(crafting_three);
        slotViews.add(crafting_four);
        slotViews.add(crafting_five);
        slotViews.add(crafting_six);
        slotViews.add(crafting_seven);
        slotViews.add(crafting_eight);
        slotViews.add(crafting_nine);

        for (int i=0; i < slotViews.size(); i++) {
            // A final copy of i is needed so each anonymous listener keeps its own slot index.
            final int index = i;
            slotViews.get(index).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ItemMenuActivity.class);
                    intent.putExtra("AddonName", getIntent().getStringExtra("AddonName"));
                    // Encodes the slot index in the request code so onActivityResult knows which
                    // cell to fill.
                    startActivityForResult(intent, index + 616);
                }
            });
        }
        resultView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), ItemMenuActivity.class);
                        intent.putExtra("AddonName", getIntent().getStringExtra("AddonName"));
                        startActivityForResult(intent, resultRequestCode);
                    }
            });

            // The root folder is AddonMaker under Documents on KitKat and newer and under
            // Downloads on older versions; it is final so the done listener can read it.
            final File addonsDir;
            //This is the default directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                addonsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "AddonMaker");
            } else {
                addonsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AddonMaker");
            }
        final CheckBox shapeless = findViewById(R.id.checkbox_shapeless);
        FloatingActionButton done = findViewById(R.id.crafting_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a result item there is no recipe to write.
                if (resultItem == null) {
                    return;
                }
                String addonName = getIntent().getStringExtra("AddonName");
                // The recipe path is addonsDir/AddonName/Behavior Pack/recipes, and
                // ensureSubdirectory creates any missing folders along it.
                File addonFolder = new File(addonsDir, addonName);
                File behaviorPack = new File(addonFolder, "Behavior Pack");
                File recipesFolder = ensureSubdirectory("recipes", behaviorPack);

                if (!shapeless.isChecked()) {
                    String recipe = "{\n" +
                            "\"format_version\": \"1.12\",\n" +
                            "\"minecraft:recipe_shaped\": {\n" +
                            "\"description\": {\n" +
                            "    \"identifier\": \"" + addonName.toLowerCase().replaceAll(" ", "_") + ":" + resultItem.identifier + "\"\n" +
                            "    },\n" +
                            "\"tags\": [ \"crafting_table\" ]," +
                            "\n" +
                            "\"pattern\": [\n";
                    // Each distinct "namespace:identifier" gets one letter, so the same item in
                    // several slots shares a key.
                    Map<String, String> key = new HashMap<>();
                    // 65 is 'A'. Letters are handed out in slot order, so planks in slots 0 and 1
                    // and a stick in slot 4 give planks 'A' and stick 'B'.
                    int keyLetter = 65;
                    for (AddonItem addonItem : craftingSlots) {
                        if (addonItem != null) {
                            if (!key.containsKey(addonItem.namespace + ":" + addonItem.identifier)) {
                                key.put(addonItem.namespace + ":" + addonItem.identifier, String.valueOf((char) keyLetter));
                                keyLetter++;
                            }
                        }
                    }
                    // Rows with no items are left out of the pattern entirely.
                    for (int r = 0; r < 3; r++) {
                        if (craftingSlots[r * 3] == null && craftingSlots[r * 3 + 1] == null && craftingSlots[r * 3 + 2] == null) {
                            continue;
                        }
                        // Each written row is a three-character string, with a space for each
                        // empty cell.
                        recipe += "\"";
                        for (int c = 0; c < 3; c++) {
                            if (craftingSlots[r * 3 + c] != null) {
                                recipe += key.get(craftingSlots[r * 3 + c].namespace + ":" + craftingSlots[r * 3 + c].identifier);
                            } else {
                                recipe += " ";
                            }
                        }
                        // A row gets a trailing comma only if some later row has an item, so the
                        // last written row has none. For example, with rows 0 and 1 filled and row
                        // 2 empty, row 0 ends with a comma and row 1 does not.
                        if (r == 0) {
                            if (craftingSlots[(r + 1) * 3 + 0] != null || craftingSlots[(r + 1) * 3 + 1] != null || craftingSlots[(r + 1) * 3 + 2] != null || craftingSlots[(r + 2) * 3 + 0] != null || craftingSlots[(r + 2) * 3 + 1] != null || craftingSlots[(r + 2) * 3 + 2] != null) {
                                recipe += "\",\n";
                            } else {
                                recipe += "\"\n";
                            }
                        } else if (r == 1) {
                            if (craftingSlots[(r + 1) * 3 + 0] != null || craftingSlots[(r + 1) * 3 + 1] != null || craftingSlots[(r + 1) * 3 + 2] != null) {
                                recipe += "\",\n";
                            } else {
                                recipe += "\"\n";
                            }
                        } else if (r == 2) {
                            recipe += "\"\n";
                        }
                    }
                    recipe += "                ],\n";
                    recipe += "    \"key\": {\n";
                    // An explicit iterator is used so hasNext can drop the comma after the last
                    // key entry.
                    for(Iterator<Map.Entry<String, String>> it = key.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, String> entry = it.next();
                        recipe += "        \"" + entry.getValue() + "\": {\n";
                        recipe += "            \"item\": \"" + entry.getKey() + "\"\n";
                        if (it.hasNext()) {
                            recipe += "        },\n";
                        } else {
                            recipe += "        }\n";
                        }
                    }
                    // Closes the key object and adds the result, whose count comes from
                    // resultItem.count.
                    recipe += "        },\n" +
                            "\"result\": {" +
                            "\n" +
                            "      \"item\": \"" + resultItem.namespace + ":" + resultItem.identifier + "\"," + "\n" +
                            "      \"count\": " + resultItem.count + "\n" +
                            "        }\n" +
                            "    }\n" +
                            "}";
                    // The file is named after the result identifier, so a second recipe for the
                    // same result replaces the first.
                    writeFile(recipesFolder,resultItem.identifier + ".json", recipe);

                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                } else {
                    // Merges equal slots first so each item appears once in the ingredients, with
                    // its count raised.
                    mergeDuplicates(craftingSlots);
                    String recipe = "{\n" +
                            "  \"format_version\": \"1.12\",\n" +
                            "  \"minecraft:recipe_shapeless\": {\n" +
                            "    \"description\": {\n" +
                            "    \"identifier\": \"" + addonName.toLowerCase().replaceAll(" ", "_") + ":" + resultItem.identifier + "\"\n" +
                            "    },   \n" +
                            "     \"tags\": [ \"crafting_table\" ]," +
                            "\n" +
                            "    \"ingredients\": [\n";
                            Toast.makeText(getApplicationContext(), String.valueOf(filledSlotCount), Toast.LENGTH_LONG).show();
                            // Ingredients follow slot order. filledSlotCount drops after each one,
                            // and the entry written while it is 1 gets no comma. With three
                            // ingredients it runs 3, 2, 1, so only the first two get commas, and
                            // it ends at zero when it matched the non-null slots.
                            for (AddonItem addonItem : craftingSlots) {
                                if (addonItem != null) {
                                    if (filledSlotCount - 1 == 0) {
                                        recipe += "{\n" +
                                                "        \"item\": \"" + addonItem.namespace + ":" + addonItem.identifier + "\",\n" +
                                                "        \"count\": " + addonItem.count + "\n" +
                                                "      }\n";
                                    } else {
                                        recipe += "{\n" +
                                                "        \"item\": \"" + addonItem.namespace + ":" + addonItem.identifier + "\",\n" +
                                                "        \"count\": " + addonItem.count + "\n" +
                                                "      },\n";
                                    }
                                    filledSlotCount--;
                                }
                            }
                            recipe +=
                            "],\n" +
                            "    \"result\": {" + "\n" +
                            "      \"item\": \"" + resultItem.namespace + ":" + resultItem.identifier + "\"," + "\n" +
                            "      \"count\": " + resultItem.count + "\n" +
                            "    }\n" +
                            "  }\n" +
                            "}\n";
                    // The shapeless branch writes the file but does not show the interstitial.
                    writeFile(recipesFolder,resultItem.identifier + ".json", recipe);
                }
                // Closes the screen after either kind of recipe is written; it is not reached when
                // no result was picked.
                finish();
            }
        });
    }


    /**
     * This writes data to parentDirectory/fileName and replaces any existing file. It returns null
     * if writing fails. A failed mkdirs only shows a toast before the write is attempted.
     */
    public File writeFile(File parentDirectory, String fileName, String data) {
        File file;
        FileWriter outputStream;
        // A failed mkdirs only shows a toast, and the write below still runs and then fails into
        // the catch.
        if (!parentDirectory.exists()) {
            // if there is no folder, make one
            if (!parentDirectory.mkdirs()) {
                Toast.makeText(getApplicationContext(), "Cannot create addon", Toast.LENGTH_SHORT).show();
            }
        }
        try {
            file = new File(parentDirectory, fileName);
            // FileWriter truncates an existing file, which is what makes this a replace and not an
            // append.
            outputStream = new FileWriter(file);
            outputStream.append(data);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Cannot make file", Toast.LENGTH_SHORT).show();
            // Null tells the caller the file could not be written; the toast is the only message
            // the user sees.
            return null;
        }
        return file;
    }

    /**
     * ensure a subdirectory exists and return a File object pointing to it
     *
     * @param dirname    the name of the subdirectory
     * @param parentFile the parent directory
     * @return File object pointing to the specified subdirectory
     */
    public File ensureSubdirectory(String dirname, File parentFile) {
        File childFile = new File(parentFile, dirname);
        // mkdirs also creates missing parents, so the addon folder and "Behavior Pack" come into
        // being here as well.
        if ((!childFile.exists()) && (!childFile.mkdirs())) {
            Toast.makeText(getApplicationContext(), "Cannot create addon", Toast.LENGTH_SHORT).show();
        }
        // The File is returned even if creation failed, so writeFile checks for the folder and
        // tries to create it again.
        return childFile;
    }
}

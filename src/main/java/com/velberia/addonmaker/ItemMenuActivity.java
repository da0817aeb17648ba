/*
 * Presents a searchable five-column grid of items and returns the one the user picks. onCreate
 * first adds an Empty Slot entry, then one entry per built-in texture in the app's items assets
 * with a readable name, then the items recorded in the current addon's item_data.txt. Typing in
 * the search box filters through the adapter. Tapping a cell returns the item's icon, name,
 * identifier and namespace as a RESULT_OK intent and closes the screen.
 */
package com.velberia.addonmaker;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.addon.AddonAdapter;
import app.addon.AddonItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ItemMenuActivity extends AppCompatActivity implements AddonAdapter.OnItemClickListener {
    /**
     * Filled once in onCreate. The adapter is built from this list only after every entry has been
     * added.
     */
    public ArrayList<AddonItem> items = new ArrayList<>();
    public AddonAdapter adapter;

    @Override
    public void onItemClick(int position) {
        // position indexes filteredItems, the list left after searching, not items. namespace is
        // assigned below only for the addon's own items.
        Intent data = new Intent();
        data.putExtra("ITEM_TEXTURE", adapter.filteredItems.get(position).icon);
        data.putExtra("ITEM_NAME", adapter.filteredItems.get(position).name);
        data.putExtra("ITEM_IDENTIFIER", adapter.filteredItems.get(position).identifier);
        data.putExtra("ITEM_TAG", adapter.filteredItems.get(position).namespace);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_menu);
        final RecyclerView gridRecycler = findViewById(R.id.grid_recycler);
        gridRecycler.setLayoutManager(new StaggeredGridLayoutManager(5, RecyclerView.VERTICAL));

        AssetManager assets = getAssets();

        try {
            String[] textureNames = assets.list("items");
            // textures stays aligned with textureNames by index. A file that fails to decode
            // leaves a null slot, and that item gets no icon.
            Bitmap[] textures = new Bitmap[textureNames.length];

            for (int i = 0; i < textureNames.length; i++) {
                InputStream stream = getAssets().open("items/" + textureNames[i]);
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                if (bitmap != null) {
                textures[i] = Bitmap.createScaledBitmap(bitmap, 120, 120, false);
                }
                // For example, "diamond_pickaxe.png" becomes "diamond_pickaxe" and then "Diamond
                // Pickaxe". The identifier built below turns it back into "diamond_pickaxe".
                textureNames[i] = textureNames[i].replace(".png", "");
                textureNames[i] = formatName(textureNames[i]);
            }

            // The placeholder is scaled, with filtering, to the same 120×120 size as the textures,
            // and it sits first in the list.
            Bitmap bitmapEmpty = ((BitmapDrawable) getResources().getDrawable(R.drawable.placeholder_icon)).getBitmap();
            bitmapEmpty = Bitmap.createScaledBitmap(bitmapEmpty, 120, 120, true);
            items.add(new AddonItem("Empty Slot", "empty_slot", bitmapEmpty));

            for (int i = 0; i < textureNames.length; i++) {
                items.add(new AddonItem(textureNames[i], textureNames[i].toLowerCase().replaceAll(" ", "_"), textures[i]));
            }
        }catch (IOException e){
            e.printStackTrace();
        }

        File addons;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            addons = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "AddonMaker");
        }else {
            addons = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AddonMaker");
        }

        String addonName = getIntent().getStringExtra("AddonName");

        // Uses the same folder rule as the other screens: the shared root plus the addon name from
        // the AddonName extra.
        File addonFolder = new File(addons, addonName);

        File dataFile = new File(addonFolder, "item_data.txt");
        if (dataFile.exists()) {
            String data = readFile(dataFile);

            File resourcePackFolder = new File(addonFolder, "Resource Pack");
            File texturesFolder = new File(resourcePackFolder, "textures");
            // Addon item icons are read from Resource Pack/textures/items, not from the addon
            // root, and are decoded at full size without scaling.
            File itemsFolder = new File(texturesFolder, "items");

            // Lines have the form "name-identifier". split drops the trailing empty string left by
            // readFile's final newline.
            int itemLength = data.split("\n").length;
            String[] itemRaw = data.split("\n");

            for (int i = 0; i < itemLength; i++) {
                String name = itemRaw[i].split("-")[0];
                String identifier = itemRaw[i].split("-")[1];

                Bitmap icon = BitmapFactory.decodeFile(new File(itemsFolder, identifier + ".png").getPath());

                AddonItem item = new AddonItem(name, identifier, icon);
                // For the addon "My Gems", the namespace is "my_gems".
                item.namespace = addonName.toLowerCase().replaceAll(" ", "_");

                items.add(item);
            }
        }

        adapter = new AddonAdapter(items, this);

        SearchView search = findViewById(R.id.item_search);
        // Both a submit and each keystroke re-filter the list. Returning false leaves the
        // SearchView's default handling in place.
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return false;
            }
        });

        gridRecycler.setAdapter(adapter);
    }

    public String readFile(File file) {
        StringBuilder data = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));

            String readString = null;

            try {
                while( (readString = reader.readLine()) != null ) {
                    data.append(readString);
                    data.append('\n');
                }

                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    // Turns "some_texture_name" into "Some Texture Name"
    public String formatName(String textureName) {
        String[] splittedName = textureName.split("_");

        String finalName = "";
        for (int i = 0; i < splittedName.length; i++) {
            finalName += splittedName[i].substring(0, 1).toUpperCase() + splittedName[i].substring(1) + " ";
        }
        // Removes the single trailing space the loop leaves.
        return finalName.substring(0, finalName.length() - 1);
    }
}

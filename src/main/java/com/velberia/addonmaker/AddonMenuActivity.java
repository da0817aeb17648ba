/*
 * Shows one addon's items and lets the user add more. onCreate takes the addon name from the
 * launching intent's "AddonName" extra and finds that addon's folder under the shared storage
 * root. loadItems turns the folder's item_data.txt into AddonItem rows with 120×120 icons, shown
 * in a horizontal list. The add button swaps the layout for a menu of three creator screens, each
 * started with request code 83 and the same addon name. When any of them returns, onActivityResult
 * restarts this activity, so loadItems runs again and the new content shows.
 */
package com.velberia.addonmaker;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.addon.AddonAdapter;
import app.addon.AddonItem;
import app.addon.MainMenuAdapter;
import app.addon.MenuEntry;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class AddonMenuActivity extends AppCompatActivity implements AddonAdapter.OnItemClickListener {
    /**
     * Decodes the image at pathName and scales it to 120×120 without filtering. Any exception
     * while opening, decoding or scaling, including a missing file, is printed and null is
     * returned, so callers get a null icon instead of a crash.
     */
    public Bitmap loadBitmap(String pathName) {
        try {
            File file = new File(pathName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream stream = new FileInputStream(file);
            Bitmap b = BitmapFactory.decodeStream(stream);
            stream.close();
            return Bitmap.createScaledBitmap(b, 120, 120, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addon_menu);
        AdView banner = findViewById(R.id.addon_menu_banner);
        AdRequest request = new AdRequest.Builder().build();
        banner.loadAd(request);
        RecyclerView list = findViewById(R.id.item_list);
        String addonName = getIntent().getStringExtra("AddonName");
        File addons;
        // Documents is used from KitKat on and Downloads before. The other screens make the same
        // choice, so all of them read and write one root folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            addons = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "AddonMaker");
        }else {
            addons = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AddonMaker");
        }
        TextView title = findViewById(R.id.addonTitle);
        title.setText(addonName);
        // The addon folder is the root plus the addon name, which matches the folder
        // CreateAddonActivity made from the same typed name.
        ArrayList<AddonItem> items = loadItems(new File(addons, addonName));
        AddonAdapter adapter = new AddonAdapter(items, this);
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        list.setHasFixedSize(true);
        FloatingActionButton addItem = findViewById(R.id.add_stuff);
        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the whole content view in place rather than opening a new screen, so
                // the item list and add button are gone until the activity is recreated.
                setContentView(R.layout.activity_addon_add_list);
                ListView list = findViewById(R.id.addon_menu_list);
                ArrayList<MenuEntry> entries = new ArrayList<>();
                entries.add(new MenuEntry(R.drawable.stick, "Add Item", "Create a new item with distinct features", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getApplicationContext(), AddItemActivity.class);
                        i.putExtra("AddonName", addonName);
                        // Request code 83 is the value onActivityResult checks before reloading,
                        // and all three entries use it.
                        startActivityForResult(i, 83);
                    }
                }, null));

                entries.add(new MenuEntry(R.drawable.apple, "Add Food Item", "Create a delicious food item for your meal", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getApplicationContext(), AddFoodItemActivity.class);
                        i.putExtra("AddonName", addonName);
                        startActivityForResult(i, 83);
                    }
                }, null));

                entries.add(new MenuEntry(R.drawable.crafting_table, "Add Crafting Recipe", "Add a crafting recipe for any item", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getApplicationContext(), AddCraftingActivity.class);
                        i.putExtra("AddonName", addonName);
                        startActivityForResult(i, 83);
                    }
                }, null));

                MainMenuAdapter adapter = new MainMenuAdapter(getApplicationContext(), entries, getIntent());
                list.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onItemClick(int position) {

    }

    /**
     * Reads the file line by line and ends every line, including the last, with '\n'. If the file
     * cannot be opened, the exception is printed and an empty string is returned.
     */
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

    /**
     * Builds one AddonItem per line of item_data.txt in folder. If that file is absent, the empty
     * list is returned.
     */
    public ArrayList<AddonItem> loadItems(File folder) {
        ArrayList<AddonItem> items = new ArrayList<>();
        File dataFile = new File(folder, "item_data.txt");
        if (dataFile.exists()) {
            String data = readFile(dataFile);

            // Each line holds "name-identifier"
            String[] itemData = data.split("\n");

            // split drops trailing empty strings, so the newline readFile adds after the last line
            // does not produce an extra entry.
            for (int i = 0; i < itemData.length; i++) {
                String[] itemInfo = itemData[i].split("-");

                // For example, the line "Ruby Sword-ruby_sword" gives the name "Ruby Sword" and
                // the identifier "ruby_sword", and the icon is read from ruby_sword.png in the
                // addon folder itself.
                String itemName = itemInfo[0];
                String itemIdentifier = itemInfo[1];

                File pngFile = new File(folder, itemIdentifier + ".png");
                // A missing icon only shows the identifier as a toast. The item is still added,
                // with the null icon that loadBitmap returns.
                if (!pngFile.exists()) {
                    Toast.makeText(getApplicationContext(), itemIdentifier, Toast.LENGTH_LONG).show();
                }
                Bitmap icon = loadBitmap(pngFile.toString());

                items.add(new AddonItem(itemName, itemIdentifier, icon));
            }

            return items;
        }
        return items;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Restart the screen so that newly added content is shown
        if (requestCode == 83) {
            // Finishing and then starting the same intent recreates the screen with the same
            // AddonName extra. The result code is not looked at, so this also happens when the
            // child screen was cancelled.
            finish();
            startActivity(getIntent());
        }
    }
}

package com.velberia.addonmaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class AddItemActivity extends AppCompatActivity {

    /**
     * Stays null until an image is picked; the done button saves nothing while it is null, and
     * once set it is always 32x32.
     */
    public Bitmap texture;
    public ImageView itemIcon;
    public File addonsDir;
    public InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_item);

        // The interstitial is requested at creation so it has time to load; if it is not ready at
        // save time, the save still completes without it.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequestInt = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequestInt);

        AdView adView = findViewById(R.id.banner_ad_create_item);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        itemIcon = findViewById(R.id.item_icon);

        TextView amountView = findViewById(R.id.item_amount);
        EditText stackSize = findViewById(R.id.max_stack_size);
        // Copies the stack-size text into amountView on every change as typed, with no parsing, so
        // the preview can show any characters the field accepts.
        stackSize.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                amountView.setText(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        EditText itemName = findViewById(R.id.item_name);
        Spinner category = findViewById(R.id.item_category_spinner);
        CheckBox foil = findViewById(R.id.checkbox_foil);
        CheckBox handEquipped = findViewById(R.id.checkbox_hand_equipped);

        // Chooses Documents on KitKat and later and Downloads before it; every addon folder for
        // this screen hangs off AddonMaker inside that directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            addonsDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOCUMENTS), "AddonMaker");
        } else {
            addonsDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "AddonMaker");
        }

        Button insertIcon = findViewById(R.id.insert_item_icon);
        insertIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, 26);
                }
            }
        });

        FloatingActionButton floatingActionButton = findViewById(R.id.done_item);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns silently, with no toast, when the icon, stack size or name is missing.
                if (texture == null || TextUtils.isEmpty(stackSize.getText())
                        || TextUtils.isEmpty(itemName.getText())) {
                    return;
                }

                // Requires the launching intent to carry an "AddonName" string extra, which is
                // lowercased below.
                String addonName = getIntent().getStringExtra("AddonName");
                String displayName = itemName.getText().toString();

                // The name is lowercased and spaces become underscores, so "Iron Rod" becomes
                // "iron_rod", used as texture key and file name.
                String textureName = displayName.toLowerCase().replaceAll(" ", "_");
                addonName = addonName.toLowerCase().replaceAll(" ", "_");

                // Main directory
                File mainDirectory = new File(addonsDir, getIntent().getStringExtra("AddonName"));
                File resPack = new File(mainDirectory, "Resource Pack");
                File behPack = new File(mainDirectory, "Behavior Pack");
                File itemData = new File(mainDirectory, "item_data.txt");

                String itemJSON = "{\n" +
                        "\"format_version\": \"1.10\",\n" +
                        "\"minecraft:item\": {\n" +
                        "\"description\": {\n" +
                        "\"identifier\": \"" + addonName + ":" + textureName + "\",\n" +
                        "\"category\": \"" + category.getSelectedItem().toString() + "\"\n" +
                        "},\n" +
                        "\n" +
                        "\"components\": {\n" +
                        "\"minecraft:icon\": \"" + textureName + "\",\n" +
                        "\"minecraft:render_offsets\": \"apple\"\n" +
                        "}\n" +
                        "}\n" +
                        "}";

                // Stack size is spliced in as raw text, so the JSON is only valid when the field
                // holds a number.
                String itemBehaviorJSON = "{\n" +
                        "\"format_version\": \"1.10\",\n" +
                        "\"minecraft:item\": {\n" +
                        "\"description\": {\n" +
                        "\"identifier\": \"" + addonName + ":" + textureName + "\"\n" +
                        "},\n" +
                        "\n" +
                        "\"components\": {\n" +
                        "\"minecraft:hand_equipped\": " + handEquipped.isChecked() + ",\n" +
                        "\"minecraft:stacked_by_data\": false,\n" +
                        "\"minecraft:max_stack_size\": " + stackSize.getText().toString() + ",\n" +
                        "\"minecraft:foil\": " + foil.isChecked() + "\n" +
                        "}\n" +
                        "}\n" +
                        "}";

                String textureJSON = "{\n" +
                        "\"resource_pack_name\": \"vanilla\",\n" +
                        "\"texture_name\": \"atlas.items\",\n" +
                        "\"texture_data\": {\n" +
                        "\"" + textureName + "\": {\n" +
                        "\"textures\": \"textures/items/" + textureName + "\"\n" +
                        "}\n" +
                        "}\n" +
                        "}";

                // Closes the previous atlas entry, adds this item's entry, then closes
                // texture_data and the root object.
                String otherTextures = "\n" +
                        "},\n" +
                        "\"" + textureName + "\": { \n" +
                        "\"textures\": \"textures/items/" + textureName + "\"\n" +
                        "}\n" +
                        "}\n" +
                        "}";

                // Write Resource Pack
                {
                    // Items
                    File resItems = getSubDirectory("items", resPack);
                    writeText(resItems, textureName + ".json", itemJSON);

                    // Textures
                    File resTexture = getSubDirectory("textures", resPack);
                    File textureItems = getSubDirectory("items", resTexture);
                    saveBitmap(texture, textureItems, textureName + ".png");

                    // Uses item_data.txt as the sign that an earlier save already wrote
                    // item_texture.json.
                    if (!itemData.exists()) {
                        writeText(resTexture, "item_texture.json", textureJSON);
                    } else {
                        File textureFile = new File(resTexture, "item_texture.json");
                        String oldText = readText(textureFile);

                        // readText ends each line with '\n', so the last 7 characters are the
                        // three closing braces with their newlines, leaving the text open after
                        // the previous entry's textures path.
                        oldText = oldText.substring(0, oldText.length() - 7);

                        writeText(resTexture, "item_texture.json", oldText + otherTextures);
                    }

                }

                // Write Behavior Pack
                {
                    File behItem = getSubDirectory("items", behPack);
                    writeText(behItem, textureName + ".json", itemBehaviorJSON);
                }

                // Each save adds a "Display Name-texture_name" line, and readText's trailing '\n'
                // puts the next one on its own line.
                if (!itemData.exists()) {
                    writeText(mainDirectory, "item_data.txt", displayName + "-" + textureName);
                    saveBitmap(texture, mainDirectory, textureName + ".png");
                } else {
                    String oldLine = readText(new File(mainDirectory, "item_data.txt"));
                    writeText(mainDirectory, "item_data.txt", oldLine + displayName + "-" + textureName);
                    saveBitmap(texture, mainDirectory, textureName + ".png");
                }

                // Texts
                File textsFolder = getSubDirectory("texts", resPack);
                File textFileEn = new File(textsFolder, "en_US.lang");
                // Adds one "item.addon:texture.name=Display Name" line per item, creating
                // en_US.lang on the first save.
                if (!textFileEn.exists()) {
                    writeText(textsFolder, "en_US.lang", "item." + addonName + ":" + textureName + ".name=" + displayName);
                } else {
                    String oldLine = readText(textFileEn);
                    writeText(textsFolder, "en_US.lang", oldLine + "item." + addonName + ":" + textureName + ".name=" + displayName);
                }

                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }

                // The screen closes after a completed save, whether or not the ad was shown.
                finish();
            }
        });
    }

    /**
     * Overwrites the file with content and returns it, or null if writing failed; a failed mkdirs
     * only shows a toast before the write is still tried.
     */
    public File writeText(File dir, String filename, String content) {
        File file = null;

        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Toast.makeText(getApplicationContext(), "Cannot create addon", Toast.LENGTH_SHORT).show();
            }
        }

        try {
            file = new File(dir, filename);
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.append(content);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            file = null;
            Toast.makeText(getApplicationContext(), "Cannot make file", Toast.LENGTH_SHORT).show();
        }

        return file;
    }

    /**
     * Returns dir/subDir, creating it with parents when missing; the File is returned even if
     * creation failed.
     */
    public File getSubDirectory(String subDir, File dir) {
        File file = new File(dir, subDir);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Toast.makeText(getApplicationContext(), "Cannot create addon", Toast.LENGTH_SHORT).show();
            }
        }
        return file;
    }

    /**
     * Rejoins the lines with '\n' after each one, including the last; a missing or unreadable file
     * yields the text read so far, possibly empty.
     */
    public String readText(File file) {
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }

            br.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return text.toString();
    }

    /**
     * Encodes to PNG in memory first, then writes the bytes; PNG is lossless, so the quality value
     * 40 has no effect.
     */
    public void saveBitmap(Bitmap bitmap, File dir, String name) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, bytes);
        File imageFile = new File(dir, name);
        try {
            imageFile.createNewFile();

            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
            fileOutputStream.write(bytes.toByteArray());
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Ignores other request codes and cancelled picks; the chosen image is scaled to 32x32
        // without filtering to keep pixel edges sharp.
        if (requestCode == 26 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (bitmap != null) {
                texture = Bitmap.createScaledBitmap(bitmap, 32, 32, false);
                itemIcon.setImageBitmap(texture);
            } else {

                Toast.makeText(AddItemActivity.this, "Invalid texture for image", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

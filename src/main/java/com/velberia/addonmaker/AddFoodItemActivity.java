/*
 * Collects a plain item's settings from a form and writes them as add-on files under a shared
 * AddonMaker folder, showing banner and interstitial ads along the way. The picker button hands an
 * image to onActivityResult, which stores a 32x32 copy in texture. The done button builds item
 * JSON, behavior JSON and texture-atlas text from the form, then writes them with the helper
 * methods. On saves after the first, it rewrites item_texture.json, item_data.txt and en_US.lang
 * with a new entry added.
 */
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
import android.widget.SeekBar;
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
import java.util.ArrayList;

/**
 * Same flow as the food screen, minus hunger, eating duration and always-eatable; this item writes
 * stacked_by_data false and no use_animation.
 */
public class AddFoodItemActivity extends AppCompatActivity {

    public Bitmap texture;
    public ImageView itemIcon;
    public File addonsDir;
    public InterstitialAd interstitialAd;
    public float hungerValue = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_food_item);

        AdView adView = findViewById(R.id.add_food_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequestInt = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequestInt);

        // Progress bar interaction
        ArrayList<ImageView> hungerIcons = new ArrayList<>();
        hungerIcons.add(findViewById(R.id.hunger_1));
        hungerIcons.add(findViewById(R.id.hunger_2));
        hungerIcons.add(findViewById(R.id.hunger_3));
        hungerIcons.add(findViewById(R.id.hunger_4));
        hungerIcons.add(findViewById(R.id.hunger_5));
        hungerIcons.add(findViewById(R.id.hunger_6));
        hungerIcons.add(findViewById(R.id.hunger_7));
        hungerIcons.add(findViewById(R.id.hunger_8));
        hungerIcons.add(findViewById(R.id.hunger_9));
        hungerIcons.add(findViewById(R.id.hunger_10));

        // Progressbar
        SeekBar hungerProgress = findViewById(R.id.hunger_seekbar);
        hungerProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hungerValue = (float) progress / 2;

                if (hungerValue % 1 != 0) {
                    for (int i = 0; i < hungerIcons.size(); i++) {
                        hungerIcons.get(i).setImageResource(R.drawable.ic_empty_hunger);
                    }
                    for (int i = 0; i < (hungerValue - 0.5); i++) {
                        hungerIcons.get(i).setImageResource(R.drawable.ic_hunger);
                    }

                    hungerIcons.get(Math.round(hungerValue) - 1).setImageResource(R.drawable.ic_half_hunger);
                    hungerValue = progress;
                } else {
                    for (int i = 0; i < hungerIcons.size(); i++) {
                        hungerIcons.get(i).setImageResource(R.drawable.ic_empty_hunger);
                    }
                    for (int i = 0; i < hungerValue; i++) {
                        hungerIcons.get(i).setImageResource(R.drawable.ic_hunger);
                    }
                    hungerValue = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        itemIcon = findViewById(R.id.item_food_icon);

        TextView amountView = findViewById(R.id.item_food_amount);
        EditText stackSize = findViewById(R.id.max_stack_size_food);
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

        EditText itemName = findViewById(R.id.item_food_name);
        EditText eatingDuration = findViewById(R.id.eating_duration);
        Spinner category = findViewById(R.id.item_food_category_spinner);
        CheckBox foil = findViewById(R.id.checkbox_foil_food);
        CheckBox handEquipped = findViewById(R.id.checkbox_hand_equipped_food);
        CheckBox alwaysEatable = findViewById(R.id.always_eatable);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            addonsDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOCUMENTS), "AddonMaker");
        } else {
            addonsDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "AddonMaker");
        }

        Button insertIcon = findViewById(R.id.insert_item_food_icon);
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

        FloatingActionButton floatingActionButton = findViewById(R.id.done_food_item);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (texture == null || TextUtils.isEmpty(stackSize.getText())
                        || TextUtils.isEmpty(itemName.getText()) || TextUtils.isEmpty(eatingDuration.getText())) {
                    return;
                }

                String addonName = getIntent().getStringExtra("AddonName");
                String displayName = itemName.getText().toString();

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
                        "\"minecraft:use_animation\": \"eat\",\n" +
                        "\"minecraft:render_offsets\": \"apple\"\n" +
                        "}\n" +
                        "}\n" +
                        "}";

                String itemBehaviorJSON = "{\n" +
                        "\"format_version\": \"1.10\",\n" +
                        "\"minecraft:item\": {\n" +
                        "\"description\": {\n" +
                        "\"identifier\": \"" + addonName + ":" + textureName + "\"\n" +
                        "},\n" +
                        "\n" +
                        "\"components\": {\n" +
                        "\"minecraft:hand_equipped\": " + handEquipped.isChecked() + ",\n" +
                        "\"minecraft:stacked_by_data\": true,\n" +
                        "\"minecraft:use_duration\": " + eatingDuration.getText().toString() + ",\n" +
                        "\"minecraft:max_stack_size\": " + stackSize.getText().toString() + ",\n" +
                        "\"minecraft:foil\": " + foil.isChecked() + ",\n" +
                        "\"minecraft:food\": {\n" +
                        "\"nutrition\": " + (int) hungerValue + ",\n" +
                        "\"saturation_modifier\": \"supernatural\",\n" +
                        "\"can_always_eat\": " + alwaysEatable.isChecked() + "\n" +
                        "}\n" +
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

                    if (!itemData.exists()) {
                        writeText(resTexture, "item_texture.json", textureJSON);
                    } else {
                        File textureFile = new File(resTexture, "item_texture.json");
                        String oldText = readText(textureFile);

                        oldText = oldText.substring(0, oldText.length() - 7);

                        writeText(resTexture, "item_texture.json", oldText + otherTextures);
                    }

                }

                // Write Behavior Pack
                {
                    File behItem = getSubDirectory("items", behPack);
                    writeText(behItem, textureName + ".json", itemBehaviorJSON);
                }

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

                finish();
            }
        });
    }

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

    public File getSubDirectory(String subDir, File dir) {
        File file = new File(dir, subDir);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Toast.makeText(getApplicationContext(), "Cannot create addon", Toast.LENGTH_SHORT).show();
            }
        }
        return file;
    }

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
                Toast.makeText(AddFoodItemActivity.this, "Invalid texture for image", Toast.LENGTH_LONG).show();
            }
        }
    }
}

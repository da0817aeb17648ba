/*
 * Collects an addon's name, three version numbers, description and icon, then writes the addon's
 * folder tree to shared storage. The icon button opens an image picker with request code 2, and
 * onActivityResult keeps the chosen picture, scaled to 300×300, in iconBitmap and shows it. The
 * done button does nothing until every field is filled and an icon is set. It then builds a
 * resource-pack manifest and a behavior-pack manifest and writes each, with a copy of the icon,
 * into its own subfolder through the helper methods. Finally it writes data_header.txt for the
 * main menu and finishes.
 */
package com.velberia.addonmaker;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public class CreateAddonActivity extends AppCompatActivity {
    /**
     * Set only by onActivityResult. The done button treats null as meaning no icon has been chosen
     * yet.
     */
    public Bitmap iconBitmap;
    public ImageView addonIcon;

    /**
     * Resolves name under the shared root (Documents from KitKat on, Downloads before) and creates
     * it along with any missing parents. A failed mkdirs only shows a toast; the path is still
     * returned, so later writes into it fail on their own.
     */
    public File getAddonFolder(String name) {
        File addonFolder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "AddonMaker");
            addonFolder = new File(root, name);
        }else {
            File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AddonMaker");
            addonFolder = new File(root, name);
        }
        if (!addonFolder.exists()) {
            if (!addonFolder.mkdirs()) {
                Toast.makeText(getApplicationContext(), "Cannot create addon", Toast.LENGTH_SHORT).show();
            }
        }
        return addonFolder;
    }

    /**
     * Uses the same create-if-missing rule as getAddonFolder, for a child of parentFolder.
     */
    public File getSubFolder(String subfolder, File parentFolder) {
        File folder = new File(parentFolder, subfolder);
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                Toast.makeText(getApplicationContext(), "Cannot create addon", Toast.LENGTH_SHORT).show();
            }
        }
        return folder;
    }

    /**
     * Encodes bitmap as PNG in memory first, then writes the bytes to parentFolder/name. PNG is
     * lossless, so the quality value 40 does not change the output. A write failure is only
     * printed.
     */
    public void savePng(Bitmap bitmap, File parentFolder, String name) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, stream);

        File pngFile = new File(parentFolder, name);

        try {
            // createNewFile returns false if the file already exists. The FileOutputStream then
            // overwrites it, so an existing icon is replaced.
            pngFile.createNewFile();
            FileOutputStream out = new FileOutputStream(pngFile);

            out.write(stream.toByteArray());

            out.close();
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes text to parentFolder/name and replaces any existing file, since FileWriter is opened
     * without append. Failures show up only as toasts.
     */
    public void writeText(File parentFolder, String name, String text) {
        if (!parentFolder.exists()) {
            if (!parentFolder.mkdirs()) {
                Toast.makeText(getApplicationContext(), "Cannot create addon", Toast.LENGTH_SHORT).show();
            }
        }

        try {
            File f = new File(parentFolder, name);
            FileWriter writer = new FileWriter(f);

            writer.append(text);
            writer.flush();
            writer.close();
        }catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Cannot make file", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageResult) {
        super.onActivityResult(requestCode, resultCode, imageResult);
        // Request code 2 comes from the icon button's picker. A cancelled pick leaves iconBitmap
        // unchanged.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Uri imageUri = null;
            if (imageResult != null) {
                imageUri = imageResult.getData();
            }
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
            }catch (IOException e) {
                e.printStackTrace();
            }
            // If decoding failed, iconBitmap keeps its earlier value, possibly null, and that
            // value is what the view shows.
            if (bitmap != null) {
                // Scaled to 300×300 without filtering, whatever the source's aspect ratio.
                iconBitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, false);
            }

            addonIcon = findViewById(R.id.addon_icon);
            addonIcon.setImageBitmap(iconBitmap);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_addon);
        AdView banner = findViewById(R.id.banner_ad_create_addon);
        AdRequest request = new AdRequest.Builder().build();
        banner.loadAd(request);
        addonIcon = findViewById(R.id.addon_icon);

        final EditText addonName = findViewById(R.id.addon_name);
        final EditText majorVersion = findViewById(R.id.major_version);
        final EditText minorVersion = findViewById(R.id.minor_version);
        final EditText addonRevision = findViewById(R.id.addon_revision);
        final EditText addonDesc = findViewById(R.id.addon_desc);
        Button captionIcon = findViewById(R.id.icon_caption);
        captionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                // Starts the picker only when some app can handle an image request; otherwise the
                // tap does nothing.
                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(i, 2);
                }
            }
        });
        FloatingActionButton button = findViewById(R.id.addon_done);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = addonName.getText().toString();
                // The three parts are joined with ", " so the result can go inside brackets as a
                // JSON array. Major 1, minor 0 and revision 2 give "1, 0, 2", which becomes [1, 0,
                // 2] in both manifests.
                String version = majorVersion.getText().toString() + ", " + minorVersion.getText().toString() + ", " + addonRevision.getText().toString();
                String desc = addonDesc.getText().toString();

                // If any check fails, the tap is ignored without a message and the screen stays
                // open.
                if (iconBitmap != null && !TextUtils.isEmpty(addonName.getText()) && !TextUtils.isEmpty(majorVersion.getText()) && !TextUtils.isEmpty(minorVersion.getText()) && !TextUtils.isEmpty(addonRevision.getText()) && !TextUtils.isEmpty(addonDesc.getText())) {
                    // resourceUUID is the resource pack's header id and is used again in the
                    // behavior manifest's dependencies, so both places must take this one value.
                    // The module ids and the behavior header id are fresh random UUIDs written
                    // inline.
                    String resourceUUID = UUID.randomUUID().toString();
                    String behaviorUUID = UUID.randomUUID().toString();
                    // Backslashes, quotes and line breaks are escaped, so the manifests stay valid JSON.
                    String jsonName = name.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
                    // The backslash is replaced first, because doing it later would double the
                    // backslashes just added for quotes and line breaks.
                    String jsonDesc = desc.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
                    String resourceManifest = "{\n" +
                            "\"format_version\": 1,\n" +
                            "\"header\": {\n" +
                            "\"description\": \"" + jsonDesc + "\",\n" +
                            "\"name\": \"" + jsonName + "\",\n" +
                            "\"uuid\": \"" + resourceUUID + "\",\n" +
                            "\"version\": [" + version + "]\n" +
                            "},\n" +
                            "\"modules\": [\n" +
                            "{\n" +
                            "\"description\": \"" + jsonDesc + "\",\n" +
                            "\"type\": \"resources\",\n" +
                            "\"uuid\": \"" + UUID.randomUUID().toString() + "\",\n" +
                            "\"version\": [" + version + "]\n" +
                            "}\n" +
                            "]\n" +
                            "}";

                    // The behavior pack depends on the resource pack by its header uuid
                    String behaviorManifest = "{\n" +
                            "\"format_version\": 1,\n" +
                            "\"header\": {\n" +
                            "\"uuid\": \"" + UUID.randomUUID().toString() + "\",\n" +
                            "\"name\": \"" + jsonName + "\",\n" +
                            "\"version\": [" + version + "],\n" +
                            "\"description\": \"" + jsonDesc + "\"\n" +
                            "},\n" +
                            "\"modules\": [\n" +
                            "{\n" +
                            "\"description\": \"" + jsonDesc + "\",\n" +
                            "\"version\": [" + version + "],\n" +
                            "\"uuid\": \"" + UUID.randomUUID().toString() + "\",\n" +
                            "\"type\": \"data\"\n" +
                            "}\n" +
                            "],\n" +
                            "\"dependencies\": [\n" +
                            "{\n" +
                            "\"uuid\": \"" + resourceUUID + "\",\n" +
                            "\"version\": [" + version + "]\n" +
                            "}\n" +
                            "]\n" +
                            "}";
                    // The folder is named with the raw typed name, not the escaped one.
                    // MainActivity later passes this same name back as AddonName.
                    File folder = getAddonFolder(addonName.getText().toString());
                    File resourcePackFolder = getSubFolder("Resource Pack", folder);
                    File behaviorPackFolder = getSubFolder("Behavior Pack", folder);
                    // Each pack gets its own pack_icon.png next to its manifest.
                    savePng(iconBitmap, resourcePackFolder, "pack_icon.png");
                    writeText(resourcePackFolder, "manifest.json", resourceManifest);

                    savePng(iconBitmap, behaviorPackFolder, "pack_icon.png");
                    writeText(behaviorPackFolder, "manifest.json", behaviorManifest);
                    // The header is name_version_desc in raw text, for example "Gems_1, 0, 2_Adds
                    // gems". MainActivity splits it on underscores to get the menu title and
                    // subtitle.
                    writeText(folder, "data_header.txt", name + "_" + version + "_" + desc);
                    // This third icon copy sits at the addon's root, where MainActivity loads its
                    // list icon.
                    savePng(iconBitmap, folder, "pack_icon.png");
                    // Finishing returns to MainActivity, whose onResume rescans the folders and
                    // lists the new addon.
                    finish();
                }
            }
        });
    }
}

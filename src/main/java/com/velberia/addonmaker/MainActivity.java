/*
 * Runs the start screen, a list with one entry per saved addon followed by a New Addon entry.
 * loadAddons scans the shared root folder, reads each subfolder's data_header.txt and
 * pack_icon.png, and makes entries that open AddonMenuActivity for that addon. New Addon first
 * checks for write access to external storage and asks for it with permissionRequestCode when it
 * is missing. onRequestPermissionsResult then continues into CreateAddonActivity once access is
 * granted. onResume rebuilds the list, so addons created in the meantime appear when the screen
 * comes back.
 */
package com.velberia.addonmaker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import app.addon.MainMenuAdapter;
import app.addon.MenuEntry;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    /**
     * Tags the storage permission request so onRequestPermissionsResult can tell it apart.
     */
    public int permissionRequestCode = 973;
    public int addonRequestCode = 434;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load the banner once the ads SDK has finished initializing
        OnInitializationCompleteListener callback = new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                AdView view = findViewById(R.id.banner_main_menu);
                AdRequest request = new AdRequest.Builder().build();
                view.loadAd(request);
            }
        };

        MobileAds.initialize(this, callback);

        setContentView(R.layout.activity_main);

        File addons;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            addons = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "AddonMaker");
        }else {
            addons = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AddonMaker");
        }

        ArrayList<MenuEntry> entries = loadAddons(addons);

        MainMenuAdapter adapter = new MainMenuAdapter(getBaseContext(), entries, getIntent());

        ListView view = findViewById(R.id.list);
        view.setAdapter(adapter);
    }

    /**
     * Unlike the loader in AddonMenuActivity, this one decodes at full size with ARGB_8888 and no
     * scaling. Any failure, such as a missing pack_icon.png, prints the error and returns null.
     */
    public Bitmap loadBitmap(String pathName) {
        try {
            File file = new File(pathName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream stream = new FileInputStream(file);
            Bitmap b = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            return b;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the menu from each child of directory and then appends the New Addon entry, which is
     * always last. If directory is missing it is created. If that fails, a toast is shown,
     * listFiles returns null, and only New Addon is listed.
     */
    public ArrayList<MenuEntry> loadAddons(final File directory) {
        ArrayList<MenuEntry> entries = new ArrayList<>();
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                Toast.makeText(getApplicationContext(), "Directory does not exist, please use a directory that does", Toast.LENGTH_LONG).show();
            }
        }

        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                File dataHeaderFile = new File(file, "data_header.txt");
                File iconFile = new File(file, "pack_icon.png");

                // A child without data_header.txt gives an empty string here, because readFile
                // catches the open error.
                String data = readFile(dataHeaderFile);

                // The header is stored as "name_version_description"
                final String[] dataHeader = data.split("_");

                // Children whose absolute path contains a dot anywhere are skipped. So are those
                // whose header has no underscore, since an empty header splits into one part. For
                // "Gems_1, 0, 2_Adds gems" the title is "Gems" and the subtitle is "Adds gems"
                // plus the newline readFile appends.
                if (file.getAbsolutePath().lastIndexOf('.') == -1 && dataHeader.length > 1) {
                    entries.add(new MenuEntry(loadBitmap(iconFile.toString()), dataHeader[0], dataHeader.length > 2 ? dataHeader[2] : "", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(getApplicationContext(), AddonMenuActivity.class);
                            // dataHeader[0] is the name typed when the addon was created, which is
                            // also its folder name, so AddonMenuActivity finds the folder from it.
                            i.putExtra("AddonName", dataHeader[0]);
                            startActivity(i);
                        }
                    }, MenuEntry.MenuType.ADOON_MENU));
                }
            }
        }

        entries.add(new MenuEntry(R.drawable.add_addon, "New Addon", "Create a new addon from scratch!", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below Android M nothing is requested when the permission is missing, so the tap
                // has no effect.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                    }
                }else {
                    Intent i = new Intent(getApplicationContext(), CreateAddonActivity.class);
                    startActivityForResult(i, addonRequestCode);
                }
            }
        }, null));
        return entries;
    }

    /**
     * Every line ends with '\n', and a file that cannot be opened gives an empty string.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, which matches the single permission requested above.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == permissionRequestCode) {
                startActivityForResult(new Intent(getApplicationContext(), CreateAddonActivity.class), addonRequestCode);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        File addons;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            addons = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "AddonMaker");
        }else {
            addons = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AddonMaker");
        }

        // onResume runs after onCreate and every time the user comes back, for example after
        // CreateAddonActivity finishes. The folder scan and the adapter are rebuilt each time.
        ArrayList<MenuEntry> entries = loadAddons(addons);

        MainMenuAdapter adapter = new MainMenuAdapter(getApplicationContext(), entries, getIntent());

        ListView view = findViewById(R.id.list);
        view.setAdapter(adapter);
    }
}

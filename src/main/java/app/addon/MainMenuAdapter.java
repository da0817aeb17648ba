/*
 * Builds the rows of a list-style menu from MenuEntry objects, each with an icon, a title and a
 * description, and gives the whole row the entry's own click listener. Rows whose menuType is
 * ADOON_MENU also get a play button and a delete button. Both buttons act on a folder named after
 * the entry's title under an AddonMaker directory in public storage. Play packs that folder into a
 * .mcaddon archive in Downloads through zipFiles and addFolderToZip, then opens the target game
 * app or its store page. Delete removes the folder and restarts the app's launch activity.
 */
package app.addon;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.files.FileUtils;

import com.velberia.addonmaker.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MainMenuAdapter extends ArrayAdapter<MenuEntry>  {
    public Context context;
    public ArrayList<MenuEntry> items = new ArrayList<>();
    public MainMenuAdapter(Context context, ArrayList<MenuEntry> data, Intent intent) {
        super(context, 0, data);
        this.context = context;
        this.items = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given, so each view below is reset for the current
        // entry.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.main_menu_list, parent, false);
        }

        final MenuEntry entry = items.get(position);

        ImageView iconView = convertView.findViewById(R.id.menu_image);
        // An iconRes of 0 means no resource was given. The bitmap constructor of MenuEntry leaves
        // it at 0.
        if(entry.iconRes != 0){
            iconView.setImageResource(entry.iconRes);
        } else {
            iconView.setImageBitmap(entry.iconBitmap);
        }
        TextView titleView = convertView.findViewById(R.id.menu_name);
        titleView.setText(entry.title);
        TextView descView = convertView.findViewById(R.id.menu_desc);
        descView.setText(entry.description);
        convertView.setOnClickListener(entry.clickListener);

        if(entry.menuType == MenuEntry.MenuType.ADOON_MENU) {
            ImageView playButton = convertView.findViewById(R.id.play_button);
            playButton.setImageResource(R.drawable.ic_play_arrow);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    File addonsDir = null;
                    // Documents is used from KitKat (API 19) on, where DIRECTORY_DOCUMENTS exists,
                    // and older versions fall back to Downloads. The delete button repeats this
                    // choice, and the two must stay in step so both act on the same folder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        addonsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "AddonMaker");
                    } else {
                        addonsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AddonMaker");
                    }
                    File addonDir = new File(addonsDir, entry.title);
                    File[] addonFiles = addonDir.listFiles();
                    // Each top-level child of the addon folder becomes a path string. zipFiles
                    // then adds only the ones that are directories.
                    String[] compressFiles = new String[addonFiles.length];
                    for (int i = 0; i < addonFiles.length; i++) {
                        compressFiles[i] = addonFiles[i].getAbsolutePath();

                    }
                    // The archive is written to Downloads/<title>.mcaddon. FileOutputStream
                    // truncates any existing file of that name.
                    if (!zipFiles(compressFiles, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), entry.title + ".mcaddon").toString())) {
                        Toast.makeText(getContext(), "Cannot zip addon", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Toast.makeText(getContext(), "Zipped up addon, located in downlaods", Toast.LENGTH_LONG).show();
                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launcher activity, and that case opens the store page instead.
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
                    if (launchIntent != null) {
                        context.startActivity(launchIntent);//null pointer check in case package name was not found
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe&hl=en_CA"));
                        context.startActivity(intent);
                    }
                }
            });

            ImageView garbageButton = convertView.findViewById(R.id.garbage_button);
            garbageButton.setImageResource(R.drawable.ic_delete);
            garbageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    File addonsDir = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        addonsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "AddonMaker");
                    } else {
                        addonsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AddonMaker");
                    }
                    File addonDir = new File(addonsDir, entry.title);
                    try {
                        // An IOException is only printed. The restart below runs whether or not
                        // the delete succeeded.
                        FileUtils.deleteFile(addonDir);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    // Starting the app's own launch intent with FLAG_ACTIVITY_CLEAR_TOP brings its
                    // launcher activity back to the top of the task.
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(mStartActivity);
                }
            });
        }

        return convertView;
    }

    /**
     * Walks folder recursively and writes each regular file as a zip entry; directories get no
     * entry of their own. baseFolderLength is the length of the path prefix cut from each file
     * path. For example, with prefix "/x/Addon" (length 8), the file "/x/Addon/bp/manifest.json"
     * is stored as "/bp/manifest.json".
     */
    public final void addFolderToZip(ZipOutputStream zip, File folder, int baseFolderLength) throws IOException
    {
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) {
                addFolderToZip(zip, file, baseFolderLength);
            }
            else {
                int bytesRead;
                byte[] dataBlock = new byte[2048];

                String path = file.getPath();
                String name = path.substring(baseFolderLength); // Make path relative

                FileInputStream is = new FileInputStream(path);
                BufferedInputStream bis = new BufferedInputStream(is, 2048);

                ZipEntry entry = new ZipEntry(name);
                entry.setTime(file.lastModified()); // Keep original file date/time
                zip.putNextEntry(entry);

                // Copies in 2048-byte blocks. read returns -1 at end of file, and bytesRead limits
                // the last partial block.
                while ((bytesRead = bis.read(dataBlock, 0, 2048)) != -1) {
                    zip.write(dataBlock, 0, bytesRead);
                }
                bis.close();
            }
        }
    }

    /**
     * Only directories in _files are added, each named relative to its own parent. Any exception
     * is printed and not rethrown, and false is returned.
     */
    public boolean zipFiles(String[] _files, String zipFileName) {
        try {
            FileOutputStream dest = new FileOutputStream(zipFileName);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            for (int i = 0; i < _files.length; i++) {
                Log.v("Compress", "Adding: " + _files[i]);
                File fileForZip = new File(_files[i]);
                if (fileForZip.isDirectory()) {

                    addFolderToZip(out, new File(_files[i]),
                            new File(_files[i]).getParent().length());
                }

            }

            // close finishes the zip's central directory and flushes the buffered output; until
            // then the archive is incomplete.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }
}

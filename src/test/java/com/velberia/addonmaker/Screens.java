/*
 * Helpers for Robolectric tests that drive the app's screens as a user would, and that write and
 * read files where a phone would keep them. fillAddon and fillItem set up an activity, fake an
 * image pick and type every field, but leave done unpressed so a test can change a field first.
 * createAddon and addItem then press done. pickImage needs an activity that is already set up,
 * because it clicks a view and reads the next intent that the activity started for a result.
 */
package com.velberia.addonmaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

/** What the tests do as a user would, and the files that a phone would hold. */
final class Screens {

    /**
     * The AddonMaker folder inside the public Documents directory, where tests can place or check
     * add-on files.
     */
    static File addonsRoot() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "AddonMaker");
    }

    static void write(File file, String text) throws IOException {
        // Creates any missing parent folders first; an existing folder is left as it is.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    static String read(File file) throws IOException {
        // Decodes as UTF-8 whatever the platform's default charset is.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    static File writePng(File file) throws IOException {
        file.getParentFile().mkdirs();
        // A 64 by 64 image filled with red, enough to act as a valid PNG icon or texture.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Makes an image picker app known, then taps the button and hands back a picked image. */
    static void pickImage(Activity activity, int buttonId) throws IOException {
        // Registered so that a GET_CONTENT intent for images resolves to an app.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "test.gallery";
        picker.activityInfo.name = "test.gallery.Pick";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), picker);
        activity.findViewById(buttonId).performClick();
        // If the click started nothing for a result, this is null and reading intent throws.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        File image = writePng(new File(activity.getCacheDir(), "picked.png"));
        // Answers that same request with OK and a file Uri to the PNG in the cache folder.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    /**
     * Throws ClassCastException if the id is not an EditText.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** CreateAddonActivity, started by the given intent, with an icon and every field filled. */
    static CreateAddonActivity fillAddon(Intent intent, String name) throws IOException {
        // setup runs create, start and resume, so the views exist before any click.
        CreateAddonActivity activity = Robolectric.buildActivity(CreateAddonActivity.class, intent).setup().get();
        pickImage(activity, R.id.icon_caption);
        type(activity, R.id.addon_name, name);
        type(activity, R.id.major_version, "1");
        type(activity, R.id.minor_version, "0");
        type(activity, R.id.addon_revision, "2");
        type(activity, R.id.addon_desc, "Shiny");
        return activity;
    }

    /** An add-on made through CreateAddonActivity. */
    static void createAddon(String name) throws IOException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateAddonActivity.class);
        fillAddon(intent, name).findViewById(R.id.addon_done).performClick();
    }

    /** AddItemActivity for the add-on, with a texture, the name and a stack size of 16. */
    static AddItemActivity fillItem(Intent intent, String name) throws IOException {
        AddItemActivity activity = Robolectric.buildActivity(AddItemActivity.class, intent).setup().get();
        pickImage(activity, R.id.insert_item_icon);
        type(activity, R.id.item_name, name);
        type(activity, R.id.max_stack_size, "16");
        return activity;
    }

    /** An item made through AddItemActivity. */
    static void addItem(String addon, String name) throws IOException {
        // The AddonName extra tells AddItemActivity which add-on the item goes into.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddItemActivity.class).putExtra("AddonName", addon);
        fillItem(intent, name).findViewById(R.id.done_item).performClick();
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, even if the list has never laid
        // out its children.
        return list.getAdapter().getView(position, null, list);
    }
}

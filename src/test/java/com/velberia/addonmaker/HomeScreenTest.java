/*
 * Drives the home screen end to end. The New Addon row asks for storage permission before opening
 * the create screen. Creating writes both pack manifests, icons and a header file, after which the
 * home list shows the add-on, while an empty field blocks creation. The play button exports a zip
 * to Downloads and then opens either a store page or the game. The delete button removes the
 * add-on folder and relaunches the home screen.
 */
package com.velberia.addonmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Reads from the application's record of started activities, which collects starts from every
     * activity in the test, including the permission request.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void newAddonAsksForStorageFirstAndOpensCreateScreenOnceGranted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.list);

        // Row 0 is New Addon here, since no add-on exists yet.
        Screens.row(list, 0).performClick();
        assertEquals(STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Without the permission, the tap only requests it. The request shows up as a started
        // activity carrying the platform's permission action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());

        shadowOf(main.getApplication()).grantPermissions(STORAGE);
        // The result is delivered by hand with the activity's own request code, and once it is
        // granted the create screen opens.
        main.onRequestPermissionsResult(main.permissionRequestCode, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(CreateAddonActivity.class.getName(), nextStarted().getComponent().getClassName());

        // With the permission already held, a second tap goes straight to the create screen.
        Screens.row(list, 0).performClick();
        assertEquals(CreateAddonActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void createWritesBothPacksAndTheHomeScreenListsTheAddon() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = home.get().findViewById(R.id.list);
        Screens.row(list, 0).performClick();

        CreateAddonActivity create = Screens.fillAddon(nextStarted(), "Gems");
        // The quote and backslash must come back unchanged, both from the JSON manifest and from
        // the plain header file.
        Screens.type(create, R.id.addon_desc, "Shiny \"cut\" \\ gems");
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) create.findViewById(R.id.addon_icon)).getDrawable();
        // The chosen icon is shown as a bitmap 300 pixels wide.
        assertEquals(300, icon.getBitmap().getWidth());
        create.findViewById(R.id.addon_done).performClick();
        assertTrue(create.isFinishing());

        File addon = new File(Screens.addonsRoot(), "Gems");
        JSONObject resources = new JSONObject(Screens.read(new File(addon, "Resource Pack/manifest.json")));
        JSONObject behavior = new JSONObject(Screens.read(new File(addon, "Behavior Pack/manifest.json")));
        assertEquals("[1,0,2]", resources.getJSONObject("header").getJSONArray("version").toString());
        assertEquals("[1,0,2]", behavior.getJSONObject("header").getJSONArray("version").toString());
        JSONArray dependencies = behavior.getJSONArray("dependencies");
        // The behavior pack depends on the resource pack: its first dependency carries the
        // resource manifest's header uuid.
        assertEquals(resources.getJSONObject("header").getString("uuid"), dependencies.getJSONObject(0).getString("uuid"));
        assertEquals("Shiny \"cut\" \\ gems", behavior.getJSONObject("header").getString("description"));
        for (String folder : new String[] {".", "Resource Pack", "Behavior Pack"}) {
            // The icon is written three times: to the add-on root and into both packs.
            assertTrue(new File(addon, folder + "/pack_icon.png").length() > 0);
        }
        // The header joins name, version and description with underscores, with the version
        // written as "1, 0, 2".
        assertEquals("Gems_1, 0, 2_Shiny \"cut\" \\ gems", Screens.read(new File(addon, "data_header.txt")));

        // Pausing and resuming makes the home screen read the add-on folders again, giving 2 rows:
        // Gems and New Addon.
        home.pause().resume();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Gems", ((TextView) Screens.row(list, 0).findViewById(R.id.menu_name)).getText().toString());
        // A header without a description still lists its add-on.
        Screens.write(new File(Screens.addonsRoot(), "Plain/data_header.txt"), "Plain_1, 0, 0");
        home.pause().resume();
        // Plain, Gems and New Addon give 3 rows.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void createWithAnEmptyFieldWritesNothingAndStaysOpen() throws Exception {
        // A bare intent is enough here, because the create screen is built directly rather than
        // reached from the home screen.
        CreateAddonActivity create = Screens.fillAddon(new Intent(), "Gems");
        // The cleared description is the empty field that must stop anything from being written.
        Screens.type(create, R.id.addon_desc, "");
        create.findViewById(R.id.addon_done).performClick();

        assertFalse(create.isFinishing());
        assertFalse(new File(Screens.addonsRoot(), "Gems").exists());
    }

    @Test
    public void playExportsTheAddonAndOpensTheStoreOrTheGame() throws Exception {
        Screens.createAddon("Gems");
        ListView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.list);

        // No launcher activity is registered yet for the game's package, so play exports the
        // add-on and then starts a VIEW intent instead of the game.
        Screens.row(list, 0).findViewById(R.id.play_button).performClick();
        // The export is a zip named after the add-on with the .mcaddon extension, placed in the
        // public Downloads folder.
        File export = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Gems.mcaddon");
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(export)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                names.add(entry.getName());
            }
        }
        // Entry names begin with a slash. Passing the full name list as the message shows every
        // entry if the check fails.
        assertTrue(names.toString(), names.contains("/Resource Pack/manifest.json"));
        assertTrue(names.toString(), names.contains("/Behavior Pack/pack_icon.png"));
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The game's package name is read from the link's id parameter, so the launcher entry
        // below matches what the app looks for.
        String game = store.getData().getQueryParameter("id");

        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = game;
        launcher.activityInfo.name = game + ".Main";
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        // Registering a launcher activity for that package makes the second tap start the game
        // instead of the link.
        shadowOf(packages).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(game), launcher);
        Screens.row(list, 0).findViewById(R.id.play_button).performClick();
        assertEquals(game, nextStarted().getComponent().getPackageName());
    }

    @Test
    public void deleteRemovesTheAddonFolderAndRelaunchesTheApp() throws Exception {
        Screens.createAddon("Gems");
        ListView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.list);

        // The folder is gone right after the tap, with no confirmation step in between.
        Screens.row(list, 0).findViewById(R.id.garbage_button).performClick();

        assertFalse(new File(Screens.addonsRoot(), "Gems").exists());
        // Home is started again with FLAG_ACTIVITY_CLEAR_TOP, which clears any activities stacked
        // above an existing home screen.
        Intent relaunch = nextStarted();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}

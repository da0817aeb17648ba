/*
 * Checks recursive deletion on a temporary folder. Deleting a directory removes its nested
 * subfolders and files, and deleting the same folder again once it is gone returns quietly.
 * Deleting a missing plain file instead throws FileNotFoundException.
 */
package app.files;

import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileNotFoundException;

public class FileUtilsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void deleteDirectoryRemovesANestedTreeAndTakesAGoneFolderAsDeleted() throws Exception {
        File addon = temp.newFolder("Gems");
        new File(addon, "Behavior Pack/items").mkdirs();
        new File(addon, "Behavior Pack/items/ruby.json").createNewFile();
        new File(addon, "data_header.txt").createNewFile();

        FileUtils.deleteDirectory(addon);
        assertFalse(addon.exists());

        // The folder no longer exists here, so this call returning without an exception is itself
        // the check.
        FileUtils.deleteDirectory(addon);
    }

    @Test(expected = FileNotFoundException.class)
    public void deleteFileOfAMissingPlainFileThrows() throws Exception {
        FileUtils.deleteFile(new File(temp.getRoot(), "missing.png"));
    }
}

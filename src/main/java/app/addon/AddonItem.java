/*
 * Holds one addon entry's display name, identifier and icon bitmap, plus a rank, a fixed default
 * namespace and a count starting at one.
 */
package app.addon;

import android.graphics.Bitmap;

public class AddonItem {
    public String identifier;
    public String name;
    public int rank;
    public String namespace = "minecraft";
    public int count = 1;
    public Bitmap icon;

    public AddonItem(String name, String identifier, Bitmap icon) {
        this.name = name;
        this.identifier = identifier;
        this.icon = icon;
    }
}

/*
 * Holds one main-menu row for MainMenuAdapter: title, description, row click listener, menu type,
 * and an icon. The icon is given either as a drawable resource id or as a bitmap, one per
 * constructor.
 */
package app.addon;

import android.graphics.Bitmap;
import android.view.View;

public class MenuEntry {
    public String title;
    public String description;
    public View.OnClickListener clickListener;

    /**
     * 0 marks no resource. The bitmap constructor leaves it at 0, so MainMenuAdapter shows
     * iconBitmap instead.
     */
    public int iconRes = 0;
    public Bitmap iconBitmap;
    public MenuType menuType;

    public enum MenuType {
        ADOON_MENU,
        ITEM_MENU,
    }

    public MenuEntry(int iconRes, String title, String description, View.OnClickListener clickListener, MenuType menuType) {
        this.iconRes = iconRes;
        this.title = title;
        this.description = description;
        this.clickListener = clickListener;
        this.menuType = menuType;
    }

    public MenuEntry(Bitmap iconBitmap, String title, String description, View.OnClickListener clickListener, MenuType menuType) {
        this.iconBitmap = iconBitmap;
        this.title = title;
        this.description = description;
        this.clickListener = clickListener;
        this.menuType = menuType;
    }
}

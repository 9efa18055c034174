package bravinex.indonesiaproxy.browser.db;

import android.graphics.Bitmap;

/**
 * One saved bookmark: its row id in the store, page title, address and favicon (null when the
 * page had none).
 */
public class DB {
    private final int id;
    private final String title;
    private final String link;
    private final Bitmap icon;

    public DB(int id, String title, String link, Bitmap icon) {
        this.id = id;
        this.title = title;
        this.link = link;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public Bitmap getIcon() {
        return icon;
    }
}

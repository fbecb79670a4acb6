package assets;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.game.core.GameBean;

import java.util.concurrent.ConcurrentSkipListMap;

/**
 * A cache keyed by id: the images (drawable "img" + id) for the image set, the paints for the
 * paint set (CanvasRenderer.getPaint fills it).
 */
public final class TileAssets {

    public final GameBean bean;

    public final ConcurrentSkipListMap cache = new ConcurrentSkipListMap();

    public final Resources resources;

    public TileAssets(GameBean bean, Resources resources) {
        this.bean = bean;
        this.resources = resources;
    }

    public Drawable getDrawable(int id) {
        Drawable drawable = (Drawable) this.cache.get(id);
        if (drawable == null) {
            int resource = this.resources.getIdentifier("img" + id, "drawable", "com.game.core");
            drawable = this.resources.getDrawable(resource, null);
            this.cache.put(id, drawable);
        }
        return drawable;
    }
}

/*
 * Adds a second offset pair to the inherited sprite state and no behaviour of its own.
 */
package app.render2;

import app.render.CanvasRenderer;
import com.game.core.GameBean;

public final class SlotSprite extends CanvasRenderer {
   public int offsetX2;
   public int offsetY2;

   public SlotSprite(GameBean bean) {
      super(bean);
   }
}

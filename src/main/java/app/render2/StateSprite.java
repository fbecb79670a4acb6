/*
 * Draws one fixed image chosen from style, using one of two tables picked by the variant given at
 * construction. Variant 0 maps styles 0, 1 and 2 to images 1, 2 and 5; any other variant maps
 * styles 1, 2 and 4 to images 9, 10 and 17, and every other combination draws nothing.
 */
package app.render2;

import android.graphics.Canvas;

import app.render.CanvasRenderer;
import com.game.core.GameBean;

public final class StateSprite extends CanvasRenderer {
   public final int variant;

   public StateSprite(GameBean bean, int variant) {
      super(bean);
      this.variant = variant;
   }

   public final void drawMode(Canvas canvas) {
      switch(this.variant) {
      case 0:
         switch(this.style) {
         case 0:
            this.drawImage(canvas, 1, this.offsetX, this.offsetY);
            return;
         case 1:
            this.drawImage(canvas, 2, this.offsetX, this.offsetY);
            return;
         case 2:
            this.drawImage(canvas, 5, this.offsetX, this.offsetY);
            return;
         default:
            return;
         }
      default:
         switch(this.style) {
         case 1:
            this.drawImage(canvas, 9, this.offsetX, this.offsetY);
            return;
         case 2:
            this.drawImage(canvas, 10, this.offsetX, this.offsetY);
            return;
         case 4:
            this.drawImage(canvas, 17, this.offsetX, this.offsetY);
         default:
         }
      }
   }
}

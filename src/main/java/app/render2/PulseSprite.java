/*
 * Draws one image per style, mapped by drawState, with a brief half-transparent start. frame
 * counts draws: while it is below 5 each draw raises it and uses alpha 125, after that images are
 * drawn opaque. setActive(true) resets frame, so the next five draws are translucent again; frame
 * is shared by every style, so changing style alone does not restart it.
 */
package app.render2;

import android.graphics.Canvas;

import app.render.CanvasRenderer;
import app.render.ScoreTable;
import com.game.core.GameBean;

public final class PulseSprite extends CanvasRenderer {
   public boolean active;
   public int frame = 0;
   public ScoreTable paint;

   public PulseSprite(GameBean bean) {
      super(bean);
   }

   // The first frames after activation are drawn half-transparent.
   public final void drawFrames(Canvas canvas, int imageId) {
      int current = this.frame;
      if(current < 5) {
         this.frame = current + 1;
         this.drawImageAlpha(canvas, imageId, this.offsetX, this.offsetY, 125);
      } else {
         this.drawImage(canvas, imageId, this.offsetX, this.offsetY);
      }
   }

   public final void setActive(boolean active) {
      this.active = active;
      if(active) {
         this.frame = 0;
      }

   }

   public final void drawState(Canvas canvas) {
      switch(this.style) {
      case 1:
         this.drawFrames(canvas, 4);
         return;
      case 2:
         this.drawFrames(canvas, 8);
         return;
      case 3:
         this.drawFrames(canvas, 7);
         return;
      case 4:
         this.drawFrames(canvas, 6);
         return;
      case 5:
         this.drawFrames(canvas, 11);
         return;
      case 6:
         // Style 6 draws the paint field as a rounded rect under the same five-draw rule, so paint
         // must be set before this style is drawn; its alpha is changed in place and keeps the
         // last value set.
         if(this.frame < 5) {
            this.frame = 1 + this.frame;
            this.paint.setAlpha(125);
         } else {
            this.paint.setAlpha(255);
         }

         this.drawRoundRect(canvas, this.offsetX, this.offsetY, 230, 100, this.paint);
         return;
      case 7:
         this.drawFrames(canvas, 12);
         return;
      case 8:
         this.drawFrames(canvas, 14);
         return;
      case 9:
         this.drawFrames(canvas, 15);
         return;
      case 10:
         this.drawFrames(canvas, 16);
         return;
      case 11:
         this.drawFrames(canvas, 136);
         return;
      case 12:
         this.drawFrames(canvas, 134);
         return;
      case 13:
         this.drawFrames(canvas, 135);
         return;
      case 14:
         this.drawFrames(canvas, 138);
         return;
      case 15:
         this.drawFrames(canvas, 139);
         return;
      case 16:
         this.drawFrames(canvas, 140);
         return;
      // Style 0 and styles above 17 draw nothing and leave frame unchanged.
      case 17:
         this.drawFrames(canvas, 13);
      default:
      }
   }
}

/*
 * Draws a message box with a ring of eight dots that turns a little on each advance call. advance
 * recomputes the dot positions only in styles 1 and 3, and drawRing draws the box, the message for
 * that style and the dots; style 2 draws a plain box with the primary message and no dots. Until
 * advance first runs, every dot sits at the sprite offset.
 */
package app.render2;

import android.graphics.Canvas;

import app.config.Config;
import app.render.CanvasRenderer;
import app.render.ScoreTable;
import app.render.ScaleConfig;
import com.game.core.GameBean;

public final class OrbitSprite extends CanvasRenderer {
   /**
    * Pi/4 in radians, so the eight points are spaced evenly round a full turn.
    */
   public final float angleStep = 0.7853982F;
   public float phase;
   public final int[][] orbitPoints = new int[8][2];

   public OrbitSprite(GameBean bean) {
      super(bean);
   }

   // Rotates the points around the circle given by center x, center y and radius.
   public final void advance() {
      if(this.style == 3 || this.style == 1) {
         this.phase += 0.04F;
         int index = 0;

         while(index < this.orbitPoints.length) {
            // ORBIT_CIRCLE holds centre x, centre y and radius relative to the sprite offset; at
            // phase 0, point 0 lies at (cx + r, cy).
            this.orbitPoints[index][0] = Config.ORBIT_CIRCLE[0] + (int)((double)Config.ORBIT_CIRCLE[2] * Math.cos((double)((float)index * this.angleStep + this.phase)));
            this.orbitPoints[index][1] = Config.ORBIT_CIRCLE[1] + (int)((double)Config.ORBIT_CIRCLE[2] * Math.sin((double)((float)index * this.angleStep + this.phase)));
            ++index;
         }
      }

   }

   public final void drawRing(Canvas canvas) {
      switch(this.style) {
      case 1:
      case 3:
         this.drawRect(canvas, 0.0F, 0.0F, 1280.0F, 752.0F, this.getPaint(7));
         this.drawRoundRect(canvas, this.offsetX, this.offsetY, 300, 200, this.getPaint(3));
         if(this.style == 1) {
            this.drawText(canvas, Config.PRIMARY_MESSAGE, this.offsetX + Config.DIALOG_TEXT_OFFSET[0], this.offsetY + Config.DIALOG_TEXT_OFFSET[1], this.getPaint(4));
         }

         if(this.style == 3) {
            this.drawText(canvas, Config.SECONDARY_MESSAGE, this.offsetX + Config.DIALOG_TEXT_OFFSET[0], this.offsetY + Config.DIALOG_TEXT_OFFSET[1], this.getPaint(4));
         }

         for(int index = 0; index < this.orbitPoints.length; ++index) {
            float x = (float)(this.offsetX + this.orbitPoints[index][0]);
            float y = (float)(this.offsetY + this.orbitPoints[index][1]);
            ScoreTable paint = this.getPaint(Config.ORBIT_DOT_PAINTS[index]);
            ScaleConfig scale = this.scale;
            // Canvas.drawCircle is called directly, so the positions are scaled here; the radius
            // of 10 uses scaleX only.
            x *= scale.scaleX;
            y *= scale.scaleY;
            canvas.save();
            canvas.drawCircle(x, y, scale.scaleX * 10.0F, paint);
            canvas.restore();
         }
      // Styles 1 and 3 end at this break, so case 2 below runs only for style 2.
      default:
         break;
      case 2:
         this.drawRoundRect(canvas, this.offsetX, this.offsetY, 300, 200, this.getPaint(5));
         this.drawText(canvas, Config.PRIMARY_MESSAGE, this.offsetX, this.offsetY, this.getPaint(6));
      }
   }
}

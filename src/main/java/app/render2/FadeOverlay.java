/*
 * Fades the screen in and out over time. updateAlpha advances alpha and the style state from
 * elapsed time, and drawOverlay paints by the same style. Variant 0 covers the screen with paint 1
 * and draws image 3 at the current alpha. Any other variant only tints the whole screen with paint
 * 34 at that alpha; callers set style to start a fade, then call both methods.
 */
package app.render2;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.render.CanvasRenderer;
import app.render.ScaleConfig;
import app.render.ScoreTable;
import com.game.core.GameBean;

public final class FadeOverlay extends CanvasRenderer {
   public int alpha;
   public final GameBean bean;
   public final int variant;

   public FadeOverlay(GameBean bean, int variant) {
      super(bean);
      this.variant = variant;
      this.bean = bean;
   }

   public final void drawOverlay(Canvas canvas) {
      // Styles 1 to 5 cover every phase of this scheme; style 0, reached when the fade-out ends,
      // draws nothing.
      if(this.variant != 0) {
         switch(this.style) {
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
            Paint paint = this.getPaint(34);
            paint.setAlpha(this.alpha);
            ScaleConfig screen = this.bean.scale;
            canvas.save();
            canvas.drawRect(0.0F, 0.0F, screen.width, screen.height, paint);
            canvas.restore();
         default:
            break;
         }
      } else {
         // Only image 3 carries the alpha; the cover rect under it uses paint 1 unchanged. Style
         // 4, where a variant 0 fade-out ends, falls outside cases 1 to 3 and draws nothing.
         switch(this.style) {
         case 1:
         case 2:
         case 3:
            ScoreTable paint = this.getPaint(1);
            ScaleConfig screen = this.bean.scale;
            canvas.save();
            canvas.drawRect(0.0F, 0.0F, screen.width, screen.height, paint);
            canvas.restore();
            this.drawImageAlpha(canvas, 3, this.offsetX, this.offsetY, this.alpha);
         default:
            break;
         }
      }

   }

   public final void updateAlpha(long elapsed) {
      switch(this.variant) {
      case 0:
         // 2: fading in, then 1; 3: fading out, then 4
         if(this.style == 2) {
            // Integer division: alpha 200 with elapsed 480 gains 60, reaching 260, which is
            // clamped to 255 and moves style to 1; an elapsed under 8 adds nothing.
            this.alpha += (int)(elapsed / 8L);
            if(this.alpha > 255) {
               this.alpha = 255;
               this.style = 1;
            }
         } else if(this.style == 3) {
            this.alpha -= (int)(elapsed / 8L);
            if(this.alpha < 0) {
               this.alpha = 0;
               this.style = 4;
            }
         }
         break;
      default:
         // 1 -> 4 (fading in) -> 2 (opaque); 3 -> 5 (fading out) -> 0
         if(this.style == 1) {
            // Styles 1 and 3 take one call and use no time: they only set the starting alpha and
            // hand over to 4 or 5.
            this.alpha = 0;
            this.style = 4;
            return;
         }

         if(this.style == 4) {
            this.alpha += (int)(elapsed / 2L);
            if(this.alpha > 255) {
               this.alpha = 255;
               this.style = 2;
               return;
            }

            return;
         }

         if(this.style == 3) {
            this.alpha = 255;
            this.style = 5;
            return;
         }

         if(this.style == 5) {
            // Above 255 the step is a flat 25, so one long gap such as 1000 removes only 25; up to
            // 255 it is elapsed / 2, so 100 removes 50.
            if(elapsed > 255L) {
               this.alpha -= 25;
            } else {
               this.alpha -= (int)(elapsed / 2L);
            }

            if(this.alpha < 0) {
               this.alpha = 0;
               this.style = 0;
               return;
            }

            return;
         }

         if(this.style == 2) {
            this.alpha = 255;
            return;
         }
      }

   }
}

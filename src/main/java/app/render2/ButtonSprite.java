/*
 * Draws a two-state button: a bordered rounded face, an icon and a text label, all placed relative
 * to the sprite offset. The public pressed flag picks the face paint and icon image, style 1 or 2
 * picks which icon and icon offset table are used, and any other style hides the button.
 */
package app.render2;

import android.graphics.Canvas;

import app.config.Config;
import app.render.CanvasRenderer;
import app.render.ScoreTable;
import com.game.core.GameBean;

public final class ButtonSprite extends CanvasRenderer {
   public ScoreTable background;
   public String label;
   public boolean pressed;

   public ButtonSprite(GameBean bean) {
      super(bean);
   }

   public final void drawButton(Canvas canvas) {
      if(this.style != 2 && this.style != 1) {
         return;
      }

      // The backing rect starts 6 units up and left and is 12 larger each way (252 = 240 + 12, 167
      // = 155 + 12), so it leaves a 6-unit border round the face drawn over it.
      this.drawRoundRect(canvas, this.offsetX - 6, this.offsetY - 6, 252, 167, this.background);
      if(this.pressed) {
         this.drawRoundRect(canvas, this.offsetX, this.offsetY, 240, 155, this.getPaint(16));
         if(this.style != 1) {
            this.drawImage(canvas, 132, Config.BUTTON_ICON_OFFSET[0] + this.offsetX, Config.BUTTON_ICON_OFFSET[1] + this.offsetY);
         } else {
            this.drawImage(canvas, 126, Config.BUTTON_ALT_ICON_OFFSET[0] + this.offsetX, Config.BUTTON_ALT_ICON_OFFSET[1] + this.offsetY);
         }
      } else {
         this.drawRoundRect(canvas, this.offsetX, this.offsetY, 240, 155, this.getPaint(14));
         if(this.style != 1) {
            this.drawImage(canvas, 131, Config.BUTTON_ICON_OFFSET[0] + this.offsetX, Config.BUTTON_ICON_OFFSET[1] + this.offsetY);
         } else {
            this.drawImage(canvas, 125, Config.BUTTON_ALT_ICON_OFFSET[0] + this.offsetX, Config.BUTTON_ALT_ICON_OFFSET[1] + this.offsetY);
         }
      }

      this.drawText(canvas, this.label, Config.BUTTON_LABEL_OFFSET[0] + this.offsetX, Config.BUTTON_LABEL_OFFSET[1] + this.offsetY, this.getPaint(15));
   }
}

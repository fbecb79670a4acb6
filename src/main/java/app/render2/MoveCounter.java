package app.render2;

import android.graphics.Canvas;

import app.render.CanvasRenderer;
import app.text.TextFormatter;
import com.game.core.GameBean;

/**
 * A number with its name: style 1 the player's score, style 5 the moves left. Style 0 hides it.
 */
public final class MoveCounter extends CanvasRenderer {
   public int value;

   public MoveCounter(GameBean bean) {
      super(bean);
   }

   public final void setValue(int value) {
      this.value = value;
   }

   public final void drawLabel(Canvas canvas) {
      if(this.style == 0) {
         return;
      }

      String text = TextFormatter.concat(this.style == 1 ? "Score " : "Moves ", this.value);
      this.drawText(canvas, text, this.offsetX + 20, this.offsetY + 10, this.getPaint(33));
      this.drawText(canvas, text, this.offsetX + 20, this.offsetY + 10, this.getPaint(32));
   }
}

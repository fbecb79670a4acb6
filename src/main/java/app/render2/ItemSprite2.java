package app.render2;

import android.graphics.Canvas;

import app.config.Config;
import app.draw.DrawHelper;
import app.puzzle.TurnData;
import app.render.CanvasRenderer;
import app.text.TextFormatter;
import com.game.core.GameBean;

/**
 * The round's score board (style 1): a row a seat with its face, name, captured cards and total;
 * the winners' marks move by flags, so they blink while the scene toggles it.
 */
public final class ItemSprite2 extends CanvasRenderer {
   public TurnData turnData;
   public final int[] palette;

   public ItemSprite2(GameBean bean) {
      super(bean);
      this.palette = bean.alternateSkin ? Config.ALT_ITEM_IMAGES : Config.ITEM_IMAGES;
   }

   public final void setTurnData(TurnData turnData) {
      this.turnData = turnData;
   }

   public final void drawItem(Canvas canvas) {
      if(this.style != 1) {
         return;
      }

      TurnData data = this.turnData;
      this.drawRect(canvas, this.offsetX, this.offsetY, 1000, 580, this.getPaint(14));
      for(int seat = 0; seat < 4; ++seat) {
         int y = this.offsetY + 20 + seat * 140;
         this.drawImage(canvas, data.faces[seat], this.offsetX + 20, y + 30);
         this.drawText(canvas, data.names[seat], this.offsetX + 300, y + 20, this.getPaint(17));
         int[] cards = data.piles[seat];
         for(int i = 0; i < cards.length; ++i) {
            // Captured cards at half size, overlapping.
            DrawHelper.drawDrawable(canvas, this.tiles.getDrawable(this.palette[cards[i]]), this.offsetX + 110 + i * 24, y + 50,
                  (int)(44 * this.scale.scaleX), (int)(62 * this.scale.scaleY), this.scale);
         }
         this.drawText(canvas, TextFormatter.concat("", data.totals[seat]), this.offsetX + 800, y + 60, this.getPaint(18));
         if(data.winners[seat]) {
            this.drawText(canvas, "WIN", this.offsetX + 910, y + 60 + this.flags, this.getPaint(31));
            this.drawText(canvas, "WIN", this.offsetX + 910, y + 60 + this.flags, this.getPaint(30));
         }
      }
   }
}

/*
 * Draws a single item whose look depends on style: a palette image chosen by colorIndex, fixed
 * overlay images, a wobbling shadow image, or text drawn twice with two paints. The palette is
 * Config.ALT_ITEM_IMAGES when the bean uses the alternate skin, otherwise Config.ITEM_IMAGES.
 * setCount keeps count and text together, setTarget starts a move, and updatePosition, called
 * repeatedly, advances the wobble and steps the offsets until they land on the target.
 */
package app.render2;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import app.config.Config;
import app.draw.DrawHelper;
import app.render.CanvasRenderer;
import app.text.TextFormatter;
import com.game.core.GameBean;

public final class ItemSprite extends CanvasRenderer {
   /**
    * Index into palette; styles 1, 2, 5, 6, 7, 11 and 14 read palette[colorIndex], so it must lie
    * within the palette's length.
    */
   public int colorIndex;
   public int count;
   public final int[] palette;
   public String text = "";
   /**
    * Destination as {x, y}; null means updatePosition moves nothing. The array is held by
    * reference, so changing it later moves the snap point.
    */
   public int[] target;
   public int velocityX;
   public int velocityY;
   /**
    * Shadow offset for styles 6 and 11, cycling from -5 up to 10 in updatePosition.
    */
   public int wobble;
   public int auxValue;

   public ItemSprite(GameBean bean) {
      super(bean);
      int[] images;
      if(bean.alternateSkin) {
         images = Config.ALT_ITEM_IMAGES;
      } else {
         images = Config.ITEM_IMAGES;
      }

      this.palette = images;
   }

   public final void drawItem(Canvas canvas) {
      switch(this.style) {
      case 1:
      case 5:
         this.drawImage(canvas, this.palette[this.colorIndex], this.offsetX, this.offsetY);
         return;
      case 2:
         this.drawImage(canvas, this.palette[this.colorIndex], this.offsetX, this.offsetY);
         this.drawImage(canvas, 122, this.offsetX, this.offsetY);
         return;
      case 3:
         this.drawImage(canvas, 123, this.offsetX, this.offsetY);
         this.drawText(canvas, this.text, Config.COUNT_TEXT_OFFSET[0] + this.offsetX, Config.COUNT_TEXT_OFFSET[1] + this.offsetY, this.getPaint(8));
         return;
      case 4:
         this.drawImage(canvas, 124, this.offsetX, this.offsetY);
         // The same text is drawn twice at one spot, paint 10 first and paint 9 over it; styles
         // 10, 11 and 14 layer their text the same way.
         this.drawText(canvas, this.text, Config.COUNT_TEXT_OFFSET[0] + this.offsetX, Config.COUNT_TEXT_OFFSET[1] + this.offsetY, this.getPaint(10));
         this.drawText(canvas, this.text, Config.COUNT_TEXT_OFFSET[0] + this.offsetX, Config.COUNT_TEXT_OFFSET[1] + this.offsetY, this.getPaint(9));
         return;
      case 6:
         this.drawImage(canvas, this.palette[this.colorIndex], this.offsetX, this.offsetY);
         this.drawBitmapShadow(canvas, 129, this.offsetX, this.offsetY, this.wobble);
         return;
      case 7:
         this.drawImage(canvas, this.palette[this.colorIndex], this.offsetX, this.offsetY);
         this.drawImage(canvas, 130, this.offsetX, this.offsetY);
         return;
      case 8:
         this.drawImage(canvas, 128, this.offsetX, this.offsetY);
         return;
      case 9:
         this.drawImage(canvas, 128, this.offsetX, this.offsetY);
         this.drawImage(canvas, 122, this.offsetX, this.offsetY);
         return;
      case 10:
         this.drawImage(canvas, 124, this.offsetX, this.offsetY);
         this.drawText(canvas, this.text, this.offsetX + Config.BADGE_TEXT_OFFSET[0], this.offsetY + Config.BADGE_TEXT_OFFSET[1], this.getPaint(21));
         this.drawText(canvas, this.text, this.offsetX + Config.BADGE_TEXT_OFFSET[0], this.offsetY + Config.BADGE_TEXT_OFFSET[1], this.getPaint(20));
         return;
      case 11:
         this.drawImage(canvas, this.palette[this.colorIndex], this.offsetX, this.offsetY);
         this.drawBitmapShadow(canvas, 133, this.offsetX, this.offsetY, this.wobble);
         // The sign of count picks the top paint, 22 for positive and 28 for negative, over a
         // shared paint 23; a zero count draws no text.
         if(this.count > 0) {
            this.drawText(canvas, this.text, this.offsetX + Config.CHANGE_TEXT_OFFSET[0], this.offsetY + Config.CHANGE_TEXT_OFFSET[1], this.getPaint(23));
            this.drawText(canvas, this.text, this.offsetX + Config.CHANGE_TEXT_OFFSET[0], this.offsetY + Config.CHANGE_TEXT_OFFSET[1], this.getPaint(22));
            return;
         } else if(this.count < 0) {
            this.drawText(canvas, this.text, this.offsetX + Config.CHANGE_TEXT_OFFSET[0], this.offsetY + Config.CHANGE_TEXT_OFFSET[1], this.getPaint(23));
            this.drawText(canvas, this.text, this.offsetX + Config.CHANGE_TEXT_OFFSET[0], this.offsetY + Config.CHANGE_TEXT_OFFSET[1], this.getPaint(28));
            return;
         }
         break;
      case 12:
         this.drawImage(canvas, 124, this.offsetX, this.offsetY);
         return;
      case 13:
         this.drawImage(canvas, 128, this.offsetX, this.offsetY);
         return;
      case 14:
         int imageId = this.palette[this.colorIndex];
         int x = this.offsetX;
         int y = this.offsetY;
         // This style draws the palette image through DrawHelper at a size taken from
         // LARGE_ITEM_LAYOUT[4] and [5] times scaleX and scaleY; the sign of count then picks
         // paint 24 or 26 over paint 25, and zero draws no text.
         int width = Config.LARGE_ITEM_LAYOUT[4];
         int height = Config.LARGE_ITEM_LAYOUT[5];
         Drawable drawable = this.tiles.getDrawable(imageId);
         DrawHelper.drawDrawable(canvas, drawable, x, y, (int)((float)width * this.scale.scaleX), (int)((float)height * this.scale.scaleY), this.scale);
         if(this.count > 0) {
            this.drawText(canvas, this.text, this.offsetX + Config.LARGE_ITEM_TEXT_OFFSET[0], this.offsetY + Config.LARGE_ITEM_TEXT_OFFSET[1], this.getPaint(25));
            this.drawText(canvas, this.text, this.offsetX + Config.LARGE_ITEM_TEXT_OFFSET[0], this.offsetY + Config.LARGE_ITEM_TEXT_OFFSET[1], this.getPaint(24));
            return;
         } else if(this.count < 0) {
            this.drawText(canvas, this.text, this.offsetX + Config.LARGE_ITEM_TEXT_OFFSET[0], this.offsetY + Config.LARGE_ITEM_TEXT_OFFSET[1], this.getPaint(25));
            this.drawText(canvas, this.text, this.offsetX + Config.LARGE_ITEM_TEXT_OFFSET[0], this.offsetY + Config.LARGE_ITEM_TEXT_OFFSET[1], this.getPaint(26));
            return;
         }
      }

   }

   public final void setCount(int count) {
      this.count = count;
      // text follows count only when set through here; styles 11 and 14 test count but draw text.
      this.text = TextFormatter.concat("", count);
   }

   // Moves towards the target in 20 steps.
   public final void setTarget(int[] target) {
      // Integer division truncates toward zero, so the step count is not exactly 20: a distance of
      // 95 gives a step of 4, which passes the target on call 24 (96 >= 95) and is snapped to 95.
      // A distance under 20 gives a step of 0, and that axis keeps its current value.
      this.velocityX = (target[0] - this.offsetX) / 20;
      this.velocityY = (target[1] - this.offsetY) / 20;
      this.target = target;
   }

   public final void updatePosition() {
      int value = this.style;
      if(value == 6 || value == 11) {
         value = this.wobble;
         // Runs 0, 1, ... 10, then jumps to -5 and climbs again, a cycle of 16 values.
         if(value < 10) {
            this.wobble = value + 1;
         } else {
            this.wobble = -5;
         }
      }

      if(this.target != null) {
         value = this.velocityX;
         int[] destination;
         int position;
         if(value > 0) {
            destination = this.target;
            this.offsetX += value;
            position = this.offsetX;
            value = destination[0];
            // Reaching or passing the target snaps onto it and zeroes the step, so later calls
            // leave X alone even though target stays set.
            if(position >= value) {
               this.offsetX = value;
               this.velocityX = 0;
            }
         } else if(value < 0) {
            destination = this.target;
            this.offsetX += value;
            position = this.offsetX;
            value = destination[0];
            if(position <= value) {
               this.offsetX = value;
               this.velocityX = 0;
            }
         }

         // Y follows the same rule as X, but every branch that has not arrived returns early, so
         // only an arrival, from either side, falls through to the snap at the end.
         value = this.velocityY;
         if(value > 0) {
            destination = this.target;
            this.offsetY += value;
            position = this.offsetY;
            value = destination[1];
            if(position < value) {
               return;
            }
         } else if(value >= 0) {
            return;
         } else {
            destination = this.target;
            this.offsetY += value;
            position = this.offsetY;
            value = destination[1];
            if(position > value) {
               return;
            }
         }

         this.offsetY = value;
         this.velocityY = 0;
      }

   }
}

/*
 * Shows a clipped, vertically scrolling list of entries with touch selection. setListBounds must
 * run first: it fixes the geometry, builds the paints and replaces entries with a new empty map,
 * whose values are drawn in key order. handleTouch tracks press, drag and release, drawList draws
 * the rows shifted by the live scroll from computeScroll, and updateMaxScroll must be rerun when
 * the number of entries changes so scrolling is clamped to the content.
 */
package app.render2;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.config.Config;
import app.session.ListEntry;
import app.render.CanvasRenderer;
import app.render.ScaleConfig;
import app.render.ScoreTable;
import com.game.core.GameBean;

import java.util.Iterator;
import java.util.concurrent.ConcurrentSkipListMap;

public final class ScrollListSprite extends CanvasRenderer {
   public ScoreTable backgroundPaint;
   public ConcurrentSkipListMap entries;
   public final float fontScale;
   public int halfViewHeight;
   public int halfViewWidth;
   public int lastTouchY;
   public int maxScroll;
   public int originX;
   public int originY;
   public int rowHeight;
   public int scrollOffset;
   public int selectedIndex = -1;
   public ScoreTable shadowPaint;
   public ScoreTable dividerPaint;
   /**
    * Y of the current press; 0 means no press is tracked, which is how move and release tell that
    * a drag is in progress.
    */
   public int touchStartY;
   public ScoreTable titlePaint;
   public ScoreTable textPaint;
   public int viewHeight;
   public int viewWidth;

   public ScrollListSprite(GameBean bean) {
      super(bean);
      this.fontScale = bean.scale.scaleX;
   }

   public final int computeScroll() {
      // Moving the finger up makes touchStartY - lastTouchY positive and scrolls down: offset 100,
      // press at 400, now at 250 gives 250, then clamped to maxScroll and to 0. With no press both
      // are 0 and the stored offset is returned, clamped.
      int scroll = this.scrollOffset + (this.touchStartY - this.lastTouchY);
      if(scroll > this.maxScroll) {
         scroll = this.maxScroll;
      }

      if(scroll < 0) {
         scroll = 0;
      }

      return scroll;
   }

   public final void drawList(Canvas canvas) {
      if(this.style == 1) {
         // The shadow gets half sizes 5 larger, so it reaches 5 units past each edge, and it is
         // drawn before the clip so that margin stays visible.
         this.drawRect(canvas, (float)this.originX, (float)this.originY, (float)(5 + this.halfViewWidth), (float)(5 + this.halfViewHeight), this.shadowPaint);
         float left = (float)this.offsetX;
         float top = (float)this.offsetY;
         int width = this.viewWidth;
         int height = this.viewHeight;
         ScaleConfig scale = this.scale;
         left *= scale.scaleX;
         top *= scale.scaleY;
         canvas.save();
         canvas.clipRect(left, top, left + (float)width * scale.scaleX, top + (float)height * scale.scaleY);
         this.drawRect(canvas, (float)this.originX, (float)this.originY, (float)this.halfViewWidth, (float)this.halfViewHeight, this.backgroundPaint);
         Iterator iterator = this.entries.values().iterator();

         int index;
         for(index = 0; iterator.hasNext(); ++index) {
            ListEntry entry = (ListEntry)iterator.next();
            // index is reassigned in map order on every draw; handleTouch matches selectedIndex
            // against it, so it is only current after a draw since the entries last changed.
            entry.index = index;
            String label = entry.name;
            // Each entry gets its row paint from its score on first draw and keeps it.
            if(entry.paint == null) {
               entry.paint = new ScoreTable(entry.score);
               entry.paint.mode = 1;
            }

            ScoreTable rowPaint = entry.paint;
            int x = this.originX;
            int rowHeight = this.rowHeight;
            // Row centre: with rowHeight 100, offsetY 50 and scroll 30, row 2 sits at 200 + 50 +
            // 50 - 30 = 270; the rect spans half a row above and below it, and the divider is
            // drawn at its bottom edge.
            int rowY = rowHeight * index + (this.offsetY + rowHeight / 2) - this.computeScroll();
            if(this.selectedIndex == entry.index) {
               rowPaint.setAlpha(125);
            } else {
               rowPaint.setAlpha(255);
            }

            this.drawRect(canvas, (float)x, (float)rowY, (float)this.halfViewWidth, (float)(this.rowHeight / 2), rowPaint);
            this.drawText(canvas, label, x, rowY, this.textPaint);
            this.drawText(canvas, label, x, rowY, this.titlePaint);
            this.drawRect(canvas, (float)x, (float)(rowY + this.rowHeight / 2), (float)this.halfViewWidth, 1.0F, this.dividerPaint);
         }

         if(this.entries.size() == 0) {
            String emptyText = Config.EMPTY_LIST_TEXT;
            int[] position = Config.EMPTY_LIST_TEXT_POS;
            int textX = position[0];
            int textY = position[1];
            this.drawText(canvas, emptyText, textX, textY, this.getPaint(44));
            this.drawText(canvas, emptyText, textX, textY, this.getPaint(43));
         }

         canvas.restore();
      }

   }

   public final int findIndex(String key) {
      Iterator iterator = this.entries.values().iterator();

      ListEntry entry;
      do {
         if(!iterator.hasNext()) {
            return -1;
         }

         entry = (ListEntry)iterator.next();
      } while(!entry.name.equals(key));

      // Returns the id of the first entry, in map order, whose name equals key, not its row index;
      // -1 when none matches.
      return entry.id;
   }

   // action 0: press, 2: move, 1: release (returns the selected entry)
   public final ListEntry handleTouch(int x, int y, int action) {
      int index = 0;
      int next;
      if(action != 0) {
         if(action != 2) {
            if(action == 1) {
               if(this.touchStartY > 0) {
                  this.lastTouchY = y;
                  // The drag is folded into scrollOffset using the release y before the touch
                  // state is cleared.
                  this.scrollOffset = this.computeScroll();
                  this.touchStartY = 0;
                  this.lastTouchY = 0;
               }

               // A release takes the selection, so a later press outside the list selects none.
               index = this.selectedIndex;
               this.selectedIndex = -1;
               Iterator iterator = this.entries.values().iterator();

               ListEntry entry;
               do {
                  if(!iterator.hasNext()) {
                     return null;
                  }

                  entry = (ListEntry)iterator.next();
               } while(entry.index != index);

               return entry;
            }
         } else if(this.touchStartY > 0) {
            int scroll = this.computeScroll();
            int startY = this.touchStartY;
            int rowHeight = this.rowHeight;
            // Selection is dropped once the view is scrolled at all or the finger has moved more
            // than half a row (50 with rowHeight 100) from the press; the distance uses the
            // previous event's y, since lastTouchY is updated after the test.
            if(scroll != 0 || Math.abs(startY - this.lastTouchY) > rowHeight / 2) {
               this.selectedIndex = -1;
            }

            this.lastTouchY = y;
         }
      } else if(this.contains(x, y)) {
         this.touchStartY = y;
         this.lastTouchY = y;
         // Position inside the content: with offsetY 50, scrollOffset 120 and a press at y 300 the
         // offset is 370 and row 3 is chosen (370 < 400); below the last row nothing is selected.
         int touchOffset = this.touchStartY - this.offsetY + this.scrollOffset;
         this.selectedIndex = -1;

         while(index < this.entries.size()) {
            next = index + 1;
            if(touchOffset < this.rowHeight * next) {
               this.selectedIndex = index;
               break;
            }

            index = next;
         }
      }

      return null;
   }

   public final void setListBounds(int[] bounds) {
      this.offsetX = bounds[0];
      this.offsetY = bounds[1];
      this.viewWidth = bounds[2];
      this.viewHeight = bounds[3];
      // bounds is {x, y, width, height}; the row height is fixed at 100 whatever the bounds.
      this.rowHeight = 100;
      this.halfViewWidth = this.viewWidth / 2;
      this.halfViewHeight = this.viewHeight / 2;
      this.originX = this.offsetX + this.halfViewWidth;
      this.originY = this.offsetY + this.halfViewHeight;
      this.backgroundPaint = new ScoreTable(255, 255, 255, 255);
      this.backgroundPaint.mode = 1;
      this.shadowPaint = new ScoreTable(this.fontScale, 0, 0, 0, 0);
      this.shadowPaint.mode = 1;
      this.dividerPaint = new ScoreTable(this.fontScale, 0, 0, 0, 0);
      this.dividerPaint.mode = 1;
      // A fresh map on every call, so entries added before setListBounds are dropped.
      this.entries = new ConcurrentSkipListMap();
      this.setBounds(new int[]{0, 0, this.viewWidth, this.viewHeight});
      this.titlePaint = new ScoreTable(this.fontScale, 0, 0, 0, 70);
      this.titlePaint.setTextAlign(Paint.Align.CENTER);
      this.textPaint = new ScoreTable(this.fontScale, 0, 0, 0, 70);
      this.textPaint.setTextAlign(Paint.Align.CENTER);
      this.textPaint.setARGB(255, 255, 255, 255);
      this.textPaint.setStyle(Paint.Style.STROKE);
      this.textPaint.setStrokeWidth(15);
   }

   public final void updateMaxScroll() {
      int contentHeight = this.rowHeight * this.entries.size();
      if(this.viewHeight < contentHeight) {
         // 7 entries of 100 in a view 500 high give maxScroll 200; content that fits gives 0.
         // scrollOffset is not re-clamped here, only on the next computeScroll.
         this.maxScroll = contentHeight - this.viewHeight;
      } else {
         this.maxScroll = 0;
      }

   }
}

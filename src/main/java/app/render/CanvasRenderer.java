/*
 * Draws game images, rectangles and text onto an Android Canvas, multiplying every logical
 * coordinate by the ScaleConfig taken from the GameBean, and holds the hit-test area of one
 * on-screen control. Paints come from getPaint, which builds a ScoreTable for each numeric id on
 * first request and stores it in the bean's paint store. Later draws therefore reuse the same
 * paint object and its scratch rect and textBounds. Rectangle drawing reads the paint's mode to
 * decide whether the first coordinates are a centre or a corner. contains only works after
 * setBounds has stored at least four values, and it shifts them by the offset from setOffset.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.game.core.GameBean;

import app.draw.DrawHelper;

import assets.TileAssets;

import java.util.concurrent.ConcurrentSkipListMap;

public class CanvasRenderer {
	
	// 贴图资源
	public final TileAssets tiles;
	
	// 文字资源
	public final TileAssets textCache;
	
	// 缩放配置
	public final ScaleConfig scale;
	
	// 控件判定区域
	public int[] bounds;
	
	// 控件偏移坐标值
	public int offsetX;
	public int offsetY;
	
	public int style; // 状态
	public int flags; // 下标
	
	public CanvasRenderer(GameBean bean) {
		// Starts empty, so contains would index past the end until setBounds stores at least four
		// values.
		this.bounds = new int[0];
		
		// All three references come from the bean, so this renderer draws with the same tiles,
		// paints and scale as any other holder of that bean.
		this.tiles = bean.images;
		this.textCache = bean.paints;
		this.scale = bean.scale;
	}
	
	public final void drawImage(Canvas canvas, int i, int x, int y) {
		Drawable drawable = this.tiles.getDrawable(i);
		// The drawable's intrinsic size and the scale config are both passed on, leaving the
		// scaling of position and size to DrawHelper.
		DrawHelper.drawScaled(canvas, drawable, x, y,
				drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), this.scale);
	}
	
	public final void drawImageAlpha(Canvas canvas, int i, int x, int y, int alpha) {
		Drawable drawable = this.tiles.getDrawable(i);
		ScaleConfig scale = this.scale;
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// The alpha is set on the drawable returned by getDrawable and put back to fully opaque
		// afterwards, so a later draw of that same object is not left translucent.
		drawable.setAlpha(alpha);
		DrawHelper.drawScaled(canvas, drawable, x, y, width, height, scale);
		drawable.setAlpha(255);
	}
	
	public final void drawRect(Canvas canvas, float x, float y, float x2,
			float y2, ScoreTable paint) {
		// Coordinates are scaled first. With mode 1, (x, y) is the centre and x2, y2 are half
		// extents; otherwise (x, y) is the top-left and x2, y2 are width and height. For example,
		// at scale 1 with 100, 50, 20, 10, mode 1 gives 80,40 to 120,60 and the other mode gives
		// 100,50 to 120,60.
		ScaleConfig scale = this.scale;
		x *= scale.scaleX;
		y *= scale.scaleY;
		x2 *= scale.scaleX;
		y2 *= scale.scaleY;
		
		if (paint.mode == 1) {
			float left = x - x2;
			float top = y - y2;
			float right = x + x2;
			float bottom = y + y2;
			canvas.save();
			canvas.drawRect(left, top, right, bottom, paint);
			canvas.restore();
		} else {
			float right = x + x2;
			float bottom = y + y2;
			canvas.save();
			canvas.drawRect(x, y, right, bottom, paint);
			canvas.restore();
		}
	}
	
	public final void drawRoundRect(Canvas canvas, int x, int y, int x2, int y2, ScoreTable paint) {
		ScaleConfig scale = this.scale;
		float scaledX = x * scale.scaleX;
		float scaledY = y * scale.scaleY;
		float scaledX2 = x2 * scale.scaleX;
		float scaledY2 = y2 * scale.scaleY;
		// The paint's own RectF is overwritten on every call rather than a new one being
		// allocated, so its contents only hold the last rectangle drawn.
		RectF roundRect = paint.rect;
		
		if (paint.mode == 1) {
			float left = scaledX - scaledX2;
			float top = scaledY - scaledY2;
			float right = scaledX + scaledX2;
			float bottom = scaledY + scaledY2;
			roundRect.set(left, top, right, bottom);
		} else {
			float right = scaledX + scaledX2;
			float bottom = scaledY + scaledY2;
			roundRect.set(scaledX, scaledY, right, bottom);
		}
		
		// the corner radius never exceeds the shorter side
		float radiusX = scale.cornerRadius;
		// The cap compares against x2 and y2, not the drawn size. In mode 1 it therefore limits
		// the radius to half the drawn side: cornerRadius 30 with scaled extents 100 and 20 gives
		// a radius of 20.
		if (scaledX2 > scaledY2) {
			if (radiusX > scaledY2) {
				radiusX = scaledY2;
			}
		} else if (radiusX > scaledX2) {
			radiusX = scaledX2;
		}
		
		canvas.save();
		canvas.drawRoundRect(roundRect, radiusX, radiusX, paint);
		canvas.restore();
	}
	
	public final void drawBitmapShadow(Canvas canvas, int i, int x, int y, int shadow) {
		// The tile must be a BitmapDrawable, or the cast throws. Only the position is scaled and
		// truncated to int; the bitmap is drawn at its own pixel size.
		Bitmap bitmap = ((BitmapDrawable) this.tiles.getDrawable(i)).getBitmap();
		ScaleConfig scale = this.scale;
		int scaledX = (int) (x * scale.scaleX);
		int scaledY = (int) (y * scale.scaleY);
		Paint paint = new Paint();
		// The shadow has zero offset and is white, so it surrounds the bitmap evenly. Its radius
		// is the shadow value times scaleX, truncated, so small values at small scales can round
		// down to 0.
		paint.setShadowLayer((int) (shadow * scale.scaleX), 0, 0, Color.WHITE);
		canvas.save();
		canvas.drawBitmap(bitmap, scaledX, scaledY, paint);
		canvas.restore();
	}
	
	public final void drawText(Canvas canvas, String text, int x, int y, ScoreTable paint) {
		// A missing text or paint is logged at verbose level and nothing is drawn, rather than
		// throwing.
		if (text == null) {
			Log.v("TEST", "drawText == null");
			return;
		}
		if (paint == null) {
			Log.v("TEST", "paint==null");
			return;
		}
		
		ScaleConfig config = this.scale;
		float scaledX = x * config.scaleX;
		float scaledY = y * config.scaleY;
		Paint.Align textAlign = paint.getTextAlign();
		Paint.Align baseAlign = Paint.Align.CENTER;
		
		// The paint's textBounds rect is reused as scratch space, so each call overwrites the last
		// measurement.
		Rect rect = paint.textBounds;
		float drawX, drawY;
		
		// For centred paints, x stays as the centre and the baseline moves down by half the
		// measured height, using integer division. Left- and right-aligned paints take the other
		// branch, which subtracts the bounds' left and top so the glyph box starts at (x, y). A
		// top of -30 puts the baseline 30 pixels below y.
		if (textAlign == baseAlign) {
			paint.getTextBounds(text, 0, text.length(), rect);
			drawX = scaledX;
			drawY = scaledY + rect.height() / 2;
		} else {
			paint.getTextBounds(text, 0, text.length(), rect);
			drawX = scaledX - rect.left;
			drawY = scaledY - rect.top;
		}
		
		canvas.save();
		canvas.drawText(text, drawX, drawY, paint);
		canvas.restore();
	}
	
	// Returns the cached paint for the id, creating and caching it on first use.
	public final ScoreTable getPaint(int id) {
		// The default scale is read through the paint store's own bean. Ids that are not yet
		// cached get a new ScoreTable, which is stored, so each id is built only once.
		TileAssets bag = this.textCache;
		ConcurrentSkipListMap map = bag.cache;
		ScoreTable item = (ScoreTable) map.get(id);

		if (item == null) {
			float textScale = bag.bean.scale.scaleX;
			
			// Text entries pass textScale first and set an alignment; the others use the four-int
			// form. Stroke entries add an ARGB colour, STROKE style and a width scaled by
			// textScale. Ids with identical settings, such as 4, 6, 9 and 12, still get separate
			// objects, so changing one does not change another.
			switch (id) {
			case 1:
				item = new ScoreTable(255, 0, 0, 0);
				break;
			case 2:
				item = new ScoreTable(textScale, 0, 0, 0, 40);
				item.setTextAlign(Paint.Align.RIGHT);
				break;
			case 3:
				item = new ScoreTable(255, 107, 165, 15);
				item.mode = 1;
				break;
			case 4:
				item = new ScoreTable(textScale, 255, 255, 255, 60);
				item.setTextAlign(Paint.Align.CENTER);
				break;
			case 5:
				item = new ScoreTable(255, 190, 27, 65);
				item.mode = 1;
				break;
			case 6:
				item = new ScoreTable(textScale, 255, 255, 255, 60);
				item.setTextAlign(Paint.Align.CENTER);
				break;
			case 7:
				item = new ScoreTable(155, 0, 0, 0);
				break;
			case 8:
				item = new ScoreTable(textScale, 0, 0, 0, 60);
				item.setTextAlign(Paint.Align.CENTER);
				break;
			case 9:
				item = new ScoreTable(textScale, 255, 255, 255, 60);
				item.setTextAlign(Paint.Align.CENTER);
				break;
			case 10:
				item = new ScoreTable(textScale, 0, 0, 0, 60);
				item.setTextAlign(Paint.Align.CENTER);
				item.setARGB(255, 0, 0, 0);
				item.setStyle(Paint.Style.STROKE);
				item.setScaledStrokeWidth(3, textScale);
				break;
			case 11:
				item = new ScoreTable(textScale, 255, 255, 255, 30);
				item.setTextAlign(Paint.Align.CENTER);
				break;
			case 12:
				item = new ScoreTable(textScale, 255, 255, 255, 60);
				item.setTextAlign(Paint.Align.CENTER);
				break;
			case 13:
				item = new ScoreTable(textScale, 0, 0, 0, 60);
				item.setTextAlign(Paint.Align.CENTER);
				item.setARGB(255, 255, 0, 0);
				item.setStyle(Paint.Style.STROKE);
				item.setScaledStrokeWidth(3, textScale);
				break;
			case 14:
				item = new ScoreTable(255, 255, 255, 255);
				break;
			case 15:
				item = new ScoreTable(textScale, 0, 0, 0, 50);
				item.setTextAlign(Paint.Align.CENTER);
				break;
			case 16:
				item = new ScoreTable(255, 254, 154, 6);
				break;
			case 17:
				item = new ScoreTable(textScale, 0, 0, 0, 50);
				item.setTextAlign(Paint.Align.CENTER);
				break;
			case 18:
				item = new ScoreTable(textScale, 0, 0, 0, 50);
				item.setTextAlign(Paint.Align.CENTER);
				item.setTypeface(Typeface.MONOSPACE);
				break;
			case 19:
				item = new ScoreTable(textScale, 0, 0, 0, 40);
				item.setTextAlign(Paint.Align.CENTER);
				item.setTypeface(Typeface.DEFAULT);
				break;
			case 20:
				item = new ScoreTable(textScale, 255, 255, 255, 50);
				item.setTextAlign(Paint.Align.CENTER);
				break;
			case 21:
				item = new ScoreTable(textScale, 0, 0, 0, 50);
				item.setTextAlign(Paint.Align.CENTER);
				item.setARGB(255, 0, 0, 0);
				item.setStyle(Paint.Style.STROKE);
				item.setScaledStrokeWidth(5, textScale);
				break;
			case 22:
				item = new ScoreTable(textScale, 255, 255, 0, 100);
				item.setTextAlign(Paint.Align.CENTER);
				break;
			case 23:
				item = new ScoreTable(textScale, 0, 0, 0, 100);
				item.setTextAlign(Paint.Align.CENTER);
				item.setARGB(255, 0, 0, 0);
				item.setStyle(Paint.Style.STROKE);
				item.setScaledStrokeWidth(10, textScale);
				break;
			case 24:
				item = new ScoreTable(textScale, 255, 255, 0, 50);
				item.setTextAlign(Paint.Align.CENTER);
				break;
			case 25:
				item = new ScoreTable(textScale, 0, 0, 0, 50);
				item.setTextAlign(Paint.Align.CENTER);
				item.setARGB(255, 0, 0, 0);
				item.setStyle(Paint.Style.STROKE);
				item.setScaledStrokeWidth(5, textScale);
				break;
			case 26:
				item = new ScoreTable(textScale, 67, 183, 7, 50);
				item.setTextAlign(Paint.Align.CENTER);
				break;
			case 27:
				item = new ScoreTable(textScale, 0, 0, 0, 60);
				item.setTextAlign(Paint.Align.CENTER);
				break;
			case 28:
				item = new ScoreTable(textScale, 67, 183, 7, 100);
				item.setTextAlign(Paint.Align.CENTER);
				break;
			case 29:
				item = new ScoreTable(textScale, 255, 255, 255, 50);
				item.setTextAlign(Paint.Align.CENTER);
				break;
			case 30:
				item = new ScoreTable(textScale, 254, 154, 6, 60);
				item.setTextAlign(Paint.Align.CENTER);
				break;
			case 31:
				item = new ScoreTable(textScale, 255, 255, 255, 60);
				item.setTextAlign(Paint.Align.CENTER);
				item.setARGB(255, 0, 0, 0);
				item.setStyle(Paint.Style.STROKE);
				item.setScaledStrokeWidth(10, textScale);
				break;
			case 32:
				item = new ScoreTable(textScale, 0, 210, 255, 80);
				item.setTextAlign(Paint.Align.LEFT);
				break;
			case 33:
				item = new ScoreTable(textScale, 255, 255, 255, 80);
				item.setTextAlign(Paint.Align.LEFT);
				item.setARGB(255, 0, 0, 0);
				item.setStyle(Paint.Style.STROKE);
				item.setScaledStrokeWidth(10, textScale);
				break;
			case 34:
				item = new ScoreTable(255, 0, 0, 0);
				break;
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
			case 42:
				// The first argument steps down by 30 per id: 35 gives 255, 38 gives 165 and 42
				// gives 45.
				item = new ScoreTable(255 - ((id - 35) * 30), 0, 0, 0);
				break;
			case 43:
				item = new ScoreTable(textScale, 0, 0, 0, 35);
				item.setTextAlign(Paint.Align.CENTER);
				break;
			case 44:
				item = new ScoreTable(textScale, 0, 0, 0, 35);
				item.setTextAlign(Paint.Align.CENTER);
				item.setARGB(255, 255, 255, 255);
				item.setStyle(Paint.Style.STROKE);
				item.setScaledStrokeWidth(5, textScale);
				break;
			}
			// An id outside 1 to 44 leaves item null, and ConcurrentSkipListMap.put throws
			// NullPointerException for a null value, so only those ids can be requested.
			map.put(id, item);
		}
		return item;
	}
	
	public final boolean contains(int x, int y) {
		int[] area = this.bounds;
		int left = area[0];
		int offsetX = this.offsetX;
		int top = area[1];
		int offsetY = this.offsetY;
		int right = area[2] + offsetX;
		int bottom = area[3] + offsetY;
		
		// The bounds are read as left, top, right and bottom, each shifted by the offset, and
		// every edge is excluded. With bounds 10,20,110,70 and offset 5,5, a point at x 15 is
		// outside and x 16 is inside.
		return x > (left + offsetX) && x < right
				&& y > (top + offsetY) && y < bottom;
	}
	
	public final void setBounds(int[] values) {
		// The values are copied element by element, so later changes to the caller's array do not
		// move the hit area.
		this.bounds = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			this.bounds[i] = values[i];
		}
	}
	
	public final void setOffset(int[] offset) {
		// Only the first two entries are read, as x then y, so the array needs at least two.
		this.offsetX = offset[0];
		this.offsetY = offset[1];
	}
	
	public final void setState(int state) {
		// Changing the style always resets flags to 0.
		this.flags = 0;
		this.style = state;
	}
}

/*
 * Draws a bitmap over a rectangle that carries a blurred black shadow, optionally filling that
 * rectangle with a solid color first. The shadow radius and offset are static and shared by every
 * instance.
 */
package gui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

public class ShadowImage extends BitmapDrawable {
   static float shadowRadius = 4.0f;
   static PointF shadowDirection = new PointF(2.0f,2.0f);
   int fillColor = Color.TRANSPARENT;

   Bitmap bm;

   public ShadowImage(Resources res, Bitmap bm) {
      // The base drawable gets a copy enlarged by radius times offset, e.g. a 100x50 bitmap
      // becomes 108x58 with radius 4 and offset 2.
      super(res, Bitmap.createScaledBitmap(bm, (int)(bm.getWidth() + (shadowRadius * shadowDirection.x )),(int)(bm.getHeight() + (shadowRadius * shadowDirection.y )),false));
      this.bm = bm;
   }

   public ShadowImage(Resources res, Bitmap bm, int fillColor) {
      super(res, Bitmap.createScaledBitmap(bm, (int)(bm.getWidth() + (shadowRadius * shadowDirection.x )),(int)(bm.getHeight() + (shadowRadius * shadowDirection.y )),false));
      this.bm = bm;
      this.fillColor = fillColor;
   }

   @Override
   public void draw(Canvas canvas) {
      Rect bounds = new Rect(0, 0, bm.getWidth(), bm.getHeight());
      // Bounds are reset to the original bitmap size on every draw, overriding any size the caller
      // set.
      setBounds(bounds);

      Paint p = new Paint();
      p.setAntiAlias(true);
      p.setShadowLayer(shadowRadius, shadowDirection.x, shadowDirection.y, Color.BLACK);
      canvas.drawRect(bounds, p);

      // The fill goes over the shadowed rectangle and under the bitmap.
      if (fillColor != Color.TRANSPARENT) {
         Paint p2 = new Paint();
         p2.setColor(fillColor);
         canvas.drawRect(bounds, p2);
      }

      canvas.drawBitmap(bm, 0, 0, null);
   }
}

/*
 * Draws a fixed-size rounded grey outline at the centre of the view, using one stroke paint that
 * the constructor builds once and every onDraw call reuses.
 */
package com.ixtafen.qrcodescannerwithbarcodereaderocr.Classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class RectOverLayViewCustom extends View {
   private final Paint strokePaint;
   @Override
   @SuppressLint({"DrawAllocation"})
   protected void onDraw(Canvas canvas) {
      Intrinsics.checkNotNullParameter(canvas, "canvas");
      super.onDraw(canvas);

      try {
         int width = this.getWidth();
         int height = this.getHeight();
         Point center = new Point(width / 2, height / 2);
         int centerX = center.x;
         int centerY = center.y;
         // The frame is always 800 by 650 pixels whatever the view size. For a 1080 by 1920 view
         // the centre is (540, 960), which gives left 140, top 635, right 940 and bottom 1285. In
         // a view narrower than 800 pixels the frame runs past the edges and is clipped.
         RectF externalRect = new RectF(centerX - 400, centerY - 325, centerX + 400, centerY + 325);
         canvas.drawRoundRect(externalRect, 12.0F, 12.0F, this.strokePaint);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
   public RectOverLayViewCustom(Context context, AttributeSet attrs) {
      super(context, attrs);
      // Anti-aliasing makes the rounded corners of the frame draw smoothly.
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setStyle(Paint.Style.STROKE);
      // The 15-pixel stroke is centred on the rectangle edge, so it reaches 7.5 pixels inside and
      // 7.5 pixels outside the 800 by 650 outline.
      paint.setStrokeWidth(15.0F);
      paint.setColor(Color.parseColor("#a8a8a8"));
      paint.setTextSize(15.0F);
      this.strokePaint = paint;
   }
}

/*
 * Crops, rescales and widens Android bitmaps so an image matches a target pixel width. The public
 * helpers each take a source bitmap and return either the same object or a new one. fitWidth and
 * fitWidthCopy contain the same code: they shrink or stretch the image to the width, or paste it
 * onto a wider white canvas through overlayAt. cropAndScale cuts out an inclusive pixel rectangle
 * and scales it back to the source width. scaleToBounds enlarges an image toward a box, passing
 * wide images to fitWidth.
 */
package app.print.label;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

public class BitmapUtils
{
    /**
     * The bounds are inclusive and xMax/yMax are clamped to the last pixel. The crop is scaled so
     * its width matches the source width, keeping the aspect ratio. For example, on a 400-wide
     * source, x 100..299 gives a 200-wide crop and a scale of 2.0, so a crop 50 pixels high
     * becomes 400x100. The intermediate crop is recycled and only the scaled bitmap is returned.
     */
    public static Bitmap cropAndScale(Bitmap bmCanvas, int xMin, int xMax, int yMin, int yMax)
    {
        int nCanvasWidth =  bmCanvas.getWidth();
        if (xMax >= nCanvasWidth)
        {
            xMax = nCanvasWidth - 1;
        }
        if (yMax >= bmCanvas.getHeight())
        {
            yMax = bmCanvas.getHeight() - 1;
        }
        int bmWidth  = xMax - xMin + 1;
        int bmHeight = yMax - yMin + 1;
        float scale = (float)nCanvasWidth / bmWidth;
        int scaledHeight = (int)(bmHeight * scale);
        Bitmap bmCropped = Bitmap.createBitmap(bmCanvas, xMin, yMin, bmWidth, bmHeight);
        Bitmap bmScaled  = Bitmap.createScaledBitmap(bmCropped, nCanvasWidth, scaledHeight, true);
        bmCropped.recycle();
        return bmScaled;
    }

    /**
     * Returns null when either bitmap is null or recycled. Otherwise it draws overlayBmp unscaled
     * onto a mutable ARGB_8888 copy of baseBmp, with its top-left corner at (xLeft, 0).
     */
    private static Bitmap overlayAt(Bitmap baseBmp, Bitmap overlayBmp, int xLeft) {
        if (baseBmp == null || baseBmp.isRecycled()
                || overlayBmp == null || overlayBmp.isRecycled()) {
            return null;
        }
        Bitmap bmpRet = baseBmp.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvasBase = new Canvas(bmpRet);
        Rect dstRect = new Rect(xLeft, 0,
                xLeft + overlayBmp.getWidth(), overlayBmp.getHeight());
        canvasBase.drawBitmap(
                overlayBmp,
                new Rect(0, 0, overlayBmp.getWidth(), overlayBmp.getHeight()),
                dstRect,
                null);
        return bmpRet;
    }

    public static Bitmap fitWidth(Bitmap bitmap, int offsetx, int destWidth, boolean bFillTail)
    {
        int nCurrentWidth = bitmap.getWidth();

        Bitmap result = null;
        // This branch runs when the image is too wide, or too narrow with bFillTail set. It scales
        // proportionally, so a 200-wide image with destWidth 400 has its height doubled.
        if (nCurrentWidth > destWidth || nCurrentWidth < destWidth && bFillTail)
        {
            //zoomするかcanvasをfitするにはzoomするほうが楽
            float zoomRatio = destWidth / (float)nCurrentWidth;
            int aftWidth = destWidth;
            int aftHeight = (int)(bitmap.getHeight() * zoomRatio);

            //縮めるの場合もあるから伸ばすオプションが要る
            result = Bitmap.createScaledBitmap(bitmap, aftWidth, aftHeight, true);
        }
        else if (nCurrentWidth < destWidth) //基本的にcanvasの拡張
        {
            // Without bFillTail the image keeps its size: it is drawn at offsetx, flush with the
            // top, on a white canvas of the target width and the same height.
            Bitmap enlargedCanvas = Bitmap.createBitmap(destWidth, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            enlargedCanvas.eraseColor(Color.parseColor("#ffffff"));
            return overlayAt(enlargedCanvas, bitmap, offsetx);
        }
        else
        {
            // When the width already matches, the caller gets the same bitmap object, not a new
            // one.
            return bitmap;
        }

        return result;
    }

    public static Bitmap fitWidthCopy(Bitmap bitmap, int offsetx, int destWidth, boolean bFillTail)
    {
        int nCurrentWidth = bitmap.getWidth();

        Bitmap result = null;
        if (nCurrentWidth > destWidth || nCurrentWidth < destWidth && bFillTail)
        {
            //zoomするかcanvasをfitするにはzoomするほうが楽
            float zoomRatio = destWidth / (float)nCurrentWidth;
            int aftWidth = destWidth;
            int aftHeight = (int)(bitmap.getHeight() * zoomRatio);

            //縮めるの場合もあるから伸ばすオプションが要る
            result = Bitmap.createScaledBitmap(bitmap, aftWidth, aftHeight, true);
        }
        else if (nCurrentWidth < destWidth) //基本的にcanvasの拡張
        {
            Bitmap enlargedCanvas = Bitmap.createBitmap(destWidth, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            enlargedCanvas.eraseColor(Color.parseColor("#ffffff"));
            return overlayAt(enlargedCanvas, bitmap, offsetx);
        }
        else
        {
            return bitmap;
        }

        return result;
    }

    public static Bitmap scaleToBounds(Bitmap imgSrc, int width, int height)
    {
        if (imgSrc == null)
        {
            return null;
        }
        int currentHeight = imgSrc.getHeight();
        int currentWidth  = imgSrc.getWidth();
        // Images at least as tall as the box are returned untouched, even if they are wider than
        // it.
        if (currentHeight >= height)
        {
            return imgSrc;
        }
        else if (currentWidth > width)
        {
            return fitWidth(imgSrc, 0, width, false);
        }

        // 高さに合わせて拡大し、幅が収まらない場合は幅に合わせる
        float ratio = (float)height / (float)currentHeight;
        float newWidth = ratio * currentWidth;
        if (newWidth > width)
        {
            ratio = (float)width / currentWidth;
            newWidth = width;
        }

        return Bitmap.createScaledBitmap(imgSrc, (int)newWidth, (int)(ratio * currentHeight), true);
    }
}

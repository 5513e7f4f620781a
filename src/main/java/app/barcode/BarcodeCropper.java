/*
 * Crops a one-pixel-high row of bar colors to the span between its outermost black pixels, then
 * stretches that span into a bitmap of the requested height; CodabarWriter.createBarcode calls it
 * after drawing its bars.
 */
package app.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BarcodeCropper
{
	public static final int DEFAULT_HEIGHT = 80;
	
	public static Bitmap createBarBitmap(int[] barcodePixels, int width, int height) 
	{
		// trim off the blank area on both sides
		int first;
		for (first = 0; first < width; first++)
		{
			if (barcodePixels[first] == Color.BLACK)
			{
				break;
			}
		}
		int last;
		for (last = width-1; last > 0; last--)
		{
			if (barcodePixels[last] == Color.BLACK)
			{
				break;
			}
		}
		
		// With no black pixel, first ends at width and last at 0, so null is returned; a single
		// black pixel also gives null.
		if (last > first)
		{
			int arrayLength = last - first + 1;
			int[] newBarcodePixels = new int[arrayLength];
			for (int i = 0; i < arrayLength; i++)
			{
				newBarcodePixels[i] = barcodePixels[first+i];
			}
			Bitmap newB = Bitmap.createBitmap(arrayLength, 1, Bitmap.Config.ARGB_8888);
			newB.setPixels(newBarcodePixels, 0, arrayLength, 0, 0, arrayLength, 1);
			// Unfiltered scaling copies the row without blending neighbors, so bar edges stay pure
			// black and white.
			return Bitmap.createScaledBitmap(newB, arrayLength, height, false);
		}
		else
		{
			// there is no black color on the barcode
			return null;
		}
	}
	
}

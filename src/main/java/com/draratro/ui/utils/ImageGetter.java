/*
 * Resolves each image source named in HTML text to a drawable resource of the context's own
 * package, holding the context only weakly; it returns null when the context has been collected or
 * no drawable has that name.
 */
package com.draratro.ui.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;

import java.lang.ref.WeakReference;

/**
 * An implementation of the ImageGetter being used inside Html.fromHtml.
 */
public class ImageGetter implements Html.ImageGetter {
   public ImageGetter(Context context) {
      mContext = new WeakReference<Context>(context);
   }

   private final WeakReference<Context> mContext;

   @Override
   public Drawable getDrawable(String source) {
      Context context = this.mContext.get();

      if (context != null) {
         Resources resources = context.getResources();
         int resourceId = resources.getIdentifier(source, "drawable", context.getPackageName());

         if (resourceId != 0) {
            Drawable d = resources.getDrawable(resourceId);

            // Bounds at the intrinsic size let the text lay out the image at its natural
            // dimensions.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

            return d;
         }
      }

      return null;
   }
}

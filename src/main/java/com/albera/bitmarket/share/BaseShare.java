package com.albera.bitmarket.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alsavo.bitmarket.R;

import java.io.ByteArrayOutputStream;

/**
 * Base of the share targets that send a thumbnail with the message.
 */
public class BaseShare {

    /**
     * The app icon as a small PNG, for a share message's thumbnail.
     */
    protected byte[] getThumbData(Context context) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createScaledBitmap(icon, 100, 100, true).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}

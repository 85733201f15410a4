package com.sydanix.icommunity.util;

import com.sydanix.icommunity.R;

public class ImageKit {

    /**
     * The id of the app's mipmap with the given name, found on R.mipmap; the empty-image icon when
     * there is none.
     */
    public static int getMipmapImageSrcIdByName(String name) {
        try {
            return R.mipmap.class.getField(name).getInt(null);
        } catch (Exception e) {
            return R.mipmap.icon_empty_image;
        }
    }
}

package com.valneto.partner.utils.imgloader;

import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

public class PicassoTools {

    /**
     * Empties Picasso's memory cache, so the next driver's photo is loaded afresh. Picasso keeps
     * the cache in a field it does not expose.
     */
    public static void clearCache(Picasso picasso) {
        try {
            Field field = Picasso.class.getDeclaredField("cache");
            field.setAccessible(true);
            ((Cache) field.get(picasso)).clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Loads a font from app assets and stores it in a static Typeface field picked by name, so later
 * reads of that field get the asset font.
 */
package com.oblemex.taximailinh.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class ReplaceFont {
    public static void replaceFont(Context context,
                                   String nameFontDefault, String nameFontFromAsset) {
        Typeface myFonts = Typeface.createFromAsset(context.getAssets(),
                nameFontFromAsset);
        replaceFont(nameFontDefault, myFonts);
    }

    private static void replaceFont(String nameFontDefault, Typeface myFonts) {
        try {
            // Only fields declared on Typeface itself match; an unknown name is caught below and
            // leaves fonts unchanged.
            Field myField = Typeface.class.getDeclaredField(nameFontDefault);
            myField.setAccessible(true);
            // A null target is used because the field is static.
            myField.set(null, myFonts);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }
}

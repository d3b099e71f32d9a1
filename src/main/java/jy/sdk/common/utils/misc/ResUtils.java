/*
 * Resolves resource ids by name within the app's own package at runtime. init must run before the
 * lookups that take no context, because they use the stored application context. getIdentifier
 * returns 0 for an unknown name, so the id and layout lookups give 0, and the drawable and color
 * lookups then throw a not-found error.
 */
package jy.sdk.common.utils.misc;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 按名称查找资源
 */
public class ResUtils {
    private static final ResUtils instance = new ResUtils();
    private Context context;

    private ResUtils() {
    }

    public static void init(Context context) {
        instance.context = context.getApplicationContext();
    }

    public static ResUtils getInstance() {
        return instance;
    }

    private int getRes(Context ctx, String name, String type) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public int getIdResByName(String name) {
        return getRes(context, name, "id");
    }

    public int getLayoutResByName(String name) {
        return getRes(context, name, "layout");
    }

    public Drawable getDrawable(String name) {
        return context.getDrawable(getRes(context, name, "drawable"));
    }

    /**
     * Takes its own context, so it works without init and resolves against that context's package.
     */
    public int getColor(Context ctx, String name) {
        return ctx.getColor(getRes(ctx, name, "color"));
    }
}

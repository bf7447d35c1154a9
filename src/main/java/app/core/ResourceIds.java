/*
 * Looks up resource ids by name at runtime through Resources.getIdentifier in the app's own
 * package, for layouts, strings, styles, drawables and view ids. Each method returns 0 for a null
 * context, and getIdentifier also returns 0 when no resource of that name and type exists.
 */
package app.core;

import android.content.Context;

public class ResourceIds {
    public static int getLayoutId(Context context,String layoutName){
        if(context == null)  return 0;
        return context.getResources().getIdentifier(layoutName,"layout",context.getPackageName());
    }

    public static int getStringId(Context context, String strName) {
        if(context == null)  return 0;
        return context.getResources().getIdentifier(strName,"string",context.getPackageName());
    }

    public static int getStyleId(Context context, String styleName){
        if(context == null)  return 0;
        return context.getResources().getIdentifier(styleName,"style",context.getPackageName());
    }

    public static int getDrawableId(Context context, String drawableName) {
        if(context == null)  return 0;
        return context.getResources().getIdentifier(drawableName,"drawable",context.getPackageName());
    }

    public static int getViewId(Context context, String idName) {
        if(context == null)  return 0;
        return context.getResources().getIdentifier(idName,"id",context.getPackageName());
    }
}

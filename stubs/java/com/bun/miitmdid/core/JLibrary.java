// Stand-in for the MIIT mdid SDK (com.bun.miitmdid.core.JLibrary): the real one loads its native
// library; the stand-in has none to load.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class JLibrary {

    public static void InitEntry(Context context) {
        Log.d("MdidSdk", "InitEntry");
    }
}

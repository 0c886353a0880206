package com.telrotia.hssdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes what the screen shows (every window, the Activity's first, dialogs centred on it) as a PNG
 * under target/screens. Needs {@code @GraphicsMode(NATIVE)} on the caller.
 */
public final class Screens {

    private Screens() {
    }

    public static File png(String name) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        String[] names = wm.getViewRootNames();
        View first = wm.getRootView(names[0]);
        int w = first.getWidth();
        int h = first.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (String n : names) {
            View root = wm.getRootView(n);
            if (root.getVisibility() != View.VISIBLE || root.getWidth() == 0) continue;
            int save = canvas.save();
            float x = (w - root.getWidth()) / 2f, y = (h - root.getHeight()) / 2f;
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if (lp.gravity == Gravity.CENTER) {
                // a centred window's x/y move it from the centre, kept on the screen as a device does (the floats)
                x = Math.max(0, Math.min(w - root.getWidth(), x + lp.x));
                y = Math.max(0, Math.min(h - root.getHeight(), y + lp.y));
            }
            canvas.translate(x, y);
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }
}

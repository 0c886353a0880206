package com.game.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telrotia.hssdk.SdkTestBase;
import com.telrotia.hssdk.Screens;
import com.telrotia.hssdk.util.ResourceUtil;
import com.telrotia.hssdk.view.HSFrameAct;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * J19: the customer-service screen and its three forms, from the user centre after a guest login
 * (mvn -B test -Dtest=ServiceRun); screens go to target/screens/service-*.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class ServiceRun extends SdkTestBase {

    @Test
    public void serviceListAndForms() throws Exception {
        server.settings.realNameRequired = false;
        loginAsGuest();
        game.report(1003, 1);
        HSFrameAct frame = openFromUserCentre("kefu", HSFrameAct.class);
        Screens.png("service-01-list");
        String[][] forms = {{"liuyan", "tv_game_data"}, {"recharge", "tv_game_data"}, {"find_account", "tv_game"}};
        for (int i = 0; i < forms.length; i++) {
            frame.findViewById(ResourceUtil.getId(frame, forms[i][0])).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            TextView filled = popup.getContentView().findViewById(ResourceUtil.getId(frame, forms[i][1]));
            waitUntil("form lists", () -> filled.getText().length() > 0);
            Screens.png("service-0" + (i + 2) + "-" + forms[i][0]);
            if (i == 1) pickPicture(frame, popup.getContentView());
            popup.dismiss();
            idle();
        }
    }

    /** Picks a small JPEG as the recharge claim's picture and shows the form's end. */
    private void pickPicture(HSFrameAct frame, View form) throws Exception {
        ImageView img = form.findViewById(ResourceUtil.getId(frame, "img"));
        Drawable camera = img.getDrawable();
        img.performClick();
        File jpeg = new File(frame.getCacheDir(), "shot.jpg");
        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.rgb(90, 160, 220));
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(frame).receiveResult(shadowOf(frame).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg)));
        waitUntil("picture", () -> img.getDrawable() != camera);
        Screens.png("service-03b-recharge-picture");
    }
}

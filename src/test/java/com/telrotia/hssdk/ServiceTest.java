/*
 * Tests the customer service screen, opened from the user centre, and its feedback, recharge-claim
 * and account-recovery forms against the test backend. openService() logs in as a guest, reports a
 * role and waits for HSSDK.isIntoGame before opening HSFrameAct. form() taps a form's button and
 * returns the popup once the lists it fetches have filled a chosen text view. submit() taps
 * submit, waits for the success toast and returns the single form the backend stored. Each form
 * test first checks the toast for a missing field, then fills that field in and checks the stored
 * values.
 */
package com.telrotia.hssdk;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.util.ResourceUtil;
import com.telrotia.hssdk.view.HSFrameAct;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Customer service list and its three forms, from the user centre after a guest login. */
public class ServiceTest extends SdkTestBase {

    /** Guest login, a reported role, the service screen opened from the user centre. */
    private HSFrameAct openService() {
        // Real-name verification is not required here, so the guest login leads straight to the
        // role report.
        server.settings.realNameRequired = false;
        loginAsGuest();
        game.report(1003, 1);
        // The role must be reported before the service screen opens, because the forms' role data
        // is expected to show the reported role.
        waitUntil("role reported", () -> HSSDK.isIntoGame);
        // "kefu" is the id name of the user-centre entry. openFromUserCentre builds HSFrameAct
        // from the Intent that the entry starts.
        return openFromUserCentre("kefu", HSFrameAct.class);
    }

    /** Opens a form from its button; returns the popup's view once the lists it fetches have arrived. */
    private static View form(HSFrameAct frame, String button, String filledView) {
        frame.findViewById(ResourceUtil.getId(frame, button)).performClick();
        // The form opens in a PopupWindow, so its view is taken from the latest popup Robolectric
        // recorded rather than from the Activity.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The lists arrive from the backend, and the chosen view stays empty until they do.
        waitUntil("form lists", () -> ((TextView) view(popup, filledView)).getText().length() > 0);
        return popup;
    }

    /** Submits and waits for the stand-in to keep the form; returns it. */
    private Map<String, String> submit(View form) {
        click(form, "submit");
        // It waits for this exact text because validation toasts can come first. The size check of
        // 1 shows that no earlier submit was stored.
        waitUntil("stored", () -> "提交成功，客服会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.store.forms.size());
        return server.store.forms.get(0);
    }

    @Test
    public void serviceListShowsTheStandInsContacts() {
        HSFrameAct frame = openService();
        ListView list = frame.findViewById(ResourceUtil.getId(frame, "kefu_list"));
        // There is one row for each customerService entry.
        assertEquals(server.settings.customerService.size(), list.getCount());
        View qq = list.getChildAt(0);
        assertEquals("客服QQ", ((TextView) view(qq, "name")).getText().toString());
        list.performItemClick(qq, 0, 0);
        // Tapping row 0, the QQ contact, copies its number to the clipboard and toasts the copied
        // value.
        assertEquals("已复制：800000000", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) frame.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("800000000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Row 2 opens an ACTION_VIEW Intent carrying the "在线客服" URL.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent web = shadowOf(frame).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(server.settings.customerService.get("在线客服"), web.getDataString());
    }

    @Test
    public void feedbackNeedsItsFieldsAndSendsThePickedRole() {
        View form = form(openService(), "liuyan", "tv_game_data");
        // The role data reads as the game name, a hyphen, then the role name.
        assertEquals("勇者传说-勇者", ((TextView) view(form, "tv_game_data")).getText().toString());
        type(form, "name", "张三");
        type(form, "phone", "13800138000");
        click(form, "submit");
        // A name and a phone are not enough, and the missing content stops the submit.
        assertEquals("请输入留言内容", ShadowToast.getTextOfLatestToast());
        type(form, "content", "充值后道具没有到账");
        Map<String, String> stored = submit(form);
        assertEquals("feedback", stored.get("kind"));
        // The message content is stored as title. The role name and gameId come from the login and
        // the role report.
        assertEquals("充值后道具没有到账", stored.get("title"));
        assertEquals("勇者", stored.get("roleName"));
        assertEquals("2001", stored.get("gameId"));
        assertEquals(game.user.getUid(), stored.get("uid"));
    }

    @Test
    public void rechargeClaimTakesADayUpToTodayAndAnUploadedPicture() throws Exception {
        HSFrameAct frame = openService();
        View form = form(frame, "recharge", "tv_game_data");
        // The date starts as today and is kept to compare against later.
        String today = ((TextView) view(form, "tv_time")).getText().toString();
        view(form, "rl_time").performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calls the picker's listener directly, as setting a date in the picker would. Tomorrow is
        // one day past the allowed range.
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(),
                tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        assertEquals("不可选择大于今天的日期", ShadowToast.getTextOfLatestToast());
        // The refused date leaves the shown date unchanged.
        assertEquals(today, ((TextView) view(form, "tv_time")).getText().toString());

        ImageView img = (ImageView) view(form, "img");
        // The placeholder drawable is kept so the wait below can tell when it has been replaced.
        Drawable camera = img.getDrawable();
        img.performClick();
        Intent pick = shadowOf(frame).getNextStartedActivity();
        // Tapping the image starts a gallery pick from external images.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        File jpeg = new File(frame.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // A real 64x48 JPEG in the cache directory comes back as the pick's result, as a gallery
        // would return it.
        shadowOf(frame).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        // Uploading and showing the picture is asynchronous, and the drawable changes only once
        // both are done.
        waitUntil("picture uploaded and shown", () -> img.getDrawable() != camera);

        type(form, "name", "张三");
        type(form, "phone", "13800138000");
        click(form, "submit");
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        type(form, "money", "68");
        Map<String, String> stored = submit(form);
        assertEquals("pay", stored.get("kind"));
        // payTime is the unchanged date from the start of the test.
        assertEquals(today, stored.get("payTime"));
        assertEquals("勇者", stored.get("roleName"));
        try (InputStream in = new URL(stored.get("imgUrls")).openStream()) {
            // The stored URL must serve the uploaded file. Its first bytes, 0xFF 0xD8, are the
            // JPEG start-of-image marker.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    @Test
    public void accountRecoveryNeedsTheRoleAndSendsTheGame() {
        // This form is waited on through tv_game, which shows the game name alone.
        View form = form(openService(), "find_account", "tv_game");
        assertEquals("勇者传说", ((TextView) view(form, "tv_game")).getText().toString());
        type(form, "name", "张三");
        type(form, "phone", "13800138000");
        click(form, "submit");
        // Server, zone and role name are required.
        assertEquals("请输入服区+角色名", ShadowToast.getTextOfLatestToast());
        type(form, "role_name", "1区 勇者");
        Map<String, String> stored = submit(form);
        assertEquals("account", stored.get("kind"));
        assertEquals("1区 勇者", stored.get("roleName"));
        assertEquals("勇者传说", stored.get("gameName"));
        assertEquals("13800138000", stored.get("mobile"));
    }
}

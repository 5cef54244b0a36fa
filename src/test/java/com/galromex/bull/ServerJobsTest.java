/*
 * Drives the account, avatar upload, version check, tyre-record upload and firmware download
 * against a ServerReplacement that is started before each test and stopped after it. Most tests
 * act as a user would: they type into EditTexts found by id and click buttons on AccountActivity,
 * UserInfoActivity or TireLoginActivity. They then call Host.await, which keeps running the main
 * looper and sleeping until a condition holds or about 20 seconds pass. The helpers login and
 * signUp call the request classes directly. signUp also saves the returned User, so a test that
 * starts with it begins logged in unless it calls cleanUser.
 */
package com.galromex.bull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galromex.bull.app.TireApplication;
import com.galromex.bull.bean.User;
import com.galromex.bull.image.FileUtils;
import com.galromex.bull.lib.tire.TireByteData;
import com.galromex.bull.lib.tire.firmware.FirmwareDownloadUtils;
import com.galromex.bull.lib.tire.firmware.OnFirmwareDownloadListener;
import com.galromex.bull.lib.ui.TireManageActivity;
import com.galromex.bull.lib.ui.fragment.TireBullFragment;
import com.galromex.bull.network.intel.OnFailSessionObserver;
import com.galromex.bull.network.intel.OnParseObserver;
import com.galromex.bull.request.user.CodeReq;
import com.galromex.bull.request.user.LoginReq;
import com.galromex.bull.request.user.SignUpReq;
import com.galromex.bull.stub.ServerReplacement;
import com.galromex.bull.ui.AccountActivity;
import com.galromex.bull.ui.TireLoginActivity;
import com.galromex.bull.ui.UserInfoActivity;
import com.galromex.bull.ui.fragment.AccountFragment;
import com.galromex.bull.ui.fragment.account.LoginFragment;
import com.galromex.bull.ui.fragment.account.SignUpFragment;
import com.galromex.bull.ui.fragment.user.ChangePasswordFragment;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.File;
import java.nio.file.Files;
import java.net.URL;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 账户、上传、版本和固件服务器的工作 / Account, upload, version and firmware-server jobs through the
 * app's own screens and requests, against the server replacement in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Every request and check uses this one number, so the code the server replacement issued for
     * it can be read back with server.code(MOBILE).
     */
    private static final String MOBILE = "13800138000";
    /**
     * JUnit builds a new instance for each test method, so each test gets its own server
     * replacement and no accounts carry over from other tests.
     */
    private final ServerReplacement server = new ServerReplacement();

    @Before
    public void startServer() throws Exception {
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }


    /**
     * Sets the text directly on the view found under root. A wrong id, or a view that is not an
     * EditText, throws rather than missing quietly.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Looks up the fragment by a tag equal to its class's full name. If no fragment was added
     * under that tag, findFragmentByTag gives null and getView throws, so callers run the looper
     * first to let the transaction commit.
     */
    private static View page(FragmentActivity activity, Class<?> fragment) {
        return activity.getSupportFragmentManager().findFragmentByTag(fragment.getName()).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Tests expect null here after cleanUser, a failed login or a logout, and the signed-up
     * account otherwise.
     */
    private static User savedUser() {
        return TireApplication.getInstance().getSavedUser();
    }

    /** 用应用自己的请求登录，返回 User 或服务器的消息 / logs in by LoginReq: the User or the server's message */
    private static Object login(String mobile, String password) throws InterruptedException {
        // A one-element array, because the lambdas below can only capture effectively final
        // locals. A callback writes it and Host.await polls it.
        Object[] reply = new Object[1];
        // On success the parsed body is kept, and on failure the server's message. The caller
        // therefore gets either a User or a String and casts to match.
        OnParseObserver<Object> ok = (code, body, next, url) -> reply[0] = body;
        OnFailSessionObserver fail = (message, code, id, content) -> reply[0] = message;
        // Only the constructor is called; the test then waits for one of the two callbacks to fill
        // reply.
        new LoginReq(ok, fail, mobile, password);
        Host.await(() -> reply[0] != null);
        return reply[0];
    }

    /** 用应用自己的请求注册并保存用户（即已登录）/ signs up by CodeReq and SignUpReq and saves the user */
    private User signUp() throws InterruptedException {
        Object[] reply = new Object[1];
        OnParseObserver<Object> ok = (code, body, next, url) -> reply[0] = body;
        // Only the success observer writes reply, so if this request fails, the await below fails
        // the test at its time limit.
        new CodeReq(ok, null, MOBILE);
        Host.await(() -> reply[0] != null);
        // Cleared between the two requests; otherwise the second await would return at once on the
        // code reply.
        reply[0] = null;
        // Sends the code the server replacement issued for MOBILE, with the password secret1 that
        // later tests log in with.
        new SignUpReq(ok, null, MOBILE, server.code(MOBILE), "secret1");
        Host.await(() -> reply[0] != null);
        // Saves the User as its Gson JSON; per the comment above, a saved user counts as logged in
        // for screens started afterwards.
        TireApplication.getInstance().getConfig().saveUser(new Gson().toJson(reply[0]));
        return (User) reply[0];
    }

    /**
     * Gives the phone Bluetooth and location switched on, then starts TireLoginActivity and runs
     * the looper for one second.
     */
    private TireLoginActivity mainScreen() {
        Host.phone(true, true);
        return Host.launch(1000);
    }

    @Test
    public void loginShowsServerMessageOrSavesUserAndCloses() throws Exception {
        signUp();
        // The account now exists on the server but is forgotten locally, so the screen starts
        // logged out while the password can still be checked.
        TireApplication.getInstance().getConfig().cleanUser();
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        type(activity.getWindow().getDecorView(), R.id.edit_mobile, MOBILE);
        type(activity.getWindow().getDecorView(), R.id.edit_password, "secret9");
        activity.findViewById(R.id.btn_login).performClick();
        Host.await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password must leave nothing saved and the activity open; only the later click
        // with secret1 closes it.
        assertNull(savedUser());
        assertFalse(activity.isFinishing());

        type(activity.getWindow().getDecorView(), R.id.edit_password, "secret1");
        activity.findViewById(R.id.btn_login).performClick();
        // Success shows as the activity finishing. The saved user is then checked for a positive
        // uid and a non-empty token.
        Host.await(activity::isFinishing);
        assertEquals(MOBILE, savedUser().getUsername());
        assertTrue(savedUser().getUid() > 0 && !savedUser().getToken().isEmpty());
    }

    @Test
    public void signUpCountsDownAndNeedsTheIssuedCode() throws Exception {
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        activity.findViewById(R.id.register_new_user).performClick();
        // The link swaps in SignUpFragment, and the one-second run lets that transaction commit
        // before page looks it up.
        Host.run(1000);
        View page = page(activity, SignUpFragment.class);
        type(page, R.id.edit_mobile, MOBILE);
        TextView codeLink = page.findViewById(R.id.verification_code);
        codeLink.performClick();
        // Once a code is requested, the link shows a number of seconds followed by " s" and stops
        // being clickable.
        Host.await(() -> codeLink.getText().toString().matches("\\d+ s"));
        assertFalse(codeLink.isClickable());

        String code = server.code(MOBILE);
        // Builds a wrong code of the same six-digit form: the issued code plus one, wrapped at a
        // million and zero-padded. For example, 123456 becomes 123457 and 999999 becomes 000000.
        type(page, R.id.edit_code, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        type(page, R.id.edit_password, "secret1");
        type(page, R.id.edit_confirm, "secret1");
        page.findViewById(R.id.btn_sign_up).performClick();
        Host.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(savedUser());

        // The same page is reused; the passwords are still filled in from the failed attempt.
        type(page, R.id.edit_code, code);
        page.findViewById(R.id.btn_sign_up).performClick();
        Host.await(activity::isFinishing);
        assertEquals(MOBILE, savedUser().getUsername());
    }

    @Test
    public void passwordResetReturnsToLoginAndNewPasswordLogsIn() throws Exception {
        signUp();
        TireApplication.getInstance().getConfig().cleanUser();
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The retrieve-password link opens the same SignUpFragment page that registration uses.
        activity.findViewById(R.id.retrieve_password).performClick();
        Host.run(1000);
        View page = page(activity, SignUpFragment.class);
        type(page, R.id.edit_mobile, MOBILE);
        page.findViewById(R.id.verification_code).performClick();
        // Here the wait is for the server to have issued a code, not for the countdown text.
        Host.await(() -> server.code(MOBILE) != null);
        type(page, R.id.edit_code, server.code(MOBILE));
        type(page, R.id.edit_password, "secret2");
        type(page, R.id.edit_confirm, "secret2");
        page.findViewById(R.id.btn_sign_up).performClick();
        // An empty back stack shows the reset page was popped, which must leave the login page
        // showing.
        Host.await(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);

        View login = page(activity, LoginFragment.class);
        assertTrue(login.isShown());
        type(login, R.id.edit_mobile, MOBILE);
        type(login, R.id.edit_password, "secret2");
        // Logging in with secret2 shows that the server replaced the password set at sign-up.
        login.findViewById(R.id.btn_login).performClick();
        Host.await(activity::isFinishing);
        assertEquals(MOBILE, savedUser().getUsername());
    }

    @Test
    public void myAccountShowsNicknameAndUserName() throws Exception {
        User user = signUp();
        TireLoginActivity activity = mainScreen();
        activity.findViewById(R.id.my_account).performClick();
        Host.run(500);
        View account = page(activity, AccountFragment.class);
        assertTrue(account.isShown());
        // The view with id user_name must hold the nickname, and account_nick_name the mobile
        // number.
        assertEquals(user.getNickname(), text(account, R.id.user_name));
        assertEquals(MOBILE, text(account, R.id.account_nick_name));
    }

    @Test
    public void logOutClearsUserAndShowsHome() throws Exception {
        signUp();
        TireLoginActivity activity = mainScreen();
        activity.findViewById(R.id.my_account).performClick();
        Host.run(500);
        page(activity, AccountFragment.class).findViewById(R.id.btn_logo_out).performClick();
        Host.run(500);
        // Logging out must clear the saved user and bring back the home fragment with the home
        // title.
        assertNull(savedUser());
        assertTrue(page(activity, TireBullFragment.class).isShown());
        assertFalse(page(activity, AccountFragment.class).isShown());
        assertEquals(activity.getString(R.string.tire_pressure_name), text(activity.getWindow().getDecorView(), R.id.title_text));
    }

    @Test
    public void tyreManagerOpensWhenLoggedIn() throws Exception {
        signUp();
        TireLoginActivity activity = mainScreen();
        activity.findViewById(R.id.tire_manage).performClick();
        // Only the started intent is checked; Robolectric records it but does not create
        // TireManageActivity.
        assertEquals(TireManageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void codeRequestAnsweredByAnErrorPageShowsParseErrorAndFreesTheLink() throws Exception {
        // The server replacement is told to answer with this HTML page, which the app cannot parse
        // as its reply.
        server.maintenance("<html><body>维护中</body></html>");
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        activity.findViewById(R.id.register_new_user).performClick();
        Host.run(1000);
        View page = page(activity, SignUpFragment.class);
        type(page, R.id.edit_mobile, MOBILE);
        TextView codeLink = page.findViewById(R.id.verification_code);
        codeLink.performClick();
        Host.await(() -> "数据解析错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the parse error the link must be clickable again, so a new code can be asked for.
        assertTrue(codeLink.isClickable());
    }

    @Test
    public void changePasswordChecksCurrentOneThenPopsBack() throws Exception {
        signUp();
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        activity.findViewById(R.id.password_view).performClick();
        Host.run(1000);
        View page = page(activity, ChangePasswordFragment.class);
        type(page, R.id.edit_original, "secret9");
        type(page, R.id.edit_new, "secret2");
        type(page, R.id.edit_confirm, "secret2");
        page.findViewById(R.id.btn_define).performClick();
        Host.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // With the wrong current password, the change page stays on the back stack, one entry
        // deep.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        type(page, R.id.edit_original, "secret1");
        page.findViewById(R.id.btn_define).performClick();
        Host.await(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertTrue(activity.findViewById(R.id.nick_name_view).isShown());
        // A fresh login through LoginReq with secret2 confirms that the server stored the new
        // password, not only the screen.
        assertEquals(MOBILE, ((User) login(MOBILE, "secret2")).getUsername());
    }

    @Test
    public void nicknameEditIsShownAndSaved() throws Exception {
        signUp();
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity activity = controller.get();
        activity.findViewById(R.id.nick_name_view).performClick();
        // Clicking the nickname row shows a dialog; the latest shown dialog is taken as that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.edit_name, "小明");
        dialog.findViewById(R.id.btn_define).performClick();
        Host.await(() -> "小明".equals(text(activity.getWindow().getDecorView(), R.id.nick_name)));

        // The saved user and the server are checked only after the activity has been paused,
        // stopped and destroyed.
        controller.pause().stop().destroy();
        assertEquals("小明", savedUser().getNickname());
        // Logging in again returns the server's copy of the user, so this checks that the nickname
        // reached the server as well as local storage.
        assertEquals("小明", ((User) login(MOBILE, "secret1")).getNickname());
    }

    @Test
    public void avatarFromAlbumIsCroppedUploadedAndShown() throws Exception {
        signUp();
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity activity = controller.get();
        ImageView avatar = activity.findViewById(R.id.user_avatar);
        // Before any upload the avatar view has no drawable, so the BitmapDrawable awaited later
        // shows that the picture was loaded.
        assertNull(avatar.getDrawable());
        avatar.performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.photo_album).performClick();
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The pick is answered as successful with a content Uri of a media image, after which the
        // app starts its crop step.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        // 裁剪替身把图写进请求给出的文件（FileProvider 的 image/ 即图片目录）
        // the crop stand-in writes its picture to the requested output (FileProvider's image/ is the image folder)
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The second started intent must be the crop action; its EXTRA_OUTPUT Uri names the file
        // the result is taken from.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 200 by 200 PNG in memory; the same bytes are later compared with what the
        // server serves back.
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        // Writes the file into the app's image folder under the output Uri's last path segment, as
        // the comment above describes.
        Files.write(new File(FileUtils.getImageDir(activity), output.getLastPathSegment()).toPath(), png.toByteArray());
        // The crop result carries no data Intent, because the picture is already in the output
        // file.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        // The loading dialog is captured right after the result; the upload counts as done once
        // that dialog is hidden.
        Dialog loading = ShadowDialog.getLatestDialog();
        Host.await(() -> !loading.isShowing());
        // Glide 从返回的地址取图 / Glide fetches the picture from the returned address
        Host.await(() -> avatar.getDrawable() instanceof BitmapDrawable);
        controller.pause().stop().destroy();

        String address = savedUser().getAvatar();
        // The saved avatar must point under the server replacement's public address.
        assertTrue(address.startsWith("https://tpms.service.example/"));
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        // Reads the returned address one byte at a time until read gives -1, then compares the
        // result byte for byte with the uploaded PNG.
        try (InputStream in = new URL(address).openStream()) {
            for (int b; (b = in.read()) >= 0; ) served.write(b);
        }
        assertArrayEquals(png.toByteArray(), served.toByteArray());
    }

    @Test
    public void aboutShowsUpdateMarkerWhenServerKnowsNewerVersion() throws Exception {
        // The server reports version 2 with a download address, which the test treats as newer
        // than the running app.
        server.setVersion(2, "http://app.vendor.example/app/tpms-2.apk");
        TireLoginActivity activity = mainScreen();
        activity.findViewById(R.id.about).performClick();
        Host.run(500);
        View marker = activity.findViewById(R.id.version_update);
        // The marker is awaited rather than checked after a fixed run, since the version answer
        // arrives from another thread.
        Host.await(() -> marker.getVisibility() == View.VISIBLE);
        // Tapping the version row shows a dialog whose point text must be the app_version_point
        // string.
        activity.findViewById(R.id.app_version_view).performClick();
        assertEquals(activity.getString(R.string.app_version_point),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.point_text));
    }

    @Test
    public void tyreRecordsReachServerWithTokenAfterThreeMinutes() throws Exception {
        signUp();
        Host.phone(true, true);
        // The device MAC is stored before launch, and the uploaded record must carry it; signUp
        // supplied the token.
        TireApplication.getInstance().getConfig().setDeviceMac("00:11:22:33:44:55");
        TireLoginActivity activity = Host.launch(1000);
        activity.onBluetoothConnect(true);
        byte[] frame = {0x55, (byte) 0xAA, 0x0A, 0x11, 1, 80, 75, 0, 30, 0};
        // Fills the last byte with the XOR of the nine bytes before it, so the frame carries a
        // matching check byte.
        for (int i = 0; i < 9; i++) frame[9] ^= frame[i];
        TireByteData.getInstance().analyze(frame);
        Host.run(60 * 1000);
        // After one minute, nothing may have reached the server.
        assertTrue(server.tyres().isEmpty());

        Host.run(2 * 60 * 1000);
        // Two more minutes make three in all; the record is then awaited rather than checked at
        // once.
        Host.await(() -> !server.tyres().isEmpty());
        Map<String, Object> record = server.tyres().get(0);
        // Numbers in the record compare as Double, so the record must hold tyre 1.0, pressure 80
        // times 3.14 and temperature 25.0.
        assertEquals(1.0, record.get("tire"));
        assertEquals("00:11:22:33:44:55", record.get("mac"));
        assertEquals(80 * 3.14, (Double) record.get("pressure"), 0.01);
        assertEquals(25.0, record.get("temperature"));
        // The account behind the upload's token must be the signed-up mobile.
        assertEquals(MOBILE, server.tyreUser());
    }

    @Test
    public void firmwareQueryAndDownload() throws Exception {
        server.setFirmware("0A0B", null);
        // One-element arrays let the listener hand its results back to the test thread, which
        // polls them.
        String[] version = new String[1];
        byte[][] image = new byte[1][];
        FirmwareDownloadUtils download = new FirmwareDownloadUtils(TireApplication.getInstance(), new OnFirmwareDownloadListener() {
            @Override
            public void onFirmwareDownload(byte[] bytes) {
                image[0] = bytes;
            }

            @Override
            public void onQueryVersion(String v) {
                version[0] = v;
            }
        });
        // The version is queried first; download is called only after the answer has arrived.
        download.queryVersion("http://firmware-server.example/firmware");
        Host.await(() -> version[0] != null);
        assertEquals("0A0B", version[0]);
        download.download();
        Host.await(() -> image[0] != null);
        assertArrayEquals(server.firmwareImage(), image[0]);
        // Bytes 4 and 5 hold the version low byte first: printing byte 5 and then byte 4 in hex
        // must give 0A0B.
        assertEquals("0A0B", String.format("%02X%02X", image[0][5], image[0][4]));
        // Bytes 6 and 7, low byte first, must equal the image length divided by four. A 1024-byte
        // image would need 0x00 and 0x01 there, which gives 256.
        assertEquals(image[0].length / 4, (image[0][7] & 0xFF) << 8 | (image[0][6] & 0xFF));
    }
}

package com.galromex.bull;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galromex.bull.stub.BoxStandIn;
import com.galromex.bull.stub.ServerReplacement;
import com.galromex.bull.ui.TireLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * 启动程序 / The app's start here: Robolectric is its Android host. Not a test (surefire leaves it
 * out); README's start command runs it with -Dtest=StartApp. It launches the manifest's launcher
 * activity with permissions granted, Bluetooth and location on, runs the main looper for a few
 * seconds, prints what the screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // 服务器替身（stubs/）同在此进程，验证码打印在输出里 / the server replacement runs here too; codes are printed
        ServerReplacement server = new ServerReplacement();
        server.start();
        Host.phone(true, true);
        // 胎压盒替身在范围内：四个轮胎，右前轮气压低且漏气 / the box stand-in in range: four tyres, the front right one low and leaking
        BoxStandIn box = new BoxStandIn();
        box.tyre(2, 150, 31, BoxStandIn.LEAK, 2.95f);
        TireLoginActivity activity = Host.launch(3000);
        // 第一次：关掉隐私提示，点车辆图片，在连接对话框里选中盒子 / first time: close the privacy prompt, tap the car, pick the box
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        activity.findViewById(R.id.image_cat).performClick();
        Dialog connect = ShadowDialog.getLatestDialog();
        connect.findViewById(R.id.btn_next).performClick();
        Host.run(2000);
        ((ListView) connect.findViewById(R.id.device_list)).performItemClick(null, 0, 0);
        Host.run(3000);
        box.sendTyres();
        Host.run(500);

        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            System.out.println("== dialog ==");
            print(dialog.getWindow().getDecorView());
        }

        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
        server.stop();
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            System.out.println(id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}

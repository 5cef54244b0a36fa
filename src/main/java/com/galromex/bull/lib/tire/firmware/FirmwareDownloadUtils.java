/*
 * Fetches firmware information from an HTTP server and then the firmware image, each request on a
 * new background thread. queryVersion parses the JSON reply, keeps data.url in urlPath and hands
 * data.version to the listener on mHandler's thread. download reads that url fully into memory and
 * gives the bytes to the listener. Failures are sent to mHandler as codes 0, 1 or 2, each showing
 * a firmware_upgrade dialog. download returns at once until a query has stored a url, so
 * queryVersion has to succeed first.
 */
package com.galromex.bull.lib.tire.firmware;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galromex.bull.lib.Config;
import com.galromex.bull.lib.R;
import com.galromex.bull.lib.dialog.PointDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareDownloadUtils {
  private Context context;
  /**
   * Shared by both worker threads; each request overwrites url and conn.
   */
  private URL url;
  private HttpURLConnection conn;
  private OnFirmwareDownloadListener onFirmwareDownloadListener;
  private String urlPath;
  /**
   * Server message from a non-success status, kept for the code-1 dialog.
   */
  private String error;

  public FirmwareDownloadUtils(Context context, OnFirmwareDownloadListener onFirmwareDownloadListener) {
    this.context = context;
    this.onFirmwareDownloadListener = onFirmwareDownloadListener;
  }

  public void queryVersion(String address) {
    new Thread() {
      @Override
      public void run() {
        try {
          url = new URL(address);
          conn = (HttpURLConnection) url.openConnection();
          conn.setRequestMethod("GET");
          conn.setConnectTimeout(5 * 1000);
          // Only HTTP 200 is read, and its body is decoded as UTF-8 JSON; any other code shows the
          // code-0 dialog.
          if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
              baos.write(buffer, 0, len);
            }
            is.close();
            String result = baos.toString(StandardCharsets.UTF_8.name());
            JSONObject jsonObject = new JSONObject(result);
            // A status other than Config.CODE_SUCCESS shows the server's message through code 1.
            if (jsonObject.getInt("status") == Config.CODE_SUCCESS) {
              JSONObject data = jsonObject.getJSONObject("data");
              urlPath = data.getString("url");
              // The listener runs on mHandler's thread, not the worker; a missing version field
              // falls back to the code-0 dialog.
              mHandler.post(() -> mHandler.post(() -> {
                try {
                  onFirmwareDownloadListener.onQueryVersion(data.getString("version"));
                } catch (JSONException e) {
                  e.printStackTrace();
                  mHandler.sendEmptyMessage(0);
                }
              }));
            } else {
              error = jsonObject.getString("message");
              mHandler.sendEmptyMessage(1);
            }
          } else {
            mHandler.sendEmptyMessage(0);
          }
          conn.disconnect();
        } catch (Exception e) {
          e.printStackTrace();
          mHandler.sendEmptyMessage(0);
        }
      }
    }.start();
  }

  public void download() {
    if (TextUtils.isEmpty(urlPath)) {
      return;
    }
    new Thread() {
      @Override
      public void run() {
        try {
          url = new URL(urlPath);
          conn = (HttpURLConnection) url.openConnection();
          conn.setRequestMethod("GET");
          conn.setRequestProperty("Content-Type", "application/octet-stream");
          conn.setDoInput(true);
          conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
          conn.connect();
          InputStream is = conn.getInputStream();
          byte[] buffer = new byte[1024];
          int len = 0;
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          while ((len = is.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
          }
          bos.close();
          is.close();
          conn.disconnect();
          // Called on the worker thread with the whole body; any failure before this shows the
          // code-2 dialog instead.
          onFirmwareDownloadListener.onFirmwareDownload(bos.toByteArray());
        } catch (Exception e) {
          e.printStackTrace();
          mHandler.sendEmptyMessage(2);
        }
      }
    }.start();
  }

  /**
   * Built without a Looper argument, so it binds to the thread that constructs this object, and
   * messages and posts run there.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          PointDialog.showPointDialog(context, R.string.firmware_upgrade, R.string.querying_firmware_point);
          break;
        case 1:
          PointDialog.showPointDialog(context, R.string.firmware_upgrade, error);
          break;
        case 2:
          PointDialog.showPointDialog(context, R.string.firmware_upgrade, R.string.download_firmware_point);
          break;
      }
    }
  };
}

/*
 * Builds the alert bubble for one tire: a line of alarm messages plus a triangle pointer, placed
 * by tire number and screen orientation. The tire number (1 to 4) fixes the wheel's side and axle,
 * and setTriangle runs once at construction and again whenever TireView re-places the bubble after
 * an orientation change. setContent shows the joined messages and, when voice is wanted, builds a
 * comma-separated list of clip names and passes it to TtsUtil with the tire number. getSoundMp3
 * depends on suffix, which setContent sets before calling it.
 */
package com.galromex.bull.lib.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galromex.bull.lib.R;
import com.galromex.bull.lib.utils.DensityUtil;
import com.galromex.bull.lib.utils.TireUtil;
import com.galromex.bull.lib.utils.TtsUtil;

import java.util.List;

public class TireAlertView extends LinearLayout {

	/**
	 * Odd numbers are left wheels and even numbers right wheels; 1 and 2 are the front axle, as
	 * the wheelPosition mapping shows.
	 */
	private int tire;
	private TextView textAlert;
	/**
	 * Clip name ending: ".mp3" when TireUtil.isCN() is true, otherwise "-en.mp3".
	 */
	private String suffix;
	/**
	 * Cached portrait width, computed only on the first portrait call and then reused.
	 */
	private int width;
	private LinearLayout alertLayout;
	private boolean pointerAfterText = false;
	private ImageView imageView;
	private LayoutParams params;
	private int orientation;
	private String wheelPosition;
	private String[] wheels;

	public TireAlertView(Context context, int tire) {
		super(context);
		this.tire = tire;
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_tire_alert, this);
		textAlert = findViewById(R.id.text_alert);
		alertLayout = findViewById(R.id.alert_layout);
		// Orientation is read at construction so the pointer is already placed before TireView
		// attaches the view.
		orientation = getContext().getResources().getConfiguration().orientation;
		setTriangle(orientation);

		// Prefix for the voice clip paths; a tire number outside 1 to 4 leaves it null.
		switch (tire) {
			case 1:
				wheelPosition = "left/before/";
				break;
			case 2:
				wheelPosition = "right/before/";
				break;
			case 3:
				wheelPosition = "left/rear/";
				break;
			case 4:
				wheelPosition = "right/rear/";
				break;
		}


	}


	/**
	 * The pointer is created once and reused on every orientation change. When pointerAfterText is
	 * true it goes after the text, otherwise before it.
	 */
	public void setTriangle(int orientation){

		if (imageView==null){
			imageView = new ImageView(getContext());
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = DensityUtil.dip2px(getContext(), "10dip");
			params.rightMargin = DensityUtil.dip2px(getContext(), "10dip");
		}
		// Reset on every call so a value from the previous orientation is not carried over.
		pointerAfterText = false;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE){
			// Landscape example, tire 3: gravity LEFT, pointerAfterText false, so the pointer goes
			// before the text and its image is looked up by name as mipmap "ic_triangle_3".
			params.gravity = tire%2!=0 ? Gravity.LEFT : Gravity.RIGHT;
			pointerAfterText = tire<=2 ? true : false;
			Resources resources = getContext().getResources();
			int triangleImage = resources.getIdentifier("ic_triangle_" + tire, "mipmap", getContext().getPackageName());
			imageView.setImageResource(triangleImage);
		}else {
			// Portrait mirrors the gravity choice, and rear tires get the pointer after the text
			// with the downward triangle.
			params.gravity = tire%2==0 ? Gravity.LEFT : Gravity.RIGHT;
			pointerAfterText = tire>2 ? true : false;

			if (width<=0){
				// Half the screen width minus 30dip, the same formula TireView uses for the tire
				// square; for example 1080px at density 3 gives 540 - 90 = 450, so the padding
				// below is 150.
				width = DensityUtil.getWidth(getContext()) / 2 - DensityUtil.dip2px(getContext(), "30dip");
			}
			// Even tires are padded on the left and odd tires on the right, by a third of that
			// width.
			setPadding(tire%2==0 ? width/3 : 0, 0, tire%2==0 ? 0 : width/3, 0);
			imageView.setImageResource(pointerAfterText ? R.drawable.triangle_down : R.drawable.triangle_positive);
		}

		imageView.setLayoutParams(params);
		// Removing first is needed because the pointer is reused and may already be a child;
		// addView rejects a view that already has a parent.
		alertLayout.removeView(imageView);

		if (pointerAfterText){
			alertLayout.addView(imageView);
		}else {
			alertLayout.addView(imageView, 0);
		}

	}

	/**
	 * When isAlarm is true the list must not be empty, because the substring below drops the
	 * trailing comma. For example, non-CN tire 1 with high pressure and high temperature gives
	 * "left/before/high-pressure-en.mp3,left/before/temp-en.mp3".
	 */
	public void setContent(List<String> alarms, boolean isAlarm){

		textAlert.setText(TextUtils.join(" ", alarms));

		if (isAlarm){
			suffix = (TireUtil.isCN() ? "" : "-en") + ".mp3";
			String voice = "";
			for (String alarm : alarms){
				voice += wheelPosition + getSoundMp3(alarm) + ",";
			}

			TtsUtil.getInstance().play(tire, voice.substring(0, voice.length()-1));
		}
	}

	public String getString(int resource){
		return getContext().getString(resource);
	}

	/**
	 * Matches the message against the localized string resources, so the messages must come from
	 * the same resources, as TireView's addAlarm does.
	 */
	public String getSoundMp3(String msg){
		if (TextUtils.equals(msg, getString(R.string.too_high_pressure))) {
			return "high-pressure" + suffix;
		} else if (TextUtils.equals(msg, getString(R.string.pressure_too_low))) {
			return "low-pressure" + suffix;
		} else if (TextUtils.equals(msg, getString(R.string.temp_high))) {
			return "temp" + suffix;
		} else if (TextUtils.equals(msg, getString(R.string.leak))) {
			return "air-leak" + suffix;
		} else if (TextUtils.equals(msg, getString(R.string.low_battery_voltage))) {
			return "battery" + suffix;
		} else if (TextUtils.equals(msg, getString(R.string.abnormal_signal))) {
			return "signal" + suffix;
		}
		return null;
	}

}

/*
 * Shows one tire's pressure, temperature and voltage on a square tire image, with an alert bubble
 * when readings break the configured limits, or a sensor-learning panel when the view is in sensor
 * mode. setTireOrientation sizes the square and re-places the bubble. setContent formats the
 * readings in the units from TireConfigPreference and passes them to setAlarm, which compares them
 * with the thresholds and creates the TireAlertView the first time an alarm occurs. setTireType
 * switches between the normal and sensor modes, and alerts are suppressed in sensor mode. The
 * click listener is only stored, and it is attached to the content view when the sensor panel is
 * first inflated.
 */
package com.galromex.bull.lib.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.galromex.bull.lib.R;
import com.galromex.bull.lib.preferences.TireConfigPreference;
import com.galromex.bull.lib.utils.DensityUtil;
import com.galromex.bull.lib.utils.TireUtil;
import com.galromex.bull.lib.utils.TtsUtil;

import java.util.ArrayList;
import java.util.List;

public class TireView extends LinearLayout {

	private ViewStub sensorStub;
	private TextView tirePressure;
	private TextView tireTemp;
	private FrameLayout tireView;
	private TextView alarmPoint;
	/**
	 * Stays null until the first alarm in setAlarm, then is reused and only hidden or shown.
	 */
	private TireAlertView tireAlertView;
	private TireConfigPreference config;
	/**
	 * Localized alarm messages, rebuilt from scratch on each setAlarm call.
	 */
	private List<String> alarms = new ArrayList<>();
	/**
	 * Set by setContent; alarmOrientation reads this field rather than setAlarm's parameter.
	 */
	private int tire;
	private TextView textAlert;
	private LinearLayout alertLayout;
	private int width;
	private LinearLayout tireInfoView;
	private String[] wheels;
	private ImageView imageTriangle;
	private int orientation;
	/**
	 * Working values for setLearnStatus, kept between calls.
	 */
	private int visibility;
	private int image;
	private String point;
	private int statusColor;
	/**
	 * Kept here instead of being passed to the superclass, so the listener only takes effect on
	 * tireContentView.
	 */
	private OnClickListener onClickListener;
	private ImageView statusImage;
	private TextView learnStatus;
	private RotateAnimation rotateAnimation;
	private TextView sensorId;
	private TextView tirePosition;
	private TextView tireVoltage;
	private boolean isSensor;
	private View sensorView;
	private View tireInfo;
	private View tireContentView;
	/**
	 * Last status given to setLearnStatus (0 none, 1 learning, 2 success, 3 failed), recorded even
	 * before the sensor panel exists.
	 */
	private int LEARN_STATUS = 0;

	public TireView(Context context) {
		super(context);
		init();
	}

	public TireView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TireView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_tire, this);
		tireView = findViewById(R.id.tire_view);
		tirePressure = findViewById(R.id.tire_pressure);
		tireTemp = findViewById(R.id.tire_temp);
		sensorStub = findViewById(R.id.sensor_stub);
		tireInfo = findViewById(R.id.tire_info);
		tireContentView = findViewById(R.id.tire_content_view);
		alarmPoint = findViewById(R.id.alarm_point);
		tireInfoView = findViewById(R.id.tire_info_view);
		tireVoltage = findViewById(R.id.tire_voltage);
		tireContentView.setClickable(true);
		config = new TireConfigPreference(getContext());
	}

	public void setTireOrientation(int orientation){
		this.orientation=orientation;
		LinearLayout.LayoutParams params;
		if (orientation == Configuration.ORIENTATION_PORTRAIT){
			// The square's side is half the screen width minus 30dip in portrait, or half the
			// screen height minus 50dip in landscape.
			width = DensityUtil.getWidth(getContext()) / 2 - DensityUtil.dip2px(getContext(), "30dip");
			params = new LinearLayout.LayoutParams(width, width);
			tireInfoView.setOrientation(LinearLayout.VERTICAL);
		}else {
			width = DensityUtil.getHeight(getContext()) / 2 - DensityUtil.dip2px(getContext(), "50dip");
			params = new LinearLayout.LayoutParams(width, width);
			tireInfoView.setOrientation(LinearLayout.HORIZONTAL);
		}
		tireView.setLayoutParams(params);
		// The bubble's index and gravity depend on orientation, so it is detached and re-added
		// before its pointer is re-placed.
		if (tireAlertView != null){
			tireInfoView.removeView(tireAlertView);
			alarmOrientation();
			tireAlertView.setTriangle(orientation);
		}
	}

	public void disconnect(){
		// The alarm point marks that there is no data: disconnect shows it, and the next
		// setContent reading hides it.
		if (alarmPoint.getVisibility()==GONE){
			alarmPoint.setVisibility(VISIBLE);
		}
	}

	public void setContent(int tire, float pressure, int temp, int[] alarm, float voltage) {
		if (alarmPoint.getVisibility()==VISIBLE){
			alarmPoint.setVisibility(GONE);
		}

		this.tire = tire;
		tirePressure.setText(TireUtil.getUnitPressure(config.getPressureUnit(), pressure)  + " " + config.getPressureUnit());
		tireTemp.setText(TireUtil.getUnitTemp(config.getTempUnit(), temp) + "  " + config.getTempUnit());
		// Formatted to two decimals in the default locale, so 3.1 becomes "3.10 V".
		tireVoltage.setText(String.format("%.2f", voltage) + " V");
		// A null state array skips every threshold check and just clears the alert.
		if (alarm != null) {
			setAlarm(tire, pressure, temp, alarm);
		} else {
			revert(tire);
		}
	}

	/**
	 * Full reset: placeholder readings, no alarms, all speech stopped, alert hidden, and the
	 * disconnected mark shown.
	 */
	public void revert(){
		tireView.setBackgroundResource(R.mipmap.ic_tire);
		tirePressure.setText("--");
		tireTemp.setText("--");
		tireVoltage.setText("--");
		alarms.clear();
		TtsUtil.getInstance().stopSpeaking();

		if (tireAlertView != null)tireAlertView.setVisibility(GONE);

		disconnect();
	}

	private void addAlarm(int alarm){
		alarms.add(getContext().getString(alarm));
	}

	/**
	 * Clears only the alert state for this tire, leaves the readings as they are, and calls
	 * TtsUtil.restore for the tire.
	 */
	private void revert(int tire){
		TtsUtil.getInstance().restore(tire);
		if (tireAlertView != null)tireAlertView.setVisibility(GONE);
		tireView.setBackgroundResource(R.mipmap.ic_tire);
	}

	/**
	 * Adds the bubble to tireInfoView, so the caller must make sure it is not already attached;
	 * setTireOrientation removes it first. In landscape, rear tires sit at the bottom and front
	 * tires at the top, with odd tires after the first child. In portrait, gravity -1 is
	 * LinearLayout's default, and front tires go after the first child while rear tires go before
	 * it.
	 */
	private void alarmOrientation(){
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE){
			if (tire>2){
				params.gravity = Gravity.BOTTOM;
				params.bottomMargin = DensityUtil.dip2px(getContext(), "10dip");
			}else {
				params.gravity = Gravity.TOP;
				params.topMargin = DensityUtil.dip2px(getContext(), "10dip");
			}
			tireAlertView.setLayoutParams(params);
			tireInfoView.addView(tireAlertView, tire%2!=0 ? 1 : 0);
		}else {
			params.gravity = -1;
			tireAlertView.setLayoutParams(params);
			tireInfoView.addView(tireAlertView, tire<=2 ? 1 : 0);
		}
	}

	public void setAlarm(int tire, float pressure, int temp, int[] states){
		alarms.clear();
		// Tires 1 and 2 use the front limits and the others the rear limits, and high and low
		// pressure are mutually exclusive. Example: tire 3 above the rear high limit, temperature
		// above the limit, and states {0,0,1} gives three messages.
		if (tire<3) {
			if (pressure>config.getFhPressure()) {
				addAlarm(R.string.too_high_pressure);
			}else if (pressure<config.getFlPressure()) {
				addAlarm(R.string.pressure_too_low);
			}
		}else {
			if (pressure>config.getRhPressure()) {
				addAlarm(R.string.too_high_pressure);
			}else if (pressure<config.getRlPressure()) {
				addAlarm(R.string.pressure_too_low);
			}
		}
		if (temp>config.getTemp())addAlarm(R.string.temp_high);
		// states needs at least three entries: leak, low battery and abnormal signal, in that
		// order.
		if (states[0]==1)addAlarm(R.string.leak);
		if ( states[1]==1)addAlarm(R.string.low_battery_voltage);
		if (states[2]==1)addAlarm(R.string.abnormal_signal);

		// In sensor mode, or when no alarm was found, the alert is cleared instead of shown.
		if (!isSensor && alarms.size()>0){
			if (tireAlertView == null) {
				tireAlertView = new TireAlertView(getContext(), tire);
				// Placed only when first created; after that, setTireOrientation re-places it.
				alarmOrientation();
			}
			if (tireAlertView.getVisibility()==GONE)tireAlertView.setVisibility(VISIBLE);
			tireView.setBackgroundResource(R.mipmap.ic_tire_alert);
			// Speech plays only when voice is enabled in the config.
			tireAlertView.setContent(alarms, config.isVoice());
		}else revert(tire);

	}

	public void setTireType(boolean isSensor, int position) {
		this.isSensor = isSensor;
		if (isSensor) {
			tireContentView.setClickable(true);
			setSensorMatch(position);
		} else {
			tireContentView.setClickable(false);
			if (sensorView != null) sensorView.setVisibility(GONE);
			tireInfo.setVisibility(VISIBLE);
		}
	}

	public void setSensorMatch(int position) {
		tireInfo.setVisibility(GONE);
		if (tireAlertView != null)tireAlertView.setVisibility(GONE);
		tireView.setBackgroundResource(R.mipmap.ic_tire);

		// The wheel position is stored as a tag on the clickable view.
		tireContentView.setTag(position);
		// A ViewStub can be inflated only once, so sensorView caches the inflated panel and its
		// child views are looked up a single time.
		if (sensorView == null) {
			// Captures whatever listener has been stored at this moment.
			tireContentView.setOnClickListener(onClickListener);
			sensorView = sensorStub.inflate();
			learnStatus = sensorView.findViewById(R.id.learn_status);
			statusImage = sensorView.findViewById(R.id.status_image);
			tirePosition = sensorView.findViewById(R.id.tire_position);
			sensorId = sensorView.findViewById(R.id.sensor_id);

			if (wheels == null) {
				wheels = getContext().getResources().getStringArray(R.array.wheels);
			}
		}
		sensorView.setVisibility(VISIBLE);
		// position must be a valid index into the wheels string array.
		tirePosition.setText(wheels[position]);
		// Each time the panel is shown, the learning status is reset to hidden.
		setLearnStatus(0, "");
	}

	public void setSensorId(String id) {
		// Does nothing before the sensor panel has been inflated.
		if (sensorId != null) sensorId.setText("ID：" + id);
	}

	public void setLearnStatus(int status, String id) {
		LEARN_STATUS = status;
		// Before the panel exists, only the status is recorded.
		if (statusImage==null)return;
		// Stops any spin left over from an earlier learning state.
		statusImage.clearAnimation();
		visibility = VISIBLE;
		switch (status){
			case 1:
				point = getContext().getString(R.string.learning);
				statusColor= ContextCompat.getColor(getContext(), R.color.c_1bbbff);
				image = R.mipmap.ic_sensor_matc_loading;

				if (rotateAnimation==null){
					rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					rotateAnimation.setDuration(1000);
					rotateAnimation.setInterpolator(new LinearInterpolator());
					rotateAnimation.setRepeatCount(Animation.INFINITE);
					rotateAnimation.setRepeatMode(Animation.RESTART);
				}
				break;
			case 2://绿色
				point = getContext().getString(R.string.learning_success);
				statusColor= ContextCompat.getColor(getContext(), R.color.c_4bff1b);
				image = R.mipmap.ic_sensor_matc_success;
				break;
			case 3://红色
				point = getContext().getString(R.string.learning_fail);
				statusColor = ContextCompat.getColor(getContext(), R.color.c_ff1b1b);
				image = R.mipmap.ic_sensor_matc_fail;
				break;
			case 0:
				point = "";
				statusColor=0;
				visibility = GONE;
				break;
		}

		learnStatus.setTextColor(statusColor);
		learnStatus.setText(point);
		statusImage.setVisibility(visibility);
		statusImage.setImageResource(image);
		// On success the ID text is replaced with the raw id, without the "ID：" prefix that
		// setSensorId adds.
		if (status==2)sensorId.setText(id);
		// The spin is started only while learning and is cleared at the start of every call.
		if (status==1)statusImage.startAnimation(rotateAnimation);

	}

	public int getLearnStatus(){
		return LEARN_STATUS;
	}


	@Override
	public void setOnClickListener(@Nullable OnClickListener l) {
		onClickListener = l;
	}
}

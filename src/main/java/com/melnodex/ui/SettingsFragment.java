/*
 * Builds the settings screen: each row goes to one click handler, the cache row shows the
 * play-cache size, and a spinner picks the timed-exit option. A spinner choice is written to
 * AppConfig and, unless it is the first entry, restarts the ClockExitManager countdown. The update
 * check compares the build's version code with an online config value and opens the app market
 * when the config value is higher.
 */
package com.melnodex.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.melnodex.request.AppConfig;
import com.melnodex.dj.MainActivity;
import com.melnodex.ui.action.ClockExitManager;
import com.melnodex.ui.action.MediaActions;
import com.melnodex.ui.fragment.TitleFragment;
import com.melnodex.util.AnalyticsHelper;
import com.melnodex.util.AppConstants;
import com.melnodex.util.BuildInfo;
import com.melnodex.util.FileUtils;
import com.melnodex.util.StorageDirs;
import com.melnodex.util.ToastUtil;
import com.shoujiduoduo.djhihi.R;

public class SettingsFragment extends TitleFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	private TextView cacheSizeText;
	private Spinner clockExitSpinner;
	/**
	 * True until the first spinner selection event arrives; applyClockExit swallows that one event
	 * so opening the screen neither toasts nor restarts the countdown.
	 */
	private boolean isFirstInit = true;
	/**
	 * Spinner labels indexed by position, reused in the toast for the chosen option.
	 */
	private String[] clockExitNames;

	public SettingsFragment() {
		titleText = "设置";
	}


	@Override
	public void initContent(View v) {
		v.findViewById(R.id.app_about_us).setOnClickListener(this);
		v.findViewById(R.id.app_rate).setOnClickListener(this);
		v.findViewById(R.id.app_clear_cache).setOnClickListener(this);
		v.findViewById(R.id.app_check_update_fornew).setOnClickListener(this);
		v.findViewById(R.id.userfeedback).setOnClickListener(this);
		titleView.setOnClickListener(this);

		cacheSizeText = (TextView) v.findViewById(R.id.app_tv_cache_size);
		// Must follow the assignment above, since updateCacheSize writes into cacheSizeText.
		updateCacheSize();

		clockExitSpinner = (Spinner) v.findViewById(R.id.spinner_clock_exit);
		clockExitNames = getResources().getStringArray(R.array.clock_exit);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.getInstance(), android.R.layout.simple_spinner_item, clockExitNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		clockExitSpinner.setAdapter(adapter);
		clockExitSpinner.setOnItemSelectedListener(this);
		// Restores the saved position; the selection event this produces is the one ignored
		// through isFirstInit.
		clockExitSpinner.setSelection(AppConfig.CLOCK_EXIT_VALUE);
	}

	/***
	 * 刷新缓存大小
	 */
	private void updateCacheSize() {
		String sizeTxt="清除缓存(";
		// The play-cache directory size is divided by 1024 twice before the M suffix is added.
		sizeTxt+= FileUtils.getDirSize(StorageDirs.getDirectory(StorageDirs.DIR_PLAYCACHE))/1024/1024;
		sizeTxt+="M)";
		cacheSizeText.setText(sizeTxt);
	}

	@Override
	protected void onLeftButtonSetup() {
		leftButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onLeftButtonClick() {
		Navigator.popBackStack();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_settings;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.app_check_update_fornew:
				checkForUpdate();
				break;
			case R.id.app_rate:
				openAppMarket();
				break;
			case R.id.iv_left_btn:
				Navigator.popBackStack();
				break;
			case R.id.tv_fragment_title:
				ToastUtil.showToast("^_^" + BuildInfo.UMENG_CHANNEL);
				break;
			case R.id.userfeedback:
				AnalyticsHelper.syncFeedback();
				break;
			case R.id.app_about_us:
				Navigator.showAboutUs();
				break;
			case R.id.app_clear_cache:
				MediaActions.clearCache();
				// Refreshes the label right after clearing so it reflects the emptied directory.
				updateCacheSize();
				AnalyticsHelper.logEventWithLabel("UserAction", "清除缓存");
				break;
		}
	}

	private void checkForUpdate() {
		// Without a LatestVersionCode in the online config, the default "0" offers no update.
		String versionCode = AnalyticsHelper.getConfigValueOrDefault("LatestVersionCode", "0");
		int serverCode = Integer.valueOf(versionCode);
		// Example: a config value of 120 with a VERSION_CODE of 118 opens the market and toasts;
		// with the default 0 no positive version code is lower, so the else branch runs.
		if (BuildInfo.VERSION_CODE < serverCode) {
			openAppMarket();
			ToastUtil.showToast("新版本发布啦，请选择应用市场更新下载");
		} else {
			ToastUtil.showToast("当前已经是最新版本啦");
		}
	}

	/**
	 * 打开应用市场
	 */
	private void openAppMarket() {
		try {
			// If no installed app handles the market URI, startActivity throws and the catch below
			// shows a toast instead.
			Uri uri = Uri.parse("market://details?id=com.shoujiduoduo.dj");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast("未在您的手机上发现可用的应用商店");
		}
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			case R.id.spinner_clock_exit:
				applyClockExit(position);
				break;
		}
	}

	private void applyClockExit(int position) {
		// The spinner fires once for its initial selection; ignore that event.
		if (isFirstInit) {
			isFirstInit = false;
			return;
		}
		// Must be stored before reset below, which reads CLOCK_EXIT_VALUE to pick its target from
		// exitDelays.
		AppConfig.CLOCK_EXIT_VALUE = position;
		// Position 0 turns the timer off: mode 0, and the timer task returns early while
		// CLOCK_EXIT_VALUE is 0.
		if (position == 0) {
			AppConfig.CLOCK_EXIT_MODE = 0;
			ToastUtil.showToast(AppConstants.TIP_CANCEL_CLOCK_EXIT);
		} else {
			AppConfig.CLOCK_EXIT_MODE = 1;
			ToastUtil.showToast(AppConstants.TIP_CANCEL_SLEEP_BEFORE + clockExitNames[position]);
			// Zeroes the elapsed minute ticks and sets the target; for example, position 3 gives
			// 30 in exitDelays. The first call also creates the manager and starts its timer.
			ClockExitManager.getInstance().reset();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}

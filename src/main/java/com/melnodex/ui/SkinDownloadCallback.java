/*
 * Handles a skin file download. On failure it shows a toast and reports the failure for this skin
 * id. On success it copies the downloaded file to the target path, saves the skin id as the
 * current-skin preference, and reports the change.
 */
package com.melnodex.ui;

import android.content.Context;

import com.melnodex.util.AnalyticsHelper;
import com.melnodex.util.FileUtils;
import com.melnodex.util.PrefsHelper;
import com.melnodex.util.ToastUtil;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

class SkinDownloadCallback extends FileAsyncHttpResponseHandler {
	final SkinPopupWindow owner;
	private final int skinId;
	private final String targetPath;

	SkinDownloadCallback(SkinPopupWindow owner, Context context, int skinId,
			String path) {
		super(context);
		this.owner = owner;
		this.skinId = skinId;
		this.targetPath = path;
	}

	@Override
	public final void onFailure(int code, Header[] headers, Throwable err, File file) {
		ToastUtil.showToast("皮肤下载失败");
		AnalyticsHelper.reportSkinChange(skinId + "", "下载失败");
	}

	@Override
	public final void onSuccess(int code, Header[] headers, File src) {
		String srcPath = src.getAbsolutePath();
		// The file is copied before the preference is written, so the saved skin id points to a
		// file that is already in place.
		FileUtils.copyFile(srcPath, targetPath);
		PrefsHelper.putInt("sp_cur_skin", skinId);
		AnalyticsHelper.reportSkinChange(skinId + "", "换肤成功");
	}
}

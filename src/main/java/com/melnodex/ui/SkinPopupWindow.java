/*
 * Shows a popup grid of skins and applies the tapped one. getInstance keeps one lazily created
 * popup; showAt displays it and rebuilds the list from a config JSON array, with a default entry
 * of id 0 always first. Each row marks the skin whose id matches the saved "sp_cur_skin"
 * preference. Tapping a skin saves its id at once when it is the default or its image file already
 * exists; otherwise it starts a download through the shared HTTP client.
 */
package com.melnodex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnodex.dj.App;
import com.melnodex.dj.MainActivity;
import com.melnodex.ui.fragment.BaseListAdapter;
import com.melnodex.ui.fragment.DensityUtil;
import com.melnodex.util.AnalyticsHelper;
import com.melnodex.util.FileUtils;
import com.melnodex.util.NetworkStateUtil;
import com.melnodex.util.PrefsHelper;
import com.melnodex.util.StorageDirs;
import com.melnodex.util.ToastUtil;
import com.shoujiduoduo.djhihi.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class SkinPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private static SkinPopupWindow instance = null;
	/**
	 * Thumbnails load from th_<id>.jpg and full images from <id>.jpg under this base.
	 */
	public static final String SKIN_BASE_URL = "http://ringcdn.shoujiduoduo.com/dj/skins/";
	private SkinAdapter skinAdapter;
	private GridView skinGrid;
	/**
	 * Static, so every download shares one client.
	 */
	private static com.loopj.android.http.AsyncHttpClient downloader = new com.loopj.android.http.AsyncHttpClient();
	private View contentView;
	private View.OnClickListener contentClickListener = new NoopClickListener();

	public SkinPopupWindow() {
		// Full width and 400dp tall, converted to pixels.
		super(LayoutInflater.from(App.getApp()).inflate(R.layout.popwindow_skin_mgr, null), ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(400.0F));
		skinAdapter = new SkinAdapter(MainActivity.getInstance());
		setFocusable(true);
		setOutsideTouchable(true);// 设置允许在外点击消失
		// 设置弹出窗体的背景
		setBackgroundDrawable(new BitmapDrawable());
		// 弹出窗体消失事件
		setOnDismissListener(new PopupDismissListener(this));
		setTouchInterceptor(new TouchListener(this));
		// Runs after skinAdapter is created because bindViews sets it on the grid.
		bindViews(getContentView());

	}

	public void showAt(View parent) {
		showAtLocation(parent, Gravity.CENTER, 0, 0);
		onPrepare();
		// The list is reloaded on every show rather than once at construction.
		refreshSkinList();
	}

	private void refreshSkinList() {
		List<SkinItem> skinList = loadSkinList();
		if (skinList != null) {
			skinAdapter.setItems(skinList);
		}
	}

	private class SkinItem {
		public int id;
		public String name;
	}

	private List<SkinItem> loadSkinList() {
		List<SkinItem> skinItems = new ArrayList<>();
		// Fallback passed as the default when reading SkinListJson from the config.
		String skinListJson = "[{\"Id\":1,\"Name\":\"简约格子\"},{\"Id\":2,\"Name\":\"璀璨星空\"},{\"Id\":3,\"Name\":\"灯光\"},{\"Id\":4,\"Name\":\"夜空\"}]";
		skinListJson = AnalyticsHelper.getConfigValueOrDefault("SkinListJson", skinListJson);
		try {
			// The default entry is added before parsing, so it survives bad JSON. The catch ends
			// the loop, so entries before a malformed one stay; for example, a bad third object
			// leaves the default plus the first two.
			SkinItem defSkinItem = new SkinItem();
			defSkinItem.id = 0;
			defSkinItem.name ="默认皮肤";
			skinItems.add(defSkinItem);
			JSONArray skinArray = new JSONArray(skinListJson);
			for (int i = 0, len = skinArray.length(); i < len; i++) {
				JSONObject skinJO = skinArray.getJSONObject(i);
				SkinItem skinItem = new SkinItem();
				skinItem.id = skinJO.getInt("Id");
				skinItem.name = skinJO.getString("Name");
				skinItems.add(skinItem);
			}
		} catch (JSONException e) {
		}
		return skinItems;
	}

	final void reset() {
	}

	private void bindViews(View parent) {
		contentView = parent.findViewById(R.id.pop_content_layout);
		contentView.setOnClickListener(contentClickListener);
		skinGrid = (GridView) parent.findViewById(R.id.lv_skinlist);
		skinGrid.setAdapter(skinAdapter);
		skinGrid.setOnItemClickListener(this);
	}

	protected final void onPrepare() {

	}

	/**
	 * Creates the popup on the first call; later calls return the same one, keeping its adapter
	 * and listeners.
	 */
	public static SkinPopupWindow getInstance() {
		if (instance == null) {
			instance = new SkinPopupWindow();
		}
		return instance;
	}

	private class NoopClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			}
		}
	}

	public static String buildSkinFileName(int id) {
		// The id is appended directly to the skin directory path; for example, id 3 gives that
		// path followed by 3.jpg.
		return StorageDirs.getDirectory(StorageDirs.DIR_SKIN) + id + ".jpg";
	}

	private class SkinAdapter extends BaseListAdapter<SkinItem> {


		public SkinAdapter(Activity activity) {
			super(activity);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SkinItem skin = getItem(position);
			View itemView;
			SkinViewHolder holder;
			// Rows are inflated once and then reused through the tag that holds their views.
			if (convertView == null) {
				itemView = activity.getLayoutInflater().inflate(R.layout.list_item_skin, null);
				holder = new SkinViewHolder();
				holder.thumbnailView = (ImageView) itemView.findViewById(R.id.skin_subnail);
				holder.skinNameView = (TextView) itemView.findViewById(R.id.skin_name);
				holder.currentSkinMark = itemView.findViewById(R.id.is_cur_skin);
				itemView.setTag(holder);
			} else {
				itemView = convertView;
				holder = (SkinViewHolder) convertView.getTag();
			}
			holder.skinNameView.setText(skin.name);
			// Id 0 uses a bundled drawable. Other ids load "th_<id>.jpg" under SKIN_BASE_URL.
			if (skin.id != 0) {
				String thumbUrl = SKIN_BASE_URL + "th_" + skin.id + ".jpg";
				ImageLoader.getInstance().displayImage(thumbUrl, holder.thumbnailView, App.getDisplayOptions());
			} else {
				holder.thumbnailView.setImageResource(R.drawable.bg_subnail);
			}
			// Read per row. Setting GONE on a mismatch matters because a reused row may still show
			// the mark from an earlier skin.
			int curSkinId = PrefsHelper.getInt("sp_cur_skin", 0);
			if (curSkinId == skin.id) {
				holder.currentSkinMark.setVisibility(View.VISIBLE);
			} else {
				holder.currentSkinMark.setVisibility(View.GONE);
			}
			return itemView;
		}


		private class SkinViewHolder {
			ImageView thumbnailView;
			TextView skinNameView;
			View currentSkinMark;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SkinItem skin = skinAdapter.getItem(position);
		if (skin != null) {
			int skinId = skin.id;
			// The default skin has no file to fetch, so it is saved and applied immediately.
			if (skinId == 0) {
				PrefsHelper.putInt("sp_cur_skin", skinId);
				dismiss();
				AnalyticsHelper.reportSkinChange(skinId + "", "默认皮肤");
				return;
			}


			String fileName = buildSkinFileName(skinId);
			// A skin downloaded earlier is reused without a request.
			if (FileUtils.fileExists(fileName)) {
				PrefsHelper.putInt("sp_cur_skin", skinId);
				dismiss();
				AnalyticsHelper.reportSkinChange(skinId + "", "已下载");
			} else {
				if (NetworkStateUtil.isNetworkAvailable()) {
					String url = SKIN_BASE_URL + skinId + ".jpg";
					ToastUtil.showToast("正在下载皮肤");
					// The popup closes as soon as the request starts; the callback gets the id and
					// the target file name.
					downloader.get(url, new SkinDownloadCallback(this, App.getApp(), skinId, fileName));
					dismiss();
				} else {
					// Without a network the popup stays open and nothing is saved.
					ToastUtil.showToast("无可用网络，皮肤下载失败");
					AnalyticsHelper.reportSkinChange(skinId + "", "无网络");
				}

			}

		}
	}


}

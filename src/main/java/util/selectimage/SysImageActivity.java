/*
 * Shows one album's images in a grid and lets the user select up to a limit passed in the intent.
 * Selection state lives on the album's SysImageEntity objects, shared with SysImageAdapter.
 * chooseCount counts them so refreshButtons can enable the finish button and show the preview
 * button. Finishing returns extra_action 2 with the selected paths and cancelling returns
 * extra_action 1. Preview opens ViewImageActivity on the selection, and its result either replaces
 * the selection or is passed straight back as the final choice.
 */
package util.selectimage;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.util.entity.sysimage.AlbumEntity;
import com.renrarix.scjy.util.entity.sysimage.SysImageEntity;

import java.util.ArrayList;

import util.base.StringUtil;
import util.baseui.BaseActivity;
import util.widget.ToastUtil;

public class SysImageActivity extends BaseActivity {
	public static final String EXTRA_COUNT = "extra_count";

	public static final String EXTRA_ALBUM = "extra_album";

	private AlbumEntity album;

	/**
	 * photoCount is the selection limit from the intent; chooseCount mirrors how many album
	 * entities are selected and drives refreshButtons.
	 */
	private int photoCount, chooseCount;

	private SysImageAdapter sysImageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.selectimage_activity_sysimage);
		// initData must run before initViews, which reads album; refreshButtons then sets the
		// initial state with nothing chosen.
		initData();
		initViews();
		refreshButtons();
	}

	private void initData() {
		// The limit defaults to 1, single-choice mode; getExtras must be non-null because the
		// album extra is required.
		photoCount = getIntent().getIntExtra(EXTRA_COUNT, 1);
		album = (AlbumEntity) getIntent().getExtras().get(EXTRA_ALBUM);
	}

	private void initViews() {
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(onClickListener);
		v = findViewById(R.id.btn_cancel);
		v.setOnClickListener(onClickListener);
		v = findViewById(R.id.btn_preview);
		v.setOnClickListener(onClickListener);
		v = findViewById(R.id.btn_finish);
		v.setOnClickListener(onClickListener);
		GridView gv = (GridView) findViewById(R.id.gv);
		gv.setSelector(new ColorDrawable(0));
		sysImageAdapter = new SysImageAdapter(this);
		sysImageAdapter.setImages(album.getImages());
		gv.setAdapter(sysImageAdapter);
		gv.setOnItemClickListener(onItemClickListener);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SysImageEntity sysImage = (SysImageEntity) parent.getItemAtPosition(position);
			// Single-choice mode acts like a radio group: picking a new image clears every other
			// one, and tapping the selected one clears it.
			if (photoCount == 1) {
				if (sysImage.isSelect()) {
					sysImage.setSelect(false);
					chooseCount = 0;
				} else {
					for (SysImageEntity entity : album.getImages()) {
						entity.setSelect(false);
					}
					sysImage.setSelect(true);
					chooseCount = 1;
				}
			} else {
				// At the limit only deselection is allowed; e.g. with photoCount 3 and three
				// chosen, tapping a fourth shows a toast and changes nothing.
				if (chooseCount >= photoCount && !sysImage.isSelect()) {
					String message = getString(R.string.selectimage_mun_error, photoCount + "");
					ToastUtil.showToast(SysImageActivity.this, message);
					return;
				}
				sysImage.setSelect(!sysImage.isSelect());
				chooseCount += sysImage.isSelect() ? 1 : -1;
			}
			sysImageAdapter.notifyDataSetChanged();
			refreshButtons();
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Back finishes without setting a result, unlike cancel, which returns extra_action 1.
			if (id == R.id.btn_back) {
				SysImageActivity.this.finish();
			} else if (id == R.id.btn_cancel) {
				Intent intent = new Intent();
				intent.putExtra("extra_action", 1);
				setResult(RESULT_OK, intent);
				SysImageActivity.this.finish();
			} else if (id == R.id.btn_preview) {
				Intent intent = new Intent(SysImageActivity.this, ViewImageActivity.class);
				intent.putStringArrayListExtra("extra_urls", album.getSelectPaths());
				intent.putExtra("extra_type", 2);
				// Request code 1 is the one onActivityResult handles.
				startActivityForResult(intent, 1);
			} else if (id == R.id.btn_finish) {
				Intent intent = new Intent();
				intent.putExtra("extra_action", 2);
				intent.putStringArrayListExtra("extra_urls", album.getSelectPaths());
				setResult(RESULT_OK, intent);
				SysImageActivity.this.finish();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// Action 1 means the preview handed back an edited selection: it is rebuilt from
				// the returned paths, skipping empty ones, and chooseCount is recounted. Any other
				// action forwards the returned paths as the final result. The result must carry
				// extra_urls, since the loop cannot iterate a null list.
				int action = data.getIntExtra("extra_action", 1);
				ArrayList<String> pathsResult = data.getStringArrayListExtra("extra_urls");
				if (action == 1) {
					chooseCount = 0;
					album.clearSelected();
					for (String path : pathsResult) {
						if (!StringUtil.isEmpty(path)) {
							chooseCount++;
							album.setSelected(path);
						}
					}
					refreshButtons();
					sysImageAdapter.notifyDataSetChanged();
				} else {
					Intent intent = new Intent();
					intent.putExtra("extra_action", 2);
					intent.putStringArrayListExtra("extra_urls", pathsResult);
					setResult(RESULT_OK, intent);
					SysImageActivity.this.finish();
				}
			}
		}
	}

	private void refreshButtons() {
		AppCompatButton btn = (AppCompatButton) findViewById(R.id.btn_finish);
		btn.setEnabled(chooseCount > 0);
		btn.setTextColor(chooseCount > 0 ? getResources().getColor(R.color.selectimage_blue) : getResources().getColor(
				R.color.selectimage_gray));
		String message = getString(R.string.selectimage_selected, chooseCount + "");
		btn.setText(message);
		View v = findViewById(R.id.btn_preview);
		// INVISIBLE rather than GONE keeps the preview button's space in the layout.
		v.setVisibility(chooseCount > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected String getHttpCallbackTag() {
		return null;
	}
}

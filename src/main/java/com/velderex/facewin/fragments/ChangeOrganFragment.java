/*
 * Lets the user pick a facial part (face, eye, eyebrow or nose), choose a template for it from a
 * horizontal list, and see the photo redrawn by a background FeatureThread. A separate save flow
 * writes the current bitmap and opens a result page. The per-part template indexes, the two
 * bitmaps, canInteract and the main-looper handler are shared between the click handlers and the
 * worker callbacks. Worker threads never touch views; they post runnables to the handler.
 * onDestroyView removes those runnables and nulls the handler, so later callbacks drop their UI
 * work. onDestroy cancels downloads and recycles the bitmaps.
 */
package com.velderex.facewin.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.internal.DebouncingOnClickListener;

import com.velderex.facechange.FaceChangeInterface;
import com.velderex.facewin.R;
import com.velderex.facewin.adapters.FacePartTemplateManager;
import com.velderex.facewin.adapters.SelectPartTemplateListAdapter;
import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.datas.TemplateItem;
import com.velderex.facewin.datas.responses.CommonTemplatePageResponse;
import com.velderex.facewin.repository.Analytics;
import com.velderex.facewin.repository.NoticeManager;
import com.velderex.facewin.repository.ResponseCache;
import com.velderex.facewin.tasks.BitmapSaveTask;
import com.velderex.facewin.tasks.FeatureThread;
import com.velderex.facewin.tasks.MaterialDownloader;
import com.velderex.facewin.tasks.ResultCallback;
import com.velderex.facewin.tasks.TimeoutThread;
import com.velderex.facewin.util.ImageUtils;
import com.velderex.facewin.views.CommonDialog;
import com.velderex.facewin.views.FaceWinCycleButtonView;
import com.velderex.facewin.views.FaceWinLoadingView;
import com.velderex.facewin.views.TouchImageViewWithMask;

import java.util.ArrayList;

public class ChangeOrganFragment extends BaseFragment {

	@BindView(R.id.back_btn)
	FaceWinCycleButtonView backView;
	@BindView(R.id.save_btn)
	FaceWinCycleButtonView saveView;

	@BindView(R.id.recyclerview)
	RecyclerView recyclerView;

	@BindView(R.id.image)
	TouchImageViewWithMask image;

	@BindView(R.id.origin_image)
	ImageView originImage;

	@BindView(R.id.progressbar)
	FaceWinLoadingView faceWinProgressView;

	@BindView(R.id.linear_bottom)
	View bottomArea;
	@BindView(R.id.text_mask)
	View tooMuchTimeTip;

	@BindView(R.id.contrast)
	FaceWinCycleButtonView contrast;

	@BindView(R.id.btn_face)
	View btnFace;

	@BindView(R.id.image_dot4)
	View btnFaceDot;

	@BindView(R.id.btn_eye)
	View btnEye;

	@BindView(R.id.image_dot)
	View btnEyeDot;

	@BindView(R.id.btn_eyebrow)
	View btnEyeBrow;

	@BindView(R.id.image_dot2)
	View btnEyeBrowDot;

	@BindView(R.id.btn_nose)
	View btnNose;

	@BindView(R.id.image_dot3)
	View btnNoseDot;

	/**
	 * Built in onViewCreated from the "data" and "path" arguments. It supplies the item list for
	 * each part and the notice flags, and returns the template at a 0-based position.
	 */
	FacePartTemplateManager partDataAdapter;
	/**
	 * Replaced by setupPartList each time the selected part changes, so it only holds the items of
	 * the current part.
	 */
	SelectPartTemplateListAdapter partListAdapter;
	// 0 face, 1 eye, 3 eyebrow, 4 nose
	int selectedPart = -1;

	// chosen template position per part, 0 means no template
	int faceIndex, noseIndex, eyeIndex, browIndex;

	/**
	 * Decoded source image. It is passed to every FeatureThread along with currentBitmap.
	 */
	Bitmap originBitmap;
	/**
	 * Latest result, or the same object as originBitmap until the first successful change.
	 */
	Bitmap currentBitmap;

	/**
	 * False from showProgress() or showLoadingDialog() until hideProgress() or
	 * dismissLoadingDialog(). Part buttons, list clicks, save and the exit dialog check it.
	 */
	boolean canInteract = true;

	/**
	 * Null before onViewCreated and after onDestroyView. Background callbacks test it before
	 * posting.
	 */
	Handler handler;
	/**
	 * Kept so that onDestroyView() can remove it from the handler if it has been posted but has not run yet.
	 */
	ChangeResultTask pendingResult;

	NoticeManager noticeManager;

	/**
	 * Non-null only while a save is running.
	 */
	BitmapSaveTask saveTask;

	/**
	 * Kept so onDestroyView can remove it if it is still queued.
	 */
	SaveResultTask savePicRunnable;

	Runnable onSaveFailed = new Runnable() {
		public void run() {
			dismissLoadingDialog();
			showErrorResource(R.string.save_pic_failed_tip);
		}
	};

	/**
	 * Set when a load error cannot be reported right away. onResume() shows the tip and leaves.
	 */
	boolean pendingBack = false;

	/**
	 * Downloads started from the list of the current part. They are cancelled when the part
	 * changes and in onDestroy.
	 */
	ArrayList<MaterialDownloader> pendingDownloads = new ArrayList<MaterialDownloader>();

	/**
	 * Reports a memory failure of the part change and leaves the page,
	 * deferring that until resume when the page is not resumed
	 */
	Runnable onLoadFailed = new Runnable() {

		public void run() {
			hideProgress();

			if (isAdded()) {
				showErrorResource(R.string.load_image_memory_tip2);
				back();
			} else {
				pendingBack = true;
			}
		}
	};

	Runnable onChangeFailed = new Runnable() {
		public void run() {
			hideProgress();
			showErrorResource(R.string.change_error);
		}
	};

	/**
	 * A new one is started for each change. Every listener callback cancels it.
	 */
	TimeoutThread progressTimer;
	FeatureThread changeTask;
	/**
	 * Fades the "taking too long" tip in and back out 3 seconds later. The null checks cover a
	 * timeout that fires after the views are gone.
	 */
	Runnable timeTipRunnable = new Runnable() {

		public void run() {
			if (tooMuchTimeTip != null) {
				tooMuchTimeTip.animate().alpha(1.0f);
				tooMuchTimeTip.postDelayed(new Runnable() {

					public void run() {
						if (tooMuchTimeTip != null) {
							tooMuchTimeTip.animate().alpha(0.0f);
						}
					}
				}, 3 * 1000);
			}

		}
	};

	/**
	 * Every callback cancels the timer and detaches itself before nulling changeTask. The contrast
	 * touch only works while changeTask is null. UI work is posted to the main-looper handler.
	 * Once onDestroyView() has nulled the handler, late results are dropped.
	 */
	FeatureThread.FeatureListener partChangeListener = new FeatureThread.FeatureListener() {

		public void onFailure() {
			stopTimer();
			if (handler != null) {
				handler.post(onChangeFailed);
			}
			if (changeTask != null) {
				changeTask.setListener(null);
				changeTask = null;
			}
		}

		public void onSuccess(Bitmap result, String text) {
			stopTimer();
			if (handler != null) {
				pendingResult = new ChangeResultTask(result, text);
				handler.post(pendingResult);
			}
			if (changeTask != null) {
				changeTask.setListener(null);
				changeTask = null;
			}
		}

		public void onError() {
			stopTimer();
			if (handler != null) {
				handler.post(onLoadFailed);
			} else {
				// With no handler, the error is recorded instead, and onResume reports it and
				// leaves.
				pendingBack = true;
			}
			if (changeTask != null) {
				changeTask.setListener(null);
				changeTask = null;
			}
		}
	};

	/**
	 * Returns null when the template page is not valid, so callers must check the result. The
	 * "data" and "path" keys are read again in onViewCreated and SaveResultTask.
	 */
	public static ChangeOrganFragment newInstance(
			CommonTemplatePageResponse data, String picPath) {
		ChangeOrganFragment fragment = null;
		if (ResponseCache.isValidTemplatePage(data)) {
			fragment = new ChangeOrganFragment();
			Bundle args = new Bundle();
			args.putParcelable("data", data);
			args.putString("path", picPath);
			fragment.setArguments(args);
		}
		return fragment;
	}

	protected void stopTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
		}
	}

	/**
	 * Cancels every downloader and empties the list so that no stale progress reaches a rebuilt
	 * adapter.
	 */
	protected void clearDownloads() {
		for (MaterialDownloader downloader : pendingDownloads) {
			downloader.cancel();
		}
		pendingDownloads.clear();
	}

	@Override
	protected View createFragmentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_change_organ, container,
				false);
	}

	@Override
	@OnClick(R.id.back_btn)
	public void back() {
		super.back();
	}

	/**
	 * Always returns false. The exit dialog shows only when super.shouldGoBack() returns true and no change
	 * or save is running. Confirming pops the stack down to and including the "Preview" entry.
	 */
	@Override
	public boolean shouldGoBack() {
		boolean backAllowed = super.shouldGoBack();
		if (backAllowed) {
			if (canInteract) {
				CommonDialog dialog = new CommonDialog(getContext());
				dialog.addContent(getString(R.string.change_exit_dialog_title));
				dialog.addButtonPair(getString(R.string.change_exit_dialog_left), null,
						getString(R.string.change_exit_dialog_right),
						new DebouncingOnClickListener() {

							public void doClick(View v) {
								FragmentManager manager = getFragmentManager();
								if (manager != null && isAdded()) {
									manager.popBackStack("Preview", FragmentManager.POP_BACK_STACK_INCLUSIVE);
								}
							}
						});
				dialog.show();
			}
		}
		return false;
	}

	@OnClick(R.id.save_btn)
	void save() {
		// A null saveTask is the guard against a second save while one is running. canInteract
		// stays false from showLoadingDialog() until dismissLoadingDialog() runs in SaveResultTask
		// or onSaveFailed.
		if (canInteract && saveTask == null) {
			// Disables interaction before the task starts, so a second tap on save, a part button
			// or a list cell is ignored.
			showLoadingDialog();
			saveTask = new BitmapSaveTask(getContext(), currentBitmap);
			saveTask.setListener(new ResultCallback() {

				public void onResult(boolean isValid, String filePath) {
					if (isValid) {
						// Collects the ids in the order eyebrow, eye, face, nose. Indexes are
						// 1-based because list position 0 is the no-template entry: eyeIndex 3
						// looks up getEyeTemplate(2).
						ArrayList<Long> featureIds = new ArrayList<Long>();
						// Any failure in the lookups or the tracking is only printed. The save
						// still goes on with the ids gathered so far.
						try {
							if(browIndex > 0){
								featureIds.add(partDataAdapter.getEyebrowTemplate(browIndex-1).getId());
							}
							if(eyeIndex > 0){
								featureIds.add(partDataAdapter.getEyeTemplate(eyeIndex-1).getId());
							}
							if(faceIndex > 0){
								featureIds.add(partDataAdapter.getFaceTemplate(faceIndex-1).getId());
							}
							if(noseIndex > 0){
								featureIds.add(partDataAdapter.getNoseTemplate(noseIndex-1).getId());
							}
							Analytics.trackImageSaveList(getContext(), featureIds);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (handler != null) {
							savePicRunnable = new SaveResultTask(filePath, featureIds);
							handler.post(savePicRunnable);
						}
					} else {
						if (handler != null) {
							handler.post(onSaveFailed);
						}

					}
					// Cleared so that a later save can start. canInteract stays false until the
					// posted runnable dismisses the dialog.
					if (saveTask != null) {
						saveTask.setListener(null);
						saveTask = null;
					}
				}
			});
			saveTask.start();
			Analytics.trackEvent(getContext(), "facial_face_download");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset only when the fragment is created. onViewCreated does not touch these values, so
		// choices survive when the view is recreated.
		selectedPart = -1;
		faceIndex = 0;
		noseIndex = 0;
		browIndex = 0;
		eyeIndex = 0;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Recreated with each view. onDestroyView nulls it.
		handler = new Handler(Looper.getMainLooper());
		canInteract = true;
		CommonTemplatePageResponse parts = getArguments().getParcelable("data");
		String imagePath = getArguments().getString("path");
		noticeManager = new NoticeManager(getContext());
		partDataAdapter = new FacePartTemplateManager(getContext(), parts, imagePath, noticeManager);
		faceWinProgressView.stop();

		contrast.setDrawables(R.mipmap.pic_contrast, R.mipmap.pic_contrast_p);
		backView.setDrawables(R.mipmap.nav_back, R.mipmap.nav_back_p);
		saveView.setDrawables(R.mipmap.nav_save, R.mipmap.nav_save_p);

		faceWinProgressView.setAlpha(0.0f);
		originImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
				LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setItemAnimator(null);
		recyclerView.setLayoutManager(layoutManager);
		// Hidden until a change succeeds. ChangeResultTask then makes it opaque, and the touch
		// listener only works at full alpha.
		contrast.setAlpha(0.0f);
		contrast.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// While no change is running, pressing shows the original image over the result
				// and lifting hides it. Returning true consumes every event.
				if ((contrast == null || !(contrast.getAlpha() < 1.0f)) && changeTask == null && originImage != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						originImage.setAlpha(1.0f);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						originImage.setAlpha(0.0f);
					}
				}
				return true;
			}
		});
		// A recreated view keeps the old selectedPart. It is reset to -1 so that selectPart does
		// not skip rebuilding the list. Example: selectedPart 3 gives partToToggle 3, then
		// selectPart(3) builds the eyebrow list.
		int partToToggle = -1;
		if(selectedPart != -1){
			partToToggle = selectedPart;
			selectedPart = -1;
		}

		// The first view creation decodes the image, sampled against the screen size. If memory
		// runs out, save and the part area are hidden, a tip is shown, and the method returns with
		// no part selected.
		if (originBitmap == null) {
			FaceChangeInterface.ResetBeforeChangePart();
			try {
				originBitmap = ImageUtils.decodeSampled(imagePath, screenSize.x, screenSize.y);
				currentBitmap = originBitmap;
				originImage.setImageBitmap(originBitmap);
				image.setImageBitmap(currentBitmap);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				saveView.setVisibility(View.INVISIBLE);
				showErrorResource(R.string.load_image_memory_tip);
				bottomArea.setVisibility(View.INVISIBLE);
				return;
			}
		}else{
			// currentBitmap is null when originBitmap came from setOriginBitmap, so the result
			// starts from that bitmap.
			if(currentBitmap == null){
				currentBitmap = originBitmap;
				FaceChangeInterface.ResetBeforeChangePart();
			}
			originImage.setImageBitmap(originBitmap);
			image.setImageBitmap(currentBitmap);
		}

		btnEyeBrowDot.setVisibility(partDataAdapter.shouldShowEyebrowNotice() ? View.VISIBLE: View.INVISIBLE);
		btnNoseDot.setVisibility(partDataAdapter.shouldShowNoseNotice() ? View.VISIBLE: View.INVISIBLE);
		btnEyeDot.setVisibility(partDataAdapter.shouldShowEyeNotice() ? View.VISIBLE: View.INVISIBLE);
		btnFaceDot.setVisibility(partDataAdapter.shouldShowFaceNotice() ? View.VISIBLE: View.INVISIBLE);

		// With no earlier part, the eye list is shown first.
		if (partToToggle == -1) {
			selectPart(1);
		}else {
			selectPart(partToToggle);
		}
	}

	/**
	 * Creates a fresh adapter for the given items. Each cell's tag is an IndexSet read by the
	 * click listener.
	 */
	protected void setupPartList(ArrayList<TemplateItem> parts) {
		partListAdapter = new SelectPartTemplateListAdapter(getContext(), parts);
		partListAdapter.setClickListener(new DebouncingOnClickListener() {

			public void doClick(View v) {
				if (canInteract) {
					IndexSet target = (IndexSet) v.getTag();
					if (target != null) {
						// first == 0 is a template cell and first == 1 selects the no-template
						// entry. A cell that needs download with progress -1 starts a download.
						// Setting progress to 0 stops a second click from starting another
						// download.
						if(target.first == 0){
							TemplateItem item = partListAdapter.getItems().get(target.second);
							if(item.needsDownload){
								if(item.progress==-1){
									item.progress = 0;
									partListAdapter.notifyItemChanged(target.second);
									MaterialDownloader downloader = new MaterialDownloader(getContext(), 2, target.second, item);
									pendingDownloads.add(downloader);
									downloader.setListener(new MaterialDownloader.MaterialDownloadListener() {

										@Override
										public void onProgress(int itemIndex) {
											// The position is checked against the current adapter
											// size before notifying.
											if(itemIndex >= 0 && itemIndex < partListAdapter.getItemCount()){
												partListAdapter.notifyItemChanged(itemIndex);
											}
										}

										@Override
										public void onError(int itemIndex) {
											if(itemIndex >= 0 && itemIndex < partListAdapter.getItemCount()){
												partListAdapter.notifyItemChanged(itemIndex);
											}
											// After a failure the list only redraws the cell and
											// shows a tip. What the item shows comes from state
											// the downloader keeps.
											showErrorResource(R.string.download_template_error);
										}

										@Override
										public void onComplete() {
										}
									});
									Analytics.trackEvent(getContext(), "facial_download_templet");
								}
							}else{
								// A showNotice cell is marked read in the notice store once, and
								// then its flag is cleared.
								if(item.showNotice){
									long noticeId = item.template.getId();
									if(noticeManager!=null)noticeManager.markNoticeRead(noticeId);
									item.showNotice = false;
								}
								partListAdapter.selectItem(target.second);
								changePart(target.second);
							}
						}else if(target.first==1){
							partListAdapter.selectItem(0);
							changePart(0);
						}
					}
				}
			}
		});
		recyclerView.setAdapter(partListAdapter);
	}

	/**
	 * Every part except face needs FaceChangeInterface.CanChangePart(). For the selected part, the
	 * new position is stored and the step is skipped when it equals the stored one, so tapping the
	 * current template does nothing. Position 0 runs the thread without a template, any other
	 * position runs it with that item's template. A timer then starts the slow-progress tip.
	 */
	protected void changePart(int partIndex) {
		if(selectedPart != 0 && !FaceChangeInterface.CanChangePart()){
			showErrorResource(R.string.change_part_disable);
		}else{
			switch (selectedPart) {
			case 0:
				if (partIndex != faceIndex) {
					faceIndex = partIndex;
					Analytics.trackEvent(getContext(), "facial_face_change");
				} else {
					return;
				}
				break;
			case 1:
				if (partIndex != eyeIndex) {
					eyeIndex = partIndex;
					Analytics.trackEvent(getContext(), "facial_eye_change");
				} else {
					return;
				}
				break;
			case 3:
				if (partIndex != browIndex) {
					browIndex = partIndex;
					Analytics.trackEvent(getContext(), "facial_brow_change");
				} else {
					return;
				}
				break;
			case 4:
				if (partIndex != noseIndex) {
					noseIndex = partIndex;
					Analytics.trackEvent(getContext(), "facial_nose_change");
				} else {
					return;
				}
				break;
			// With no part selected (-1), no index is stored, but the change still runs.
			default:
				break;
			}
			showProgress();
			if(partIndex == 0){
				changeTask = new FeatureThread(getContext(), currentBitmap, originBitmap, selectedPart);
				changeTask.setListener(partChangeListener);
				changeTask.start();

			}else{
				TemplateItem selectedItem = partListAdapter.getItems().get(partIndex);
				// Both the current result and the original go to the worker, so a change builds on
				// earlier ones.
				changeTask = new FeatureThread(getContext(), currentBitmap, originBitmap, selectedPart, selectedItem.template);
				changeTask.setListener(partChangeListener);
				changeTask.start();

			}
			progressTimer = new TimeoutThread();
			progressTimer.setListener(new TimeoutThread.TimeoutListener() {

				public void onTimeout() {
					if (handler != null)
						handler.post(timeTipRunnable);
				}
			});
			progressTimer.start();
		}
	}

	/**
	 * Drops queued UI runnables and nulls the handler before the view goes away. changeTask is
	 * detached so that its result is not delivered.
	 */
	@Override
	public void onDestroyView() {
		if (handler != null) {
			if(pendingResult != null){
				handler.removeCallbacks(pendingResult);
			}
			handler.removeCallbacks(onLoadFailed);
			handler.removeCallbacks(onChangeFailed);
			handler.removeCallbacks(timeTipRunnable);
			handler.removeCallbacks(onSaveFailed);
			if(savePicRunnable!=null) handler.removeCallbacks(savePicRunnable);
			handler = null;
		}
		if (changeTask != null) {
			changeTask.setListener(null);
			changeTask = null;
		}

		super.onDestroyView();
	}

	/**
	 * Recycles the bitmaps after cancelling downloads. When currentBitmap is the same object as
	 * originBitmap, the second isRecycled() check is true and it is skipped.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		clearDownloads();
		if (originBitmap != null && !originBitmap.isRecycled()) {
			try {
				originBitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (currentBitmap != null && !currentBitmap.isRecycled()) {
			try {
				currentBitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps the four touch areas to part codes 1, 3, 4 and 0, matching selectPart and changePart.
	 */
	@OnClick({ R.id.btn_eyebrow_area, R.id.btn_eye_area, R.id.btn_nose_area,
			R.id.btn_face_area })
	void clickBtns(View v) {
		if (canInteract) {
			switch (v.getId()) {
			case R.id.btn_eye_area:
				selectPart(1);
				break;

			case R.id.btn_eyebrow_area:
				selectPart(3);
				break;

			case R.id.btn_nose_area:
				selectPart(4);
				break;

			case R.id.btn_face_area:
				selectPart(0);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Does nothing when the part is already selected. Otherwise it clears the button states,
	 * cancels pending downloads, builds that part's list, selects its stored index, hides its
	 * notice dot and marks the notice read.
	 */
	protected void selectPart(int target) {
		if (selectedPart != target) {
			selectedPart = target;
			btnFace.setSelected(false);
			btnEye.setSelected(false);
			btnEyeBrow.setSelected(false);
			btnNose.setSelected(false);
			clearDownloads();
			switch (target) {
			case 0:
				ArrayList<TemplateItem> faceData = partDataAdapter.buildFaceItems();
				setupPartList(faceData);
				partListAdapter.selectItem(faceIndex);
				btnFace.setSelected(true);
				btnFaceDot.setVisibility(View.INVISIBLE);
				partDataAdapter.markFaceNoticeRead();
				Analytics.trackEvent(getContext(), "facial_face");
				break;
			case 1:
				ArrayList<TemplateItem> eyeData = partDataAdapter.buildEyeItems();
				setupPartList(eyeData);
				partListAdapter.selectItem(eyeIndex);
				btnEye.setSelected(true);
				btnEyeDot.setVisibility(View.INVISIBLE);
				partDataAdapter.markEyeNoticeRead();
				Analytics.trackEvent(getContext(), "facial_eye");
				break;
			case 3:
				ArrayList<TemplateItem> browData = partDataAdapter.buildEyebrowItems();
				setupPartList(browData);
				partListAdapter.selectItem(browIndex);
				btnEyeBrow.setSelected(true);
				btnEyeBrowDot.setVisibility(View.INVISIBLE);
				partDataAdapter.markEyebrowNoticeRead();
				Analytics.trackEvent(getContext(), "facial_brow");
				break;
			case 4:
				ArrayList<TemplateItem> noseData = partDataAdapter.buildNoseItems();
				setupPartList(noseData);
				partListAdapter.selectItem(noseIndex);
				btnNose.setSelected(true);
				btnNoseDot.setVisibility(View.INVISIBLE);
				partDataAdapter.markNoseNoticeRead();
				Analytics.trackEvent(getContext(), "facial_nose");
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the face function is no longer valid, the stack is popped to and including
		// "Preview". Otherwise a deferred load error is reported now and the page is left.
		if (!FaceChangeInterface.IsFunctionValid()) {
			getFragmentManager().popBackStack("Preview", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else if (pendingBack) {
			showErrorResource(R.string.load_image_memory_tip2);
			back();
			pendingBack = false;
		}
	}

	/**
	 * Blocks interaction and masks the image while a change runs. Zoom is reset so that the result
	 * shows at fit scale.
	 */
	protected void showProgress() {
		canInteract = false;
		if (faceWinProgressView != null) {
			faceWinProgressView.animate().alpha(1.0f);
			faceWinProgressView.start();
		}

		if (image != null) {
			image.setEnabled(false);
			image.showMask();
			image.resetZoom();
		}
	}

	/**
	 * The null checks let a late callback run after the views are unbound.
	 */
	protected void hideProgress() {
		canInteract = true;
		if (faceWinProgressView != null) {
			faceWinProgressView.animate().alpha(0.0f);
			faceWinProgressView.stop();
		}

		if (image != null) {
			image.setEnabled(true);
			image.hideMask();
		}
	}

	/**
	 * Only takes effect if called before onViewCreated runs. In that case decoding is skipped and
	 * this bitmap is used as the original.
	 */
	public void setOriginBitmap(Bitmap originBitmap) {
		this.originBitmap = originBitmap;
	}

	/**
	 * Runs on the main thread with a worker result. A null bitmap leaves the image as it was, but
	 * progress is still hidden.
	 */
	class ChangeResultTask implements Runnable {
		Bitmap resultBitmap;
		String textMask;
		public ChangeResultTask(Bitmap result, String textMask) {
			this.resultBitmap = result;
			this.textMask = textMask;
		}

		public void run() {
			if (image != null) {
				if(resultBitmap != null) {
					currentBitmap = resultBitmap;
					contrast.animate().alpha(1.0f);
					image.setImageBitmap(currentBitmap);
					image.setTextMask(textMask);
				}
			}
			hideProgress();
		}
	}

	@Override
	protected String getPageName() {
		return "ChangePart";
	}

	@Override
	public void dismissLoadingDialog() {
		super.dismissLoadingDialog();
		canInteract = true;
	}

	@Override
	public void showLoadingDialog() {
		super.showLoadingDialog();
		canInteract = false;
	}
	
	/**
	 * Copies the collected template ids into a long array. run() dismisses the dialog and, only
	 * while the fragment is attached, adds the result page over R.id.container with a back stack
	 * entry.
	 */
	class SaveResultTask implements Runnable {
		String savedPath;
		long[] templateIds;
		public SaveResultTask(String savedPath, ArrayList<Long> featureIds){
			this.savedPath = savedPath;
			templateIds = new long[featureIds.size()];
			for(int i=0;i<templateIds.length;i++){
				templateIds[i] = featureIds.get(i);
			}
		}

		public void run() {
			dismissLoadingDialog();
			if (isAdded()) {
				SavePicResultFragment savePicFragment = SavePicResultFragment.newOrganInstance(
						getContext(), savedPath, getArguments().getString("path"), templateIds);
				getFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.move_in_right, R.anim.slide_out_left,
								R.anim.slide_in_left, R.anim.move_out_right)
						.add(R.id.container, savePicFragment).addToBackStack(null).commit();
			}
		}
	}

}

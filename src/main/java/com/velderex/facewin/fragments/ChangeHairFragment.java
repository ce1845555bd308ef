/*
 * Shows a photo and lets the user restyle its hair: three buttons pick long, medium or short hair,
 * and each fills a horizontal list with that type's templates from HairTemplateManager. Tapping a
 * template either starts a MaterialDownloader for it or runs HairStyleThread on originalBitmap.
 * Worker callbacks reach the main thread only through uiHandler posts, which swap in the preview
 * or show an error. The interactive flag is the shared lock that loading, saving and the exit
 * dialog check. Saving runs ScaledImageSaveTask on the last styled file, or on the original path,
 * and then opens SavePicResultFragment.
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
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.internal.DebouncingOnClickListener;

import com.velderex.facechange.FaceChangeInterface;
import com.velderex.facewin.R;
import com.velderex.facewin.adapters.HairTemplateManager;
import com.velderex.facewin.adapters.SelectPartTemplateListAdapter;
import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.datas.TemplateItem;
import com.velderex.facewin.datas.responses.CommonTemplatePageResponse;
import com.velderex.facewin.repository.Analytics;
import com.velderex.facewin.repository.NoticeManager;
import com.velderex.facewin.repository.ResponseCache;
import com.velderex.facewin.tasks.HairStyleThread;
import com.velderex.facewin.tasks.MaterialDownloader;
import com.velderex.facewin.tasks.ResultCallback;
import com.velderex.facewin.tasks.ScaledImageSaveTask;
import com.velderex.facewin.tasks.TimeoutThread;
import com.velderex.facewin.util.ImageUtils;
import com.velderex.facewin.views.CommonDialog;
import com.velderex.facewin.views.FaceWinCycleButtonView;
import com.velderex.facewin.views.FaceWinLoadingView;
import com.velderex.facewin.views.TouchImageViewWithMask;

import java.util.ArrayList;

public class ChangeHairFragment extends BaseFragment {

	@BindView(R.id.recyclerview) RecyclerView recyclerView;
	@BindView(R.id.back_btn) FaceWinCycleButtonView backView;
	@BindView(R.id.save_btn) FaceWinCycleButtonView saveView;
	@BindView(R.id.image) TouchImageViewWithMask image;
	@BindView(R.id.image_dot3) View btnLongHairDot;
	@BindView(R.id.image_dot2) View btnMediumHairDot;
	@BindView(R.id.image_dot) View btnShortHairDot;
	
	@BindView(R.id.btn_bob) View btnShortHair;
	@BindView(R.id.btn_bob_area) View btnShortHairArea;
	@BindView(R.id.btn_medium) View btnMediumHair;
	@BindView(R.id.btn_medium_area) View btnMediumHairArea;
	@BindView(R.id.btn_long) View btnLongHair;
	@BindView(R.id.btn_long_area) View btnLongHairArea;

	@BindView(R.id.text_mask) View tooMuchTimeTip;
	
	LinearLayoutManager layoutManager;
	/**
	 * Gate for every user action. startLoading() and showLoadingDialog() clear it, and
	 * stopLoading() and dismissLoadingDialog() set it again. The hair-type buttons, template
	 * clicks, save() and shouldGoBack() check it.
	 */
	boolean interactive = true;
	/**
	 * File path from the last successful styling result. It stays null until a template has been
	 * applied, and save() then falls back to the "path" argument.
	 */
	String savedPath;
	
	/**
	 * Either handed in through setOriginalBitmap() before the view exists, or decoded in
	 * onViewCreated(). Every styling run starts from this bitmap.
	 */
	Bitmap originalBitmap;
	/**
	 * Bitmap on screen. It starts as the same object as originalBitmap and is replaced by each
	 * PreviewRunnable.
	 */
	Bitmap currentBitmap;
	PreviewRunnable previewRunnable;
	SaveResultRunnable resultNavigator;
	SelectPartTemplateListAdapter templateAdapter;
	@BindView(R.id.progressbar) FaceWinLoadingView faceWinProgressView;
	
	NoticeManager hairStore;
	HairTemplateManager hairProvider;
	HairSelection hairSelection;
	
	// set when a memory error arrives while the fragment is not added; handled on resume
	boolean pendingBack = false;
	
	/**
	 * Remembers the last applied template, so setTemplateList() can highlight it again when the
	 * same type is reopened, and save() can report its template id.
	 */
	class HairSelection {
		int hairType; // 0: long; 1: medium; 2: short
		int position;
		long templateId;
	}
	
	// selected hair type: 0 long, 1 medium, 2 short; -1 none
	int hairTypeIndex = -1;
	
	/**
	 * Returns null when ResponseCache rejects the page data, so callers must check the result
	 * before adding the fragment.
	 */
	public static ChangeHairFragment newInstance(String path, CommonTemplatePageResponse response, long hairTypeId, long templateId) {
		ChangeHairFragment fragment = null;
		if (!ResponseCache.isValidTemplatePage(response)) {
			// invalid page data: no fragment
		} else {
			fragment = new ChangeHairFragment();
			Bundle bundle = new Bundle();
			bundle.putString("path", path);
			bundle.putParcelable("data", response);
			bundle.putLong("hair_type_id", hairTypeId);
			bundle.putLong("template_id", templateId);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	/**
	 * Must be called before onViewCreated() for the decode of the "path" argument to be skipped.
	 */
	public void setOriginalBitmap(Bitmap bitmap) {
		originalBitmap = bitmap;
	}

	@Override
	protected String getPageName() {
		return "Hair";
	}

	@Override
	protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_change_hair, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		hairStore = new NoticeManager(getContext());
		
		CommonTemplatePageResponse pageInfo = getArguments().getParcelable("data");
		hairProvider = new HairTemplateManager(getContext(), pageInfo, hairStore);
		interactive = true;
		uiHandler = new Handler(Looper.getMainLooper());
		
		faceWinProgressView.stop();
		faceWinProgressView.setAlpha(0);
		backView.setDrawables(R.mipmap.nav_back, R.mipmap.nav_back_p);
		saveView.setDrawables(R.mipmap.nav_save, R.mipmap.nav_save_p);
		
		// The first branch decodes the image downsampled to the screen size. If that runs out of
		// memory, save is hidden, an error is shown, and the method returns before the list and
		// buttons are set up.
		if (originalBitmap == null) {
			String path = getArguments().getString("path");
			try {
				originalBitmap = ImageUtils.decodeSampled(path, screenSize.x, screenSize.y);
				currentBitmap = originalBitmap;
				image.setImageBitmap(currentBitmap);

				// A missing "template_id" argument reads as -1.
				long templateId = getArguments().getLong("template_id", -1);
				hairProvider.setSelectedId(templateId);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				saveView.setVisibility(View.INVISIBLE);
				showErrorResource(R.string.load_image_memory_tip);
				return;
			}
		} else {
			// The view can be created again on the same instance. A non-null currentBitmap then
			// keeps the last preview, and the template preselection runs only the first time.
			if (currentBitmap == null) {
				currentBitmap = originalBitmap;
				long templateId = getArguments().getLong("template_id", -1);
				hairProvider.setSelectedId(templateId);
			}
			image.setImageBitmap(currentBitmap);
		}
		
		// With no item animator, the repeated notifyItemChanged calls made during download
		// progress redraw rows without the change animation.
		recyclerView.setItemAnimator(null);
		layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(layoutManager);
		
		// A red dot shows on a hair-type button while its notice is unread. A whole button area is
		// hidden when the page has no templates of that type.
		btnLongHairDot.setVisibility(hairProvider.shouldShowLongHairNotice() ? View.VISIBLE : View.INVISIBLE);
		btnMediumHairDot.setVisibility(hairProvider.shouldShowMiddleHairNotice() ? View.VISIBLE : View.INVISIBLE);
		btnShortHairDot.setVisibility(hairProvider.shouldShowShortHairNotice() ? View.VISIBLE : View.INVISIBLE);
		
		btnLongHairArea.setVisibility(hairProvider.hasLongHair() ? View.VISIBLE : View.INVISIBLE);
		btnMediumHairArea.setVisibility(hairProvider.hasMiddleHair() ? View.VISIBLE : View.INVISIBLE);
		btnShortHairArea.setVisibility(hairProvider.hasShortHair() ? View.VISIBLE : View.INVISIBLE);
		
		// On the first view the tab comes from the "hair_type_id" argument. On a later view the
		// previously chosen type is restored.
		if (hairTypeIndex == -1) {
			long hairTypeId = getArguments().getLong("hair_type_id");
			int hairType = hairProvider.getTabIndex(hairTypeId);
			selectHairType(hairType);
		} else {
			int hairType = hairTypeIndex;
			hairTypeIndex = -1;
			selectHairType(hairType);
		}
		Analytics.trackEvent(getContext(), "hair_templet");
	}

	/**
	 * Values outside 0 to 2 match no case, so no list is shown.
	 */
	protected void selectHairType(int hairType) {
		switch (hairType) {
		case 0: longHair(); break;
		case 1: mediumHair(); break;
		case 2: shortHair();break;
		}
	}

	/**
	 * Handles three cases. With nothing applied yet, the provider's preselected template is
	 * scrolled to and applied after 500 ms. If the last applied template belongs to another type,
	 * the list shows with nothing highlighted. If it belongs to this type, its remembered row is
	 * highlighted and scrolled to.
	 */
	protected void setTemplateList(ArrayList<TemplateItem> items) {
		templateAdapter = new SelectPartTemplateListAdapter(getContext(), items);
		templateAdapter.setClickListener(itemClickListener);
		if (hairSelection == null || hairSelection.hairType != hairTypeIndex) {
			if (hairSelection == null) {
				recyclerView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The view may have been unbound during the 500 ms delay.
						if (recyclerView != null) {
							int selectPosition = hairProvider.getSelectedPosition();
							// A negative position means this list has no preselected template.
							if (selectPosition >= 0) {
								recyclerView.scrollToPosition(selectPosition);
								// animating is true here, so a template that still needs download
								// shows the loading overlay and is applied once its download
								// completes.
								selectTemplate(selectPosition, true);								
							}
						}
					}
				}, 500);
			}
		} else {
			templateAdapter.selectItem(hairSelection.position);
			layoutManager.scrollToPosition(hairSelection.position);
		}
		recyclerView.setAdapter(templateAdapter);
	}
	
	/**
	 * Downloads started from the current list. They are cancelled when the hair type changes and
	 * in onDestroy().
	 */
	ArrayList<MaterialDownloader> pendingTasks = new ArrayList<MaterialDownloader>();
	/**
	 * The listeners of older downloads look up rows by position in templateAdapter. That adapter
	 * is about to be replaced, so those downloads are cancelled first.
	 */
	@OnClick(R.id.btn_bob_area) public void shortHair() {
		if (!interactive) {
			return;
		}
		cancelPendingTasks();
		hairTypeIndex = 2;
		btnShortHair.setSelected(true);
		btnLongHair.setSelected(false);
		btnMediumHair.setSelected(false);
		setTemplateList(hairProvider.buildShortItems());
		// Opening a type hides its dot and stores the notice as read.
		btnShortHairDot.setVisibility(View.INVISIBLE);
		hairProvider.markShortHairNoticeRead();
	}
	@OnClick(R.id.btn_medium_area) public void mediumHair() {
		if (!interactive) {
			return;
		}
		cancelPendingTasks();
		hairTypeIndex = 1;
		btnShortHair.setSelected(false);
		btnLongHair.setSelected(false);
		btnMediumHair.setSelected(true);
		setTemplateList(hairProvider.buildMiddleItems());
		btnMediumHairDot.setVisibility(View.INVISIBLE);
		hairProvider.markMiddleHairNoticeRead();
	}
	@OnClick(R.id.btn_long_area) public void longHair() {
		if (!interactive) {
			return;
		}
		cancelPendingTasks();
		hairTypeIndex = 0;
		btnShortHair.setSelected(false);
		btnLongHair.setSelected(true);
		btnMediumHair.setSelected(false);
		setTemplateList(hairProvider.buildLongItems());
		btnLongHairDot.setVisibility(View.INVISIBLE);
		hairProvider.markLongHairNoticeRead();
	}
	
	/**
	 * Removing the queued runnables keeps them from touching unbound views. Setting uiHandler to
	 * null makes later worker callbacks skip their posts, because every post first checks for a
	 * handler.
	 */
	@Override
	public void onDestroyView() {
		if (uiHandler != null) {
			if (previewRunnable != null) {
				uiHandler.removeCallbacks(previewRunnable);
			}
			uiHandler.removeCallbacks(memoryErrorRunnable);
			uiHandler.removeCallbacks(changeErrorRunnable);
			uiHandler.removeCallbacks(tooMuchTimeRunnable);
			uiHandler.removeCallbacks(saveErrorRunnable);
			if (resultNavigator != null) {
				uiHandler.removeCallbacks(resultNavigator);
			}
			uiHandler = null;
		}
		// Detaching the listener stops a running style job from calling back into this fragment.
		if (styleThread != null) {
			styleThread.setListener(null);
			styleThread = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * currentBitmap is often the same object as originalBitmap. After the first recycle, the
	 * isRecycled() check makes the second block skip it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelPendingTasks();
		if (originalBitmap != null && !originalBitmap.isRecycled()) {
			try {
				originalBitmap.recycle();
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
	
	@Override
	public void onResume() {
		super.onResume();
		// When FaceChangeInterface reports the function invalid, everything back to and including
		// the "Preview" entry is popped.
		if (!FaceChangeInterface.IsFunctionValid()) {
			getFragmentManager().popBackStack("Preview", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			return;
		}
		// Completes a memory-error exit that arrived while the fragment could not leave right
		// away.
		if (pendingBack) {
			showErrorResource(R.string.load_image_memory_tip2);
			back();
			pendingBack = false;
		}
	}

	@Override
	@OnClick(R.id.back_btn)
	public void back() {
		super.back();
	}
	
	/**
	 * When the base class allows leaving, this returns false: it refuses while work is running,
	 * and otherwise asks for confirmation. Only the dialog's right button leaves, by popping to
	 * and including the "Preview" entry. The left button has no action.
	 */
	@Override
	public boolean shouldGoBack() {
		boolean result = super.shouldGoBack();
		if (result) {
			if (!interactive) {
				return false;
			}
			CommonDialog dialog = new CommonDialog(getContext());
			dialog.addContent(getString(R.string.change_exit_dialog_title));
			dialog.addButtonPair(getString(R.string.change_exit_dialog_left), null, getString(R.string.change_exit_dialog_right), new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    FragmentManager fm = getFragmentManager();
                    if (fm != null && isAdded()) {
                        fm.popBackStack("Preview", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }
            });
			dialog.show();
			return false;
		}
		return result;
	}
	
	/**
	 * progressTicker is null until a template has been applied once.
	 */
	protected void stopProgressTicker() {
		if (progressTicker != null) {
			progressTicker.cancel();
		}
	}

	/**
	 * Pairs with showLoadingDialog(): save() locks through it, and the save callbacks unlock here.
	 */
	@Override
	public void dismissLoadingDialog() {
		super.dismissLoadingDialog();
		interactive = true;
	}

	@Override
	public void showLoadingDialog() {
		super.showLoadingDialog();
		interactive = false;
	}

	/**
	 * Each task is cancelled before the list is cleared, so no download from an older list
	 * survives.
	 */
	protected void cancelPendingTasks() {
		for (MaterialDownloader task : pendingTasks) {
			task.cancel();
		}
		pendingTasks.clear();
	}
	
	ScaledImageSaveTask picSaver;
	/**
	 * Items that need download must be downloaded first. Other items are styled by HairStyleThread, which
	 * always starts from originalBitmap, so styles never stack on an earlier result.
	 */
	protected void selectTemplate(final int position, boolean animating) {
		// position indexes the current adapter's items, so it must come from the list now shown.
		final TemplateItem item = templateAdapter.getItems().get(position);
		if (item.needsDownload) {
			if (animating) {
				startLoading();
			}
			// Only progress -1 starts a download. Any other value means one is already running,
			// and a second tap only shows the overlay again.
			if (item.progress == -1) {
				item.progress = 0;
				templateAdapter.notifyItemChanged(position);
				MaterialDownloader task = new MaterialDownloader(getContext(), 3, position, item);
				pendingTasks.add(task);
				task.setListener(new MaterialDownloader.MaterialDownloadListener() {
					@Override
					public void onProgress(int position) {
						// The row is checked against the current item count before it is
						// refreshed.
						if (position >= 0 && position < templateAdapter.getItemCount()) {
							templateAdapter.notifyItemChanged(position);
						}
					}
					
					@Override
					public void onError(int position) {
						if (animating) stopLoading();
						if (position >= 0 && position < templateAdapter.getItemCount()) {
							templateAdapter.notifyItemChanged(position);
						}
						showErrorResource(R.string.download_template_error);
					}
					
					// After a download that began with animating true, selectTemplate runs again
					// with animating false so startLoading() is not repeated. A download started
					// by a tap does not apply the template; the user taps again.
					@Override
					public void onComplete() {
						if (animating) {
							selectTemplate(position, false);
						}
					}
				});
				Analytics.trackEvent(getContext(), "hair_download_templet");
			}
		} else {
			// The notice for a template is marked read only on the first apply, because showNotice
			// is then cleared.
			if (item.showNotice) {
				long noticeId = item.template.getId();
				if (hairStore != null) {
					hairStore.markNoticeRead(noticeId);
				}
				item.showNotice = false;
			}
			startLoading();
			templateAdapter.selectItem(position);
			// The selection is recorded before the styling runs, so it is kept even when that run
			// fails.
			hairSelection = new HairSelection();
			hairSelection.hairType = hairTypeIndex;
			hairSelection.position = position;
			hairSelection.templateId = item.template.getId();
			String path = getArguments().getString("path");
			// Styling always starts from originalBitmap, never from currentBitmap.
			styleThread = new HairStyleThread(getContext(), 3, path, originalBitmap, item.template);
			styleThread.setSize(screenSize);
			styleThread.setListener(styleListener);
			styleThread.start();
			
			// The timer only posts the slow-progress tip. Every styleListener callback stops
			// it.
			progressTicker = new TimeoutThread();
			progressTicker.setListener(new TimeoutThread.TimeoutListener() {
				@Override
				public void onTimeout() {
					if (uiHandler != null) {
						uiHandler.post(tooMuchTimeRunnable);
					}
				}
			});
			progressTicker.start();
			Analytics.trackEvent(getContext(), "hair_templetone");
		}
	}

	/**
	 * Clearing interactive blocks template taps, the hair-type buttons, saving and the exit dialog
	 * until stopLoading. Views are null-checked because this can run after they are unbound.
	 */
	protected void startLoading() {
		interactive = false;
		if (faceWinProgressView != null) {
			faceWinProgressView.animate().alpha(1f);
			faceWinProgressView.start();
		}
		if (image != null) {
			image.setEnabled(false);
			image.showMask();
			image.resetZoom();
		}
	}
	
	protected void stopLoading() {
		interactive = true;
		if (faceWinProgressView != null) {
			faceWinProgressView.animate().alpha(0f);
			faceWinProgressView.stop();
		}
		if (image != null) {
			image.setEnabled(true);
			image.hideMask();
		}
	}
	
	@OnClick(R.id.save_btn)
	void save() {
		// A non-null picSaver means a save is still running, so repeated taps are ignored.
		if (!interactive || picSaver != null || getContext() == null) {
			return;
		}
		showLoadingDialog();
		String path = savedPath;
		if (savedPath == null) {
			path = getArguments().getString("path");
		}
		picSaver = new ScaledImageSaveTask(getContext(), path);
		picSaver.setSize(screenSize);
		picSaver.setListener(new ResultCallback() {
			@Override
			public void onResult(boolean success, String path) {
				// The id stays -1 when no template has been applied, and that value is passed to
				// SavePicResultFragment.
				long id = -1;
				if (success) {
					if (hairSelection != null) {
						try {
							id = hairSelection.templateId;
							Analytics.trackImageSave(getContext(), id);
							Analytics.trackHairTemplateSave(getContext(), id);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (uiHandler != null) {
						resultNavigator = new SaveResultRunnable(path, id);
						uiHandler.post(resultNavigator);
					}
				} else if (uiHandler != null) {
					uiHandler.post(saveErrorRunnable);
				}
				// Clearing picSaver lets the next save() go ahead.
				if (picSaver != null) {
					picSaver.setListener(null);
					picSaver = null;
				}
			}
		});
		picSaver.start();
		Analytics.trackEvent(getContext(), "hair_download");
	}

	Runnable saveErrorRunnable = new Runnable() {
		@Override
		public void run() {
			dismissLoadingDialog();
			showErrorResource(R.string.save_pic_failed_tip);
		}
	};
	
	Runnable changeErrorRunnable = new Runnable() {
		@Override
		public void run() {
			stopLoading();
			showErrorResource(R.string.change_error);
		}
	};
	
	/**
	 * Fades the slow-progress tip in, then out again after 3000 ms. The tip is null-checked at
	 * both steps because the view can be unbound in between.
	 */
	Runnable tooMuchTimeRunnable = new Runnable() {
		@Override
		public void run() {
			if (ChangeHairFragment.this.tooMuchTimeTip != null) {
				ChangeHairFragment.this.tooMuchTimeTip.animate().alpha(1f);
				ChangeHairFragment.this.tooMuchTimeTip.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (ChangeHairFragment.this.tooMuchTimeTip != null) {
							ChangeHairFragment.this.tooMuchTimeTip.animate().alpha(0f);
						}
					}
				}, 3000);
			}
		}
	};

	/**
	 * Carries a styling result to the main thread. A null bitmap leaves the current image in
	 * place, but stopLoading() still runs so the screen is unlocked.
	 */
	class PreviewRunnable implements Runnable {
		Bitmap bitmap;
		String textMask;
		public PreviewRunnable(Bitmap b, String text) {
			bitmap = b;
			textMask = text;
		}
		@Override
		public void run() {
			if (image != null && bitmap != null) {
				currentBitmap = bitmap;
				image.setImageBitmap(currentBitmap);
				image.setTextMask(textMask);
			}
			stopLoading();
		}
	}
	
	/**
	 * dismissLoadingDialog() runs before the isAdded() check, so interaction is restored even when
	 * no result screen can be shown.
	 */
	class SaveResultRunnable implements Runnable {
		String path;
		long id;
		public SaveResultRunnable(String path, long id) {
			this.path = path;
			this.id = id;
		}
		@Override
		public void run() {
			dismissLoadingDialog();
			if (!isAdded()) {
				return;
			}
			SavePicResultFragment fragment = SavePicResultFragment.newInstance(getContext(), path, id, null, 3);
			// The result screen is added over this one with a back-stack entry, so pressing back
			// returns here.
			getFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.move_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.move_out_right)
			.add(R.id.container, fragment)
			.addToBackStack(null)
			.commit();
		}
	}
	
	Handler uiHandler;
	TimeoutThread progressTicker;
	HairStyleThread styleThread;
	/**
	 * Leaves now when isAdded() holds; otherwise the exit is deferred to onResume() through pendingBack.
	 */
	Runnable memoryErrorRunnable = new Runnable() {
		@Override
		public void run() {
			stopLoading();
			if (isAdded()) {
                showErrorResource(R.string.load_image_memory_tip2);
                back();
            } else {
                pendingBack = true;
            }
		}
	};

	/**
	 * Each callback stops the timeout and drops styleThread, detaching this listener.
	 */
	HairStyleThread.HairStyleListener styleListener = new HairStyleThread.HairStyleListener() {
		@Override
		public void onFailure() {
			stopProgressTicker();
			if (ChangeHairFragment.this.uiHandler != null) {
				ChangeHairFragment.this.uiHandler.post(changeErrorRunnable);
			}
			if (styleThread != null) {
				styleThread.setListener(null);
				styleThread = null;
			}
		}
		
		@Override
		public void onResult(String path, Bitmap bitmap, String textMask) {
			stopProgressTicker();
			if (ChangeHairFragment.this.uiHandler != null) {
				previewRunnable = new PreviewRunnable(bitmap, textMask);
				ChangeHairFragment.this.uiHandler.post(previewRunnable);
			}
			// savedPath is updated even when no handler is left to show the preview.
			savedPath = path;
			if (styleThread != null) {
				styleThread.setListener(null);
				styleThread = null;
			}
		}
		
		@Override
		public void onOutOfMemory() {
			stopProgressTicker();
			if (ChangeHairFragment.this.uiHandler != null) {
				ChangeHairFragment.this.uiHandler.post(memoryErrorRunnable);
			} else {
				// With no handler, the memory error is deferred through pendingBack to onResume().
				pendingBack = true;
			}
			if (styleThread != null) {
				styleThread.setListener(null);
				styleThread = null;
			}
		}
	};
	
	/**
	 * Rows carry an IndexSet tag. Only tags whose first value is 0 are handled, and their second
	 * value is the row position. Taps are ignored while work is running.
	 */
	View.OnClickListener itemClickListener = new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
            if (isAdded() && interactive) {
                IndexSet set = (IndexSet) v.getTag();
                if (set != null && set.first == 0) {
                    selectTemplate(set.second, false);
                }
            }
        }
    };
}

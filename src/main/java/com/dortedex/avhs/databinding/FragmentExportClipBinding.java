/*
 * Connects the export-clip layout to an ExportClipsViewModel, switching its progress, success and
 * failure panels between visibility states. The constructor maps the layout's views into typed
 * fields and marks everything dirty. setViewModel and the model's property callbacks OR bits into
 * mDirtyFlags and request a rebind. executeBindings later takes and clears those bits, then pushes
 * only the matching visibility values onto the three RelativeLayouts. The static bind methods
 * check the root view's tag before constructing the binding.
 */
package com.dortedex.avhs.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortedex.avhs.R;
import com.dortedex.avhs.video.export.ExportClipsViewModel;

public class FragmentExportClipBinding extends ViewDataBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;

	/**
	 * Maps views that have an id but no binding expression to slots 4 through 14 of the bindings
	 * array; slots 0 to 3 (the root and the three panels) are found by mapBindings through tags on
	 * the views themselves.
	 */
	@Nullable
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
	static {
		sViewsWithIds.put(R.id.export_progress_bar, 4);
		sViewsWithIds.put(R.id.export_title, 5);
		sViewsWithIds.put(R.id.progress_percent, 6);
		sViewsWithIds.put(R.id.export_warning, 7);
		sViewsWithIds.put(R.id.export_cancel_button, 8);
		sViewsWithIds.put(R.id.export_success_message, 9);
		sViewsWithIds.put(R.id.export_result_success_image, 10);
		sViewsWithIds.put(R.id.export_done_ok_button, 11);
		sViewsWithIds.put(R.id.export_fail_message, 12);
		sViewsWithIds.put(R.id.export_result_fail_image, 13);
		sViewsWithIds.put(R.id.export_fail_ok_button, 14);
	}
	// views
	@NonNull
	public final android.widget.Button exportCancelButton;
	@NonNull
	public final android.widget.Button exportDoneOkButton;
	@NonNull
	public final android.widget.TextView exportFailMessage;
	@NonNull
	public final android.widget.Button exportFailOkButton;
	@NonNull
	public final android.widget.RelativeLayout exportFailView;
	@NonNull
	public final android.widget.ProgressBar exportProgressBar;
	@NonNull
	public final android.widget.RelativeLayout exportProgressView;
	@NonNull
	public final android.widget.ImageView exportResultFailImage;
	@NonNull
	public final android.widget.ImageView exportResultSuccessImage;
	@NonNull
	public final android.widget.TextView exportSuccessMessage;
	@NonNull
	public final android.widget.RelativeLayout exportSuccessView;
	@NonNull
	public final android.widget.TextView exportTitle;
	@NonNull
	public final android.widget.TextView exportWarning;
	@NonNull
	public final android.widget.TextView progressPercent;
	@NonNull
	private final android.widget.FrameLayout rootView;
	// variables
	@Nullable
	private ExportClipsViewModel mViewModel;
	/**
	 * Starts with every bit set so nothing counts as clean before the constructor's invalidateAll
	 * narrows it to the 0x10 full-refresh bit; bit meanings are listed in the flag mapping at the
	 * end of the class.
	 */
	private long mDirtyFlags = -1L;

	public FragmentExportClipBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		// The 1 reserves one observed-object slot, slot 0, which setViewModel fills with the view
		// model.
		super(bindingComponent, root, 1);
		// Walks the inflated hierarchy once and returns 15 views indexed by slot; the casts below
		// must match the layout's widget types or construction fails with ClassCastException.
		final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
		this.exportCancelButton = (android.widget.Button) bindings[8];
		this.exportDoneOkButton = (android.widget.Button) bindings[11];
		this.exportFailMessage = (android.widget.TextView) bindings[12];
		this.exportFailOkButton = (android.widget.Button) bindings[14];
		this.exportFailView = (android.widget.RelativeLayout) bindings[3];
		// Clears the tag that marked this panel for binding, now that it has been mapped to its
		// field.
		this.exportFailView.setTag(null);
		this.exportProgressBar = (android.widget.ProgressBar) bindings[4];
		this.exportProgressView = (android.widget.RelativeLayout) bindings[1];
		this.exportProgressView.setTag(null);
		this.exportResultFailImage = (android.widget.ImageView) bindings[13];
		this.exportResultSuccessImage = (android.widget.ImageView) bindings[10];
		this.exportSuccessMessage = (android.widget.TextView) bindings[9];
		this.exportSuccessView = (android.widget.RelativeLayout) bindings[2];
		this.exportSuccessView.setTag(null);
		this.exportTitle = (android.widget.TextView) bindings[5];
		this.exportWarning = (android.widget.TextView) bindings[7];
		this.rootView = (android.widget.FrameLayout) bindings[0];
		this.rootView.setTag(null);
		this.progressPercent = (android.widget.TextView) bindings[6];
		// Stores this binding on the root view so it can later be looked up from that view.
		setRootTag(root);
		// Forces a first full pass so the panels get a visibility even if no view model is ever
		// set; with a null model that pass sets each panel to 0, which is View.VISIBLE.
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
				// Overwrites rather than ORs: 0x10 alone is in every panel mask (0x13, 0x15,
				// 0x19), so all three visibilities are reapplied.
				mDirtyFlags = 0x10L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable)  {
		// Returns false for ids this layout doesn't declare, so a caller setting variables
		// generically can tell which ones took.
		boolean variableSet = true;
		// variable id of viewModel
		if (63 == variableId) {
			setViewModel((ExportClipsViewModel) variable);
		}
		else {
			variableSet = false;
		}
		return variableSet;
	}

	public void setViewModel(@Nullable ExportClipsViewModel viewModel) {
		// Moves the property-change observation in slot 0 to the new model, or clears it for null,
		// before storing the model, so later changes on it arrive in onFieldChange.
		updateRegistration(0, viewModel);
		this.mViewModel = viewModel;
		synchronized(this) {
			// Bit 0x1 is in every panel mask, so replacing the model refreshes all three
			// visibilities.
			mDirtyFlags |= 0x1L;
		}
		// Tells observers of this binding that its viewModel property changed, using the same id
		// 63 that setVariable accepts.
		notifyPropertyChanged(63);
		super.requestRebind();
	}
	@Nullable
	public ExportClipsViewModel getViewModel() {
		return mViewModel;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// Slot 0 is the only observed slot; callbacks for any other slot are ignored.
		switch (localFieldId) {
			case 0 :
				return onChangeViewModel((ExportClipsViewModel) object, fieldId);
		}
		return false;
	}
	/**
	 * Turns a property id from the model into its dirty bit and returns true to ask for a rebind;
	 * unhandled ids return false and leave the flags unchanged.
	 */
	private boolean onChangeViewModel(ExportClipsViewModel object, int fieldId) {
		// whole view model
		if (fieldId == 0) {
			synchronized(this) {
					mDirtyFlags |= 0x1L;
			}
			return true;
		}
		// viewModel.progressViewVisibility
		else if (fieldId == 46) {
			synchronized(this) {
					// Example: a change on id 46 sets only 0x2, so of the three masks only 0x13
					// matches in executeBindings and just the progress panel is updated.
					mDirtyFlags |= 0x2L;
			}
			return true;
		}
		// viewModel.successViewVisibility
		else if (fieldId == 59) {
			synchronized(this) {
					mDirtyFlags |= 0x4L;
			}
			return true;
		}
		// viewModel.failureViewVisibility
		else if (fieldId == 13) {
			synchronized(this) {
					mDirtyFlags |= 0x8L;
			}
			return true;
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		// The visibility locals default to 0 (View.VISIBLE), which is what a panel receives
		// whenever its mask matches but the model is null.
		long dirtyFlags = 0;
		int viewModelSuccessViewVisibility = 0;
		int viewModelFailureViewVisibility = 0;
		int viewModelProgressViewVisibility = 0;
		// The model is read outside the lock; if setViewModel swaps it during this pass, that call
		// sets 0x1 again and queues another pass.
		com.dortedex.avhs.video.export.ExportClipsViewModel viewModel = mViewModel;

		synchronized(this) {
			// Takes and clears the flags together under the lock, so a change arriving during this
			// pass sets fresh bits for the next pass instead of being lost.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		// 0x1f covers all five bits; each inner mask pairs a panel's own bit with 0x1 (new model)
		// and 0x10 (full refresh), e.g. 0x13 = 0x10 | 0x2 | 0x1 for the progress panel.
		if ((dirtyFlags & 0x1fL) != 0) {

				if (((dirtyFlags & 0x13L) != 0)) {
					if (viewModel != null) {
						// read viewModel.progressViewVisibility
						viewModelProgressViewVisibility = viewModel.getProgressViewVisibility();
					}
				}
				if (((dirtyFlags & 0x19L) != 0)) {
					if (viewModel != null) {
						// read viewModel.failureViewVisibility
						viewModelFailureViewVisibility = viewModel.getFailureViewVisibility();
					}
				}
				if (((dirtyFlags & 0x15L) != 0)) {
					if (viewModel != null) {
						// read viewModel.successViewVisibility
						viewModelSuccessViewVisibility = viewModel.getSuccessViewVisibility();
					}
				}
		}
		// Writes use the same masks as the reads, so a panel whose bits stayed clear keeps
		// whatever visibility it already had.
		if ((dirtyFlags & 0x19L) != 0) {

			this.exportFailView.setVisibility(viewModelFailureViewVisibility);
		}
		if ((dirtyFlags & 0x13L) != 0) {

			this.exportProgressView.setVisibility(viewModelProgressViewVisibility);
		}
		if ((dirtyFlags & 0x15L) != 0) {

			this.exportSuccessView.setVisibility(viewModelSuccessViewVisibility);
		}
	}

	public static FragmentExportClipBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
    public static FragmentExportClipBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentExportClipBinding>inflate(inflater, R.layout.fragment_export_clip, root, attachToRoot, bindingComponent);
    }
	@NonNull
	public static FragmentExportClipBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
	public static FragmentExportClipBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
		// Inflates with no parent and without attaching, then binds, so the root element's layout
		// params are not resolved against a parent here.
		return bind(inflater.inflate(R.layout.fragment_export_clip, null, false), bindingComponent);
	}
	@NonNull
	public static FragmentExportClipBinding bind(View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
    public static FragmentExportClipBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only the root of this layout carries this tag; any other view, including one with no
        // tag, is refused before any field is cast from its hierarchy.
        if (!"layout/fragment_export_clip_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentExportClipBinding(bindingComponent, view);
    }
	/* flag mapping
		flag 0 (0x1L): viewModel
		flag 1 (0x2L): viewModel.progressViewVisibility
		flag 2 (0x4L): viewModel.successViewVisibility
		flag 3 (0x8L): viewModel.failureViewVisibility
		flag 4 (0x10L): null
	flag mapping end*/
}

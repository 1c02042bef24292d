package com.dortedex.avhs.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortedex.avhs.InfoViewViewModel;

/**
 * Binding for info_view, included by the screens whose view models implement InfoViewViewModel.
 */
public class InfoViewBinding extends ViewDataBinding {
	@Nullable
	private static final IncludedLayouts sIncludes = null;
	@Nullable
	private static final SparseIntArray sViewsWithIds = null;
	// views
	@NonNull
	public final ImageView infoViewIcon;
	@NonNull
	public final Button infoViewRetryButton;
	@NonNull
	public final TextView infoViewText;
	@NonNull
	private final LinearLayout mboundView0;
	// variables
	@Nullable
	private InfoViewViewModel mViewModel;
	// Control Flags
	private long mDirtyFlags = 0xFFFFFFFFFFFFFFFFL;

	public InfoViewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		// No observed fields: InfoViewViewModel is not Observable, so the including binding hands
		// the model over again whenever the whole model changes.
		super(bindingComponent, root, 0);
		final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
		this.infoViewIcon = (ImageView) bindings[1];
		this.infoViewIcon.setTag(null);
		this.infoViewRetryButton = (Button) bindings[3];
		this.infoViewRetryButton.setTag(null);
		this.infoViewText = (TextView) bindings[2];
		this.infoViewText.setTag(null);
		this.mboundView0 = (LinearLayout) bindings[0];
		this.mboundView0.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
			mDirtyFlags = 0x2L;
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
		boolean variableSet = true;
		// 63: viewModel variable id
		if (63 == variableId) {
			setViewModel((InfoViewViewModel) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	public void setViewModel(@Nullable InfoViewViewModel ViewModel) {
		this.mViewModel = ViewModel;
		synchronized(this) {
			mDirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(63);
		super.requestRebind();
	}
	@Nullable
	public InfoViewViewModel getViewModel() {
		return mViewModel;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized(this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		int viewModelInfoViewVisibility = 0;
		int viewModelInfoViewIconVisibility = 0;
		int viewModelInfoViewTintColor = 0;
		int viewModelInfoViewRetryButtonVisibility = 0;
		java.lang.String viewModelInfoViewText = null;
		InfoViewViewModel viewModel = mViewModel;

		// Every getter depends only on the model, so a new model or invalidateAll (0x3) rereads all
		// of them.
		if ((dirtyFlags & 0x3L) != 0) {

				if (viewModel != null) {
					// read viewModel.infoViewVisibility
					viewModelInfoViewVisibility = viewModel.getInfoViewVisibility();
					// read viewModel.infoViewIconVisibility
					viewModelInfoViewIconVisibility = viewModel.getInfoViewIconVisibility();
					// read viewModel.infoViewTintColor
					viewModelInfoViewTintColor = viewModel.getInfoViewTintColor();
					// read viewModel.infoViewRetryButtonVisibility
					viewModelInfoViewRetryButtonVisibility = viewModel.getInfoViewRetryButtonVisibility();
					// read viewModel.infoViewText
					viewModelInfoViewText = viewModel.getInfoViewText();
				}
		}
		if ((dirtyFlags & 0x3L) != 0) {

			// setImageTintList exists only from API 21, so older devices show the icon untinted.
			if (getBuildSdkInt() >= 21) {
				this.infoViewIcon.setImageTintList(Converters.convertColorToColorStateList(viewModelInfoViewTintColor));
			}
			this.infoViewIcon.setVisibility(viewModelInfoViewIconVisibility);
			this.infoViewRetryButton.setVisibility(viewModelInfoViewRetryButtonVisibility);
			TextViewBindingAdapter.setText(this.infoViewText, viewModelInfoViewText);
			// The text takes the same colour as the icon.
			this.infoViewText.setTextColor(viewModelInfoViewTintColor);
			this.mboundView0.setVisibility(viewModelInfoViewVisibility);
		}
	}
	/* flag mapping
		flag 0 (0x1L): viewModel
		flag 1 (0x2L): null
	flag mapping end*/
}

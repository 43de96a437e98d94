/*
 * DialogFragment that puts any Fragment inside a frame, with an optional title, confirm and cancel
 * buttons, and a close icon. Create it with newInstance, which stores the content fragment and the
 * listener. Call setMessages before the view is first created, because updateViews runs only from
 * onCreateView. In onCreateView the views are inflated once and cached, the click handlers are
 * wired, and the content fragment is added through the child fragment manager. onStart then sizes
 * and centers the dialog window.
 */
package com.dalvonex.appmovil.plataformaServicios.dialogs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvonex.appmovil.R;

import app.ui.dialogs.FragmentDialogDismissClickListener;

public class FragmentDialog extends DialogFragment {
	
	private Listener listener;
	private View view;
	private TextView titleTextView;
	private FrameLayout contentLayout;
	private ImageView closeImageView;
	private Button confirmButton;
	private Button cancelButton;
	
	private String titleMessage;
	private String confirmMessage;
	private String cancelMessage;
	
	private Fragment contentFragment;
	
	/**
	 * Both values are kept in fields rather than in fragment arguments; the content fragment is
	 * looked up again in onCreateView when the dialog is restored.
	 */
	public static FragmentDialog newInstance(Fragment contentFragment, Listener listener) {
		FragmentDialog fragment = new FragmentDialog();
		fragment.setContentFragment(contentFragment);
		fragment.setListener(listener);
		return fragment;
	}
	
	private void setContentFragment(Fragment fragment) {
		this.contentFragment = fragment;
	}
	
	private void setListener(Listener listener) {
		this.listener = listener;
	}
	
	/**
	 * Every null message hides its view: the title becomes INVISIBLE and keeps its space, while
	 * the buttons become GONE. Left and right content padding is always set to zero. With a title,
	 * the bottom padding copies the top padding (for example 16 and 16); without one, the bottom
	 * padding is 0.
	 */
	private void updateViews() {
		if (titleTextView != null) {
			if (titleMessage != null) {
				titleTextView.setText(titleMessage);
				titleTextView.setVisibility(View.VISIBLE);
				contentLayout.setPadding(0, contentLayout.getPaddingTop(), 0, contentLayout.getPaddingTop());
			} else {
				contentLayout.setPadding(0, contentLayout.getPaddingTop(), 0, 0);
				titleTextView.setVisibility(View.INVISIBLE);
			}
		}
		if (confirmButton != null) {
			if (confirmMessage != null) {
				confirmButton.setText(confirmMessage);
				confirmButton.setVisibility(View.VISIBLE);
			} else {
				confirmButton.setVisibility(View.GONE);
			}
		}
		if (cancelButton != null) {
			if (cancelMessage != null) {
				cancelButton.setText(cancelMessage);
				cancelButton.setVisibility(View.VISIBLE);
			} else {
				cancelButton.setVisibility(View.GONE);
			}
		}
 	}
	
	// Getters
	
	public Button getCancelButton() {
		return this.cancelButton;
	}

	public ImageView getCloseImageView() {
		return this.closeImageView;
	}

	public Button getConfirmButton() {
		return this.confirmButton;
	}

	public Fragment getContentFragment() {
		return this.contentFragment;
	}

	public FrameLayout getContentLayout() {
		return this.contentLayout;
	}

	public Listener getListener() {
		return this.listener;
	}

	public TextView getTitleTextView() {
		return this.titleTextView;
	}

	/**
	 * Returns the cached root view from onCreateView, or one supplied through setView.
	 */
	@Override
	public View getView() {
		return this.view;
	}
	
	// Lifecycle methods
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Later calls reuse the cached hierarchy and do not run updateViews again, so message
		// changes made after the first creation are not shown.
		if (this.view != null) {
			return this.view;
		}
		
		this.view = inflater.inflate(R.layout.fragment_dialog, container);
		this.titleTextView = (TextView) this.view.findViewById(R.id.title_textview);
		this.contentLayout = (FrameLayout) this.view.findViewById(R.id.content_layout);
		this.closeImageView = (ImageView) this.view.findViewById(R.id.close_imageView);
		this.confirmButton = (Button) this.view.findViewById(R.id.confirm_button);
		this.cancelButton = (Button) this.view.findViewById(R.id.cancel_button);
		
		this.closeImageView.setOnClickListener(new FragmentDialogDismissClickListener(this));
		// Both buttons call the listener, when it is set, before dismissing.
		this.confirmButton.setOnClickListener(view -> {
			if (listener != null) {
				listener.onConfirmClick();
			}
			FragmentDialog.this.dismiss();
		});
		this.cancelButton.setOnClickListener(view -> {
			if (listener != null) {
				listener.onCancelClick();
			}
			FragmentDialog.this.dismiss();
		});
		// The child fragment manager ties the content fragment's lifecycle to this dialog.
		FragmentManager fragmentManager = getChildFragmentManager();
		// On first creation the content fragment is added to the frame. On restore, the manager
		// has already put it back, so adding it again would create a duplicate; the restored
		// instance is looked up instead.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.content_layout, this.contentFragment);
			transaction.commit();
		} else {
			this.contentFragment = fragmentManager.findFragmentById(R.id.content_layout);
		}
		
		// Runs after all view fields are bound, because updateViews skips any view that is still
		// null.
		updateViews();
		return this.view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (this.getDialog().getWindow() != null) {
			// The transparent window background lets only the layout's own background show; the
			// window spans the full width, is as tall as its content, and is centered.
			this.getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			this.getDialog().getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int verticalPadding = getResources().getDimensionPixelSize(R.dimen.notification_dialog_vertical_padding);
			// The dimension is applied as left and right padding on the decor view.
			this.getDialog().getWindow().getDecorView().setPadding(verticalPadding, 0, verticalPadding, 0);
			this.getDialog().getWindow().setGravity(Gravity.CENTER);
		}
	}
	
	// Setters
	
	public void setCancelButton(Button cancelButton) {
		this.cancelButton = cancelButton;
	}

	public void setCloseImageView(ImageView closeImageView) {
		this.closeImageView = closeImageView;
	}

	public void setConfirmButton(Button confirmButton) {
		this.confirmButton = confirmButton;
	}

	public void setContentLayout(FrameLayout contentLayout) {
		this.contentLayout = contentLayout;
	}
	
	/**
	 * Only stores the strings; they are applied by updateViews during the first onCreateView.
	 */
	public void setMessages(String titleMessage, String confirmMessage, String cancelMessage) {
		this.titleMessage = titleMessage;
		this.confirmMessage = confirmMessage;
		this.cancelMessage = cancelMessage;
	}

	public void setTitleTextView(TextView titleTextView) {
		this.titleTextView = titleTextView;
	}
	
	public void setView(View view) {
		this.view = view;
	}
	
	// Interfaces
	
	public interface Listener {
		/**
		 * Called by the confirm or cancel button, when a listener is set, just before the dialog
		 * is dismissed.
		 */
		void onConfirmClick();
		void onCancelClick();
	}
}

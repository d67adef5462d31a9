/*
 * Second identity step, where the user uploads the front image of the document. The uploaded file
 * id is written into the argument Bundle carried over from the first step, and submit passes that
 * Bundle to the listener's onSubmitFrontImage. The identityType read from the arguments chooses
 * the tip text and the useIntentBytes setting. uploadType names this upload as the front image.
 */
package com.albera.bitmarket.ui.authentication.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alsavo.bitmarket.R;
import com.albera.bitmarket.util.Analytics;

public class BindIdentityBFragment extends BindIdentityUploadFragment {
	/**
	 * Document code from the arguments: 0, 2 or 5 as the first step stores it, or 0 when the key
	 * is absent.
	 */
	int identityType;
	@BindView(R.id.tip_short)
	TextView tipShort;
	@BindView(R.id.tip_desc)
	TextView tipDesc;


	private void updateTip() {
		// Codes 2 and 5 set their own tipShort text. Code 0 and any other value keep the text from
		// the layout.
		switch (identityType) {
			case 0:
				break;
			case 2:
				tipShort.setText(R.string.identity_front_pic_pass);
				break;
			case 5:
				tipShort.setText(R.string.identity_front_pic_drive);
				break;
			default:
				break;
		}
	}


	/**
	 * Takes the Bundle from the previous step; it already holds identityType, and this step adds
	 * the image id to it.
	 */
	public static BindIdentityBFragment newInstance(Bundle bundle) {
		BindIdentityBFragment fragment = new BindIdentityBFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	void onImageUploaded(String fileId) {
		// Writes the id into the same arguments that submit checks and forwards. A later upload
		// overwrites the earlier id.
		Bundle bundle = getArguments();
		bundle.putString("identityFrontImageId", fileId);
		setArguments(bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			identityType = getArguments().getInt("identityType", 0);
			// Only code 2 turns useIntentBytes off; 0, 5 and a missing key (read as 0) turn it on.
			// With no arguments at all, the field keeps its earlier value.
			if (identityType == 2) {
				useIntentBytes = false;
			} else {
				useIntentBytes = true;
			}
		}
		// Set on every onCreate, whether or not arguments exist.
		uploadType = "IDENTITY_FRONT_IMAGE";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bind_identity_b, container, false);
		unbinder = ButterKnife.bind(this, view);
		// Called after binding, because updateTip writes to tipShort.
		updateTip();
		return view;
	}


	@OnClick({R.id.btn_back, R.id.btn_submit, R.id.b_upload})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.btn_back:
				if (listener != null) {
					listener.onBack();
				}
				break;
			case R.id.btn_submit:
				// An empty or missing front image id blocks submit and shows a toast. Otherwise
				// the whole arguments Bundle, now holding identityFrontImageId, is forwarded.
				if (TextUtils.isEmpty(getArguments().getString("identityFrontImageId"))) {
					Toast.makeText(context, R.string.please_up_img, Toast.LENGTH_SHORT).show();
				} else {
					if (listener != null) {
						listener.onSubmitFrontImage(getArguments());
						Analytics.trackEvent("submitIdinfoB");
					}
				}
				break;
			case R.id.b_upload:
				showChoosePicDialog();
				break;
		}
	}

	@Override
	int getPlaceholderRes() {
		return R.drawable.pic_front;
	}


}

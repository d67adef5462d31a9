/*
 * Third identity step, like the front-image step but for the back of the document. The uploaded
 * file id is stored as identityBackImageId in the arguments Bundle, and submit sends that Bundle
 * through onSubmitBackImage. The identityType in the arguments chooses the tip text and the
 * useIntentBytes setting, and uploadType marks this upload as the back image. onCreate first
 * removes any back image id already in the arguments, so submit stays blocked until a fresh
 * upload.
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

public class BindIdentityCFragment extends BindIdentityUploadFragment {
	@BindView(R.id.tip_short)
	TextView tipShort;
	@BindView(R.id.tip_desc)
	TextView tipDesc;

	int identityType;

	/**
	 * Codes 2 and 5 set their own back-side tip. Code 0 and any other value keep the text from the
	 * layout.
	 */
	private void updateTip() {
		switch (identityType) {
			case 0:
				break;
			case 2:
				tipShort.setText(R.string.identity_back_pic_pass);
				break;
			case 5:
				tipShort.setText(R.string.identity_back_pic_drive);
				break;
			default:
				break;
		}
	}


	public static BindIdentityCFragment newInstance(Bundle bundle) {
		BindIdentityCFragment fragment = new BindIdentityCFragment();
		fragment.setArguments(bundle);
		return fragment;
	}


	/**
	 * Stores the id under identityBackImageId, next to whatever the earlier steps put in the
	 * arguments.
	 */
	@Override
	void onImageUploaded(String fileId) {
		Bundle bundle = getArguments();
		bundle.putString("identityBackImageId", fileId);
		setArguments(bundle);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			identityType = getArguments().getInt("identityType", 0);
			// Same rule as the front-image step: only code 2 turns useIntentBytes off, and a
			// missing key counts as 0.
			if (identityType == 2) {
				useIntentBytes = false;
			} else {
				useIntentBytes = true;
			}
			// Runs on each onCreate, recreation included, so submit needs an upload made after
			// this point.
			getArguments().remove("identityBackImageId");
		}
		uploadType = "IDENTITY_BACK_IMAGE";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bind_identity_c, container, false);
		unbinder = ButterKnife.bind(this, view);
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
				// Checks the id stored by onImageUploaded. Empty means no upload since onCreate,
				// and a toast is shown instead of submitting.
				if (TextUtils.isEmpty(getArguments().getString("identityBackImageId"))) {
					Toast.makeText(context, R.string.please_up_img, Toast.LENGTH_SHORT).show();
				} else {
					if (listener != null) {
						listener.onSubmitBackImage(getArguments());
						// Tracked only when a listener actually received the arguments.
						Analytics.trackEvent("submitIdinfoC");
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
		return R.drawable.pic_back;
	}
}

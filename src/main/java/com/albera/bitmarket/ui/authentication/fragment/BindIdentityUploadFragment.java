/*
 * Base for identity steps that capture one photo and upload it. showChoosePicDialog opens a
 * ChoosePicFragment, whose choice comes back in onPicSourceChosen and starts either the camera
 * screen (request 99) or the system gallery picker. onActivityResult turns the returned picture
 * into bytes. showImage then previews them, hides the add button and sends a copy to
 * UploadPresenter tagged with uploadType. The presenter replies through onUploadResult, which
 * passes the new image id to the subclass's onImageUploaded or restores the subclass's
 * placeholder.
 */
package com.albera.bitmarket.ui.authentication.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.Unbinder;

import com.alsavo.bitmarket.R;
import com.albera.bitmarket.presenter.UploadPresenter;
import com.albera.bitmarket.net.response.UploadResp;
import com.albera.bitmarket.ui.BaseFragment;
import com.albera.bitmarket.ui.authentication.activity.CameraPortraitActivity;
import com.albera.bitmarket.util.ErrorHandler;
import com.albera.bitmarket.util.ImageUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class BindIdentityUploadFragment extends BaseFragment implements UploadPresenter.UploadView, ChoosePicFragment.PicSourceListener {
    @BindView(R.id.img_identity)
    ImageView imgIdentity;
    Unbinder unbinder;
    BindIdentityAFragment.IdentityStepListener listener;
    ChoosePicFragment choosePicDialog;
    boolean useIntentBytes;
    UploadPresenter uploadPresenter;
    protected String uploadType;
    private int pickRequestCode = 11;
    private int cropRequestCode = 12;

    abstract void onImageUploaded(String imageId);

    /**
     * Reads the bitmap from the "data" extra; an intent without extras leaves the preview
     * unchanged and uploads nothing.
     */
    private void handleCropResult(Intent intent) {
        //拿到剪切数据
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Bitmap bitmap = extras.getParcelable("data");
            // 转换成字节数据
            byte[] data = ImageUtils.bitmapToBytes(bitmap);
            showImage(data);

        }
    }

    @Override
    public void onUploadResult(UploadResp resp) {
        if (resp.isSuc()) {
            // Subclasses decide what to do with the id; BindIdentityDFragment, for example, stores
            // it in its arguments for the later submit.
            onImageUploaded(resp.getData().getImageId());
        } else {
            ErrorHandler.handleError(resp, getContext());
            // Restoring the placeholder undoes the preview that showImage set before uploading, so
            // the screen does not keep a photo the server rejected.
            imgIdentity.setImageResource(getPlaceholderRes());
        }
    }

    /**
     * The preview appears before the upload is sent, while the request is still in flight. The
     * fragment's view must exist, because btn_add_pic is looked up through getView. The uploader
     * receives its own copy of the bytes, separate from the caller's array.
     */
    void showImage(byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        imgIdentity.setImageBitmap(bitmap);
        View btnAdd = getView().findViewById(R.id.btn_add_pic);
        if (btnAdd != null) btnAdd.setVisibility(View.GONE);
        byte[] compressData = new byte[data.length];
        System.arraycopy(data, 0, compressData, 0, data.length);
        uploadImage(compressData);
    }

    public void showChoosePicDialog() {
        // Dismissing any open chooser first keeps at most one on screen.
        if(choosePicDialog != null) choosePicDialog.dismiss();
        choosePicDialog = new ChoosePicFragment();
        choosePicDialog.setListener(this);
        choosePicDialog.show(getHostActivity().getSupportFragmentManager(), "inputPass");
    }

    public void uploadImage(byte[] data) {
        uploadPresenter.upload(data, uploadType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With useIntentBytes set, the camera screen's bytes come from the "bytes" extra;
        // otherwise they are read from the static CameraPortraitActivity.pictureData.
        if (requestCode == 99 && resultCode == getHostActivity().RESULT_OK) {
            byte[] bytes = useIntentBytes?data.getByteArrayExtra("bytes"):CameraPortraitActivity.pictureData;
            showImage(bytes);
        } else if (requestCode == pickRequestCode && resultCode == getHostActivity().RESULT_OK) {
            //相册返回图片
            Uri uri = data.getData();
            Bitmap bitmap = null;
            // An unreadable stream or undecodable image leaves bitmap null, and the handler
            // returns without a preview or an upload.
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);

            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap == null) return;
            // Gallery images go through ImageUtils.scaleBitmap with 960 and 960 before conversion;
            // camera bytes skip this step.
            bitmap = ImageUtils.scaleBitmap(bitmap, 960, 960);
            byte[] bytes = ImageUtils.bitmapToBytes(bitmap);
            showImage(bytes);
        } else if (requestCode == cropRequestCode && resultCode == getHostActivity().RESULT_OK
                && data != null) {
            handleCropResult(data);
        }
    }

    abstract int getPlaceholderRes();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement IdentityStepListener fails at attach time rather than on
        // the first callback.
        if (context instanceof BindIdentityAFragment.IdentityStepListener) {
            listener = (BindIdentityAFragment.IdentityStepListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement BindPhoneListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One presenter per fragment instance, with this fragment as the view that receives
        // onUploadResult.
        uploadPresenter = new UploadPresenter(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here stops the chooser from outliving the fragment and calling back into it.
        if(choosePicDialog != null) {
            choosePicDialog.dismiss();
            choosePicDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is assigned when a subclass binds its view, as BindIdentityDFragment does in
        // onCreateView; this call clears the bound views, imgIdentity included.
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is null after detach, so subclasses check it before use.
        listener = null;
    }

    @Override
    public void onPicSourceChosen(boolean byCamera) {
        if (byCamera) {
            // The camera screen is told through useIntentBytes how to return the picture, which
            // matches how the request-99 branch of onActivityResult reads it back.
            Intent intent = CameraPortraitActivity.newIntent(getHostActivity(), useIntentBytes);
            startActivityForResult(intent, 99);
        } else {
            Intent intentPick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intentPick, pickRequestCode);
        }
    }
}

/*
 * Requests the data for adding Google validation for the current user and passes the response to
 * the view. A bare BaseRequest supplies the signed parameter map, and the call runs on a new
 * thread. The view switches between loading, result and error on the main thread.
 */
package com.albera.bitmarket.callback;

import com.albera.bitmarket.net.request.BaseRequest;
import com.albera.bitmarket.net.response.UserAddValidateGoogleResp;
import com.albera.bitmarket.net.service.UserServes;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GoogleValidatePresenter extends BasePresenter {
    GoogleValidateView view;

    public GoogleValidatePresenter(GoogleValidateView view) {
        this.view = view;
    }


    public void loadGoogleValidate(){
        if(view!=null)view.showLoading();

        // No fields are set, so the map holds only what BaseRequest.toSignMap adds on its own.
        BaseRequest request=new BaseRequest();

        getApi().createService(UserServes.class)
                .addValidateGoogle(request.toSignMap())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserAddValidateGoogleResp>() {
                               @Override
                               public void onCompleted() {
                                   if(view!=null)view.hideLoading();
                               }

                               @Override
                               public void onError(Throwable e) {
                                   // Loading is hidden on both completion and error because only
                                   // one of those two terminal events arrives per call.
                                   if(view!=null)view.hideLoading();
                                   if(view!=null)view.showError();
                               }

                               @Override
                               public void onNext(UserAddValidateGoogleResp validateGoogleResp) {
                                   if(view!=null)view.showGoogleValidate(validateGoogleResp);
                               }
                           }
                );
    }


    /**
     * Implemented by the screen that starts Google validation and shows its setup data.
     */
    public interface  GoogleValidateView extends BaseView{
        void showGoogleValidate( UserAddValidateGoogleResp validateGoogleResp);
    }
}

/*
 * Sends a phone bind or rebind request and reports the wrapped result to the view. Both methods
 * take a caller-built AuthPhoneRequest, turn it into a signed map and call the matching endpoint
 * on a new thread. Both share the same main-thread handling: loading is hidden on completion or
 * error, and an error is shown on failure. The full response model reaches showPhoneBind. Neither
 * method calls showLoading, so the caller decides whether to show it first.
 */
package com.albera.bitmarket.callback;

import com.albera.bitmarket.net.request.AuthPhoneRequest;
import com.albera.bitmarket.net.response.PhoneBindResult;
import com.albera.bitmarket.net.service.UserServes;
import com.albera.core.model.BaseRespondModel;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhoneBindPresenter extends BasePresenter {
    PhoneBindView view;

    public PhoneBindPresenter(PhoneBindView view) {
        this.view = view;
    }

    /**
     * Binds a phone. The caller must fill in the request beforehand, because only toSignMap is
     * applied here.
     */
    public void bindPhone(AuthPhoneRequest request){
        getApi().createService(UserServes.class)
                .bindValidatePhone(request.toSignMap())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseRespondModel<PhoneBindResult>>() {
                               @Override
                               public void onCompleted() {
                                   if(view!=null)view.hideLoading();
                               }

                               @Override
                               public void onError(Throwable e) {
                                   if(view!=null)view.hideLoading();
                                   if(view!=null)view.showError();
                               }

                               @Override
                               public void onNext(BaseRespondModel<PhoneBindResult> result) {
                                   // The whole response model is passed on, so the view must read
                                   // its status itself. A rejection carried inside a successful
                                   // HTTP response arrives here, not in onError.
                                   if(view!=null)view.showPhoneBind(result);
                               }
                           }
                );
    }

    /**
     * Same flow as bindPhone but against the rebind endpoint. The view gets the same callback, so
     * it cannot tell which call produced the result.
     */
    public void rebindPhone(AuthPhoneRequest request){
        getApi().createService(UserServes.class)
                .rebindValidatePhone(request.toSignMap())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseRespondModel<PhoneBindResult>>() {
                               @Override
                               public void onCompleted() {
                                   if(view!=null)view.hideLoading();
                               }

                               @Override
                               public void onError(Throwable e) {
                                   if(view!=null)view.hideLoading();
                                   if(view!=null)view.showError();
                               }

                               @Override
                               public void onNext(BaseRespondModel<PhoneBindResult> result) {
                                   if(view!=null)view.showPhoneBind(result);
                               }
                           }
                );
    }

    /**
     * One callback serves both bind and rebind results.
     */
    public interface PhoneBindView extends BaseView{
        void showPhoneBind(BaseRespondModel<PhoneBindResult> result);
    }

}

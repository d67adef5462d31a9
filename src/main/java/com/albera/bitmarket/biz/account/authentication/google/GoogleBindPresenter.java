/*
 * Submits a signed AuthGoogleRequest to the user service and reports the result to a
 * GoogleBindView. Both public methods first show loading on the view, then run the call on a new
 * thread with callbacks observed on the main thread. The response model goes to
 * onGoogleBindResult. Completion hides loading, while an error both hides loading and shows the
 * error. The two methods differ only in which UserServes endpoint they call.
 */
package com.albera.bitmarket.biz.account.authentication.google;

import com.albera.bitmarket.callback.BasePresenter;
import com.albera.bitmarket.net.request.AuthGoogleRequest;
import com.albera.bitmarket.net.response.GABindResult;
import com.albera.bitmarket.net.service.UserServes;
import com.albera.core.model.BaseRespondModel;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GoogleBindPresenter extends BasePresenter {

    GoogleBindView view;

    public GoogleBindPresenter(GoogleBindView view) {
        this.view = view;
    }

    public void bindGoogle(AuthGoogleRequest request) {
        // Loading is shown before the call is built so it covers the whole request; each terminal
        // callback hides it again.
        if (this.view != null) {
            this.view.showLoading();
        }
        // Subscribing starts the call at once; the returned Subscription is not kept.
        getApi().createService(UserServes.class).rebindValidateGoogle(request.toSignMap())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseRespondModel<GABindResult>>() {
                    @Override
                    public void onCompleted() {
                        if(view!=null){
                            view.hideLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every failure path, whether network or mapping, ends here, so without
                        // hiding loading the indicator would stay on.
                        if(view!=null) {
                            view.hideLoading();
                            view.showError();
                        }
                    }

                    @Override
                    public void onNext(BaseRespondModel<GABindResult> gmBaseRespondModel) {
                        // A response model with a non-success status still arrives here; the view
                        // decides how to treat it.
                        if(view!=null) {
                            view.onGoogleBindResult(gmBaseRespondModel);
                        }
                    }
                });
    }

    /**
     * Mirrors bindGoogle step for step, showing loading first, but calls the other UserServes
     * endpoint.
     */
    public void rebindGoogle(AuthGoogleRequest request) {
        if (this.view != null) {
            this.view.showLoading();
        }
        getApi().createService(UserServes.class).bindValidateGoogle(request.toSignMap())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseRespondModel<GABindResult>>() {
                    @Override
                    public void onCompleted() {
                        if(view!=null){
                            view.hideLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(view!=null) {
                            view.hideLoading();
                            view.showError();
                        }
                    }

                    @Override
                    public void onNext(BaseRespondModel<GABindResult> gmBaseRespondModel) {
                        if(view!=null) {
                            view.onGoogleBindResult(gmBaseRespondModel);
                        }
                    }
                });
    }

    /**
     * BaseView supplies the showLoading, hideLoading and showError calls used above.
     */
    public interface GoogleBindView extends BaseView {
        void onGoogleBindResult(BaseRespondModel<GABindResult> gmBaseRespondModel);
    }
}

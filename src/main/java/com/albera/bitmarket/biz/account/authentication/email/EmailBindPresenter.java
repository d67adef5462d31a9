/*
 * Sends an email-binding request to the user service and hands the outcome to an EmailBindView.
 * Each public method signs the request into a map, runs the call on a new background thread and
 * delivers callbacks on the Android main thread. On success the view gets the response model; on
 * failure loading is hidden and the error is shown. The view sits in a plain field and is checked
 * for null before every callback.
 */
package com.albera.bitmarket.biz.account.authentication.email;

import com.albera.bitmarket.callback.BasePresenter;
import com.albera.bitmarket.net.request.AuthEmailRequest;
import com.albera.bitmarket.net.response.EmailBindResult;
import com.albera.bitmarket.net.service.UserServes;
import com.albera.core.model.BaseRespondModel;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EmailBindPresenter extends BasePresenter {

    EmailBindView view;

    public EmailBindPresenter(EmailBindView view) {
        this.view = view;
    }

    /**
     * The request is turned into a signed map with toSignMap before it reaches bindValidateEmail.
     * Whatever status the response carries inside, it goes to the view unchanged through onNext.
     */
    public void bindEmail(AuthEmailRequest request) {
        getApi().createService(UserServes.class).bindValidateEmail(request.toSignMap())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseRespondModel<EmailBindResult>>() {
                    @Override
                    public void onCompleted() {
                        // On a normal finish, onCompleted follows onNext, so loading is hidden
                        // only after the view has received the result.
                        if(view!=null){
                            view.hideLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network or parsing failure onNext never runs, so this is the only
                        // place that clears loading and shows the error.
                        if(view!=null){
                            view.hideLoading();
                            view.showError();
                        }
                    }

                    @Override
                    public void onNext(BaseRespondModel<EmailBindResult> emailBaseRespondModel) {
                        if(view!=null){
                            view.onEmailBindResult(emailBaseRespondModel);
                        }
                    }
                });
    }

    /**
     * Same flow as bindEmail but against rebindValidateEmail, reporting to the same view method,
     * so the view cannot tell the two results apart by callback.
     */
    public void rebindEmail(AuthEmailRequest request) {
        getApi().createService(UserServes.class).rebindValidateEmail(request.toSignMap())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseRespondModel<EmailBindResult>>() {
                    @Override
                    public void onCompleted() {
                        if(view!=null){
                            view.hideLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(view!=null){
                            view.hideLoading();
                            view.showError();
                        }
                    }

                    @Override
                    public void onNext(BaseRespondModel<EmailBindResult> emailBaseRespondModel) {
                        if(view!=null){
                            view.onEmailBindResult(emailBaseRespondModel);
                        }
                    }
                });
    }

    /**
     * Implemented by the screen that shows the result; the loading and error hooks used above come
     * from BaseView.
     */
    public interface EmailBindView extends BaseView {
        void onEmailBindResult(BaseRespondModel<EmailBindResult> emailBaseRespondModel);
    }
}

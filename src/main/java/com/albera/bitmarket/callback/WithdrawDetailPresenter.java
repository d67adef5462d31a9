/*
 * Loads the detail of one withdrawal by its id and moves the view through loading, result and
 * error. It calls the getBillDetail overload that takes only an id, and the response comes wrapped
 * in a BaseRespondModel holding a WithdrawDetail. The request runs on a new thread and the
 * callbacks run on the main thread.
 */
package com.albera.bitmarket.callback;

import com.albera.bitmarket.biz.trading.history.bean.WithdrawDetail;
import com.albera.bitmarket.net.service.AccountService;
import com.albera.core.model.BaseRespondModel;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WithdrawDetailPresenter extends BasePresenter {
    WithdrawDetailView view;

    public WithdrawDetailPresenter(WithdrawDetailView view) {
        this.view = view;
    }

    public void loadWithdrawDetail(long id){
        if(view!=null)view.showLoading();
        // Only the id is sent, with no time, token or signed map, unlike the bill detail request.
        getApi().createService(AccountService.class)
                .getBillDetail(id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseRespondModel<WithdrawDetail>>() {
                               @Override
                               public void onStart() {
                                   super.onStart();
                               }

                               @Override
                               public void onCompleted() {
                                   // Runs after onNext, so the detail is on screen before loading
                                   // is hidden.
                                   if(view!=null)view.hideLoading();
                               }

                               @Override
                               public void onError(Throwable e) {
                                   // Loading must be hidden on error too, because onCompleted
                                   // never follows a failure.
                                   if(view!=null)view.hideLoading();
                                   if(view!=null)view.showError();
                               }

                               @Override
                               public void onNext(BaseRespondModel<WithdrawDetail> detail) {
                                   // The wrapped model is passed as is, so the view checks its
                                   // status and reads the WithdrawDetail from it.
                                   if(view!=null)view.showWithdrawDetail(detail);

                               }
                           }
                );
    }

    public interface WithdrawDetailView extends BaseView {
        void showWithdrawDetail( BaseRespondModel<WithdrawDetail> withdrawDetail);
    }
}

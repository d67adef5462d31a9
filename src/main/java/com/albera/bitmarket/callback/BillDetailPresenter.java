/*
 * Loads one account bill detail by id, time and token and moves the view through the loading
 * lifecycle. Loading is shown before subscribing, and the request runs on a new thread. On the
 * main thread, loading is hidden after the result, or hidden with an error shown on failure.
 */
package com.albera.bitmarket.callback;

import com.albera.bitmarket.net.response.AccountBillDetailResp;
import com.albera.bitmarket.net.service.AccountService;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BillDetailPresenter extends BasePresenter {
    BillDetailView view;

    public BillDetailPresenter(BillDetailView view) {
        this.view = view;
    }

    /**
     * The three arguments are passed unchanged as the service call's parameters, and no signed map
     * is built here.
     */
    public void loadBillDetail(long id,long time,String token){
        if(view!=null)view.showLoading();
        getApi().createService(AccountService.class)
                .getBillDetail(id,time,token)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AccountBillDetailResp>() {
                               @Override
                               public void onStart() {
                                   super.onStart();
                               }

                               @Override
                               public void onCompleted() {
                                   // onCompleted follows onNext, so the detail is already shown
                                   // when the loading indicator goes away.
                                   if(view!=null)view.hideLoading();
                               }

                               @Override
                               public void onError(Throwable e) {
                                   // On failure onError arrives instead of onCompleted, so loading
                                   // must also be hidden here or it would stay visible.
                                   if(view!=null)view.hideLoading();
                                   if(view!=null)view.showError();
                               }

                               @Override
                               public void onNext(AccountBillDetailResp accountBillDetailResp) {
                                   if(view!=null)view.showBillDetail(accountBillDetailResp);

                               }
                           }
                );
    }

    /**
     * Adds the detail callback to the shared loading and error callbacks.
     */
    public interface BillDetailView extends BaseView {
        void showBillDetail( AccountBillDetailResp billDetailResp);
    }
}

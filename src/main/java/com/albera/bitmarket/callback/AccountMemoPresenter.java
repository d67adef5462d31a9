/*
 * Fetches the account memo for one coin type and hands it to the attached view. The request is
 * turned into a signed parameter map and sent on a new background thread. The result is delivered
 * on the Android main thread.
 */
package com.albera.bitmarket.callback;

import com.albera.bitmarket.net.request.WithdrawAddrEditRequest;
import com.albera.bitmarket.net.response.AccountMemoResp;
import com.albera.bitmarket.net.service.AccountService;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AccountMemoPresenter extends BasePresenter{
    AccountMemoView view;

    public AccountMemoPresenter(AccountMemoView view) {
        this.view = view;
    }

    public void loadAccountMemo(int coinType){

        // The request object is used only to carry coinType, and toSignMap turns it into the
        // signed map the service expects.
        WithdrawAddrEditRequest request=new WithdrawAddrEditRequest();
        request.coinType=coinType;

        getApi().createService(AccountService.class)
                .accountMemo(request.toSignMap())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AccountMemoResp>() {


                               @Override
                               public void onCompleted() {

                               }

                               @Override
                               public void onError(Throwable e) {

                               }

                               @Override
                               public void onNext(AccountMemoResp memo) {
                                   // The view may be null, so the check guards the callback. No
                                   // loading state is shown or hidden around this request.
                                   if(view!=null)view.showAccountMemo(memo);
                               }
                           }
                );
    }


    /**
     * Implemented by the screen that shows the memo, and called with each parsed response.
     */
    public interface AccountMemoView {
        void showAccountMemo(AccountMemoResp memo);
    }
}

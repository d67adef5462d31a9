/*
 * Holds an AccountView for an account screen and inherits the shared API access from
 * BasePresenter, adding no requests of its own.
 */
package com.albera.bitmarket.callback;

public class AccountPresenter extends BasePresenter {


    AccountView view;

    public AccountPresenter(AccountView view) {
        this.view = view;
    }
    public interface  AccountView extends BaseView{
    }
}

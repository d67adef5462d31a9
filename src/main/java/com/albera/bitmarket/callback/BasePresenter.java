/*
 * Base for the presenters: it fetches the shared ApiClient lazily on first use and defines the
 * loading and error callbacks their views implement.
 */
package com.albera.bitmarket.callback;

import com.albera.bitmarket.api.ApiClient;

public class BasePresenter {
    ApiClient api;

    public BasePresenter() {
    }



    public ApiClient getApi() {
        if(api == null){
            api=ApiClient.Holder.getInstance();
        }
        return api;
    }


    public interface BaseView{
        void showLoading();
        void showError();
        void hideLoading();
    }
}

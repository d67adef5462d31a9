/*
 * Holds the network state for an identity verification screen. When it is constructed it starts
 * loading the user's KYC info, and the result lands in a plain LiveData. The user level and
 * starter application requests post into StateLiveData holders, which are exposed through getters
 * for the screen to observe. When a response has no body, those two holders get an error with a
 * null argument instead of data. The supported country list is fetched through a blocking call on
 * a background executor and cached in local config rather than exposed to observers.
 */
package com.albera.bitmarket.biz.account.kyc

import androidx.lifecycle.MutableLiveData
import com.alsavo.kyc_ixrerex.bean.UserKycInfo
import com.albera.bitmarket.biz.account.data.AccountDataManager
import com.albera.bitmarket.biz.account.data.model.UserLevel
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.interceptor.BaseCallback
import com.albera.core.network.http.livedata.StateLiveData
import com.albera.core.ui.BaseViewModel
import com.albera.core.util.IoExecutor
import com.albera.core.util.JsonUtil
import com.albera.core.util.LocalStore
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class IdentifyViewModel : BaseViewModel() {

    /**
     * Created on first access, either by its getter or by the first response that writes to it.
     */
    private val mStarterApply by lazy {
        StateLiveData<BaseRespondModel<Any>>()
    }

    private val mUserLevel by lazy {
        StateLiveData<BaseRespondModel<UserLevel>>()
    }

    private val kycInfoLiveData = MutableLiveData<BaseRespondModel<UserKycInfo>>()

    init {
        // Runs during construction, so KYC info starts loading as soon as the view model exists.
        requestUserKycInfo()
    }

    fun requestSupportCountries() {
        // The fetch uses a blocking execute(), so it is moved off the caller's thread onto the IO
        // executor.
        IoExecutor.getInstance().execute {
           fetchSupportCountries()
        }
    }

    companion object {

         // Stores the supported country list from the server in the local config
         private fun fetchSupportCountries()
         {
             // This is a synchronous call. A response with no body leaves the stored config
             // unchanged.
             val responseModel =  AccountDataManager.getInstance().securityService.supportCountries.execute().body() as BaseRespondModel<Any>?
                 if(responseModel!=null)
                 {
                     // The untyped data is serialised back to JSON and parsed as a JSONObject so
                     // the countryList field can be read without a model class.
                     val jsonStr = JsonUtil.toJson(responseModel.data)
                     val jb = JSONObject(jsonStr)
                     if(jb.has("countryList"))
                     // The list is stored as its JSON text under this key, replacing any earlier
                     // value. If countryList is absent, nothing is written.
                     LocalStore.getInstance().putConfig("key_support_countries",
                         jb.get("countryList").toString())
                 }


         }
    }


    private fun requestUserKycInfo() {
        AccountDataManager.getInstance()
            .securityService
            .userKycInfo
            .enqueue(object : BaseCallback<BaseRespondModel<UserKycInfo>>() {
                override fun onResponse(
                    call: Call<BaseRespondModel<UserKycInfo>>,
                    response: Response<BaseRespondModel<UserKycInfo>>
                ) {
                    // A missing body is ignored here, so observers see no update at all, unlike
                    // the error the other requests post.
                    response.body()?.let {
                        // postValue delivers the value to observers on the main thread, whatever
                        // thread this callback runs on.
                        kycInfoLiveData.postValue(it)
                    }
                }
            })
    }

    fun getStarterApplyState(): StateLiveData<BaseRespondModel<Any>> {
        return mStarterApply
    }

    fun getUserLevelState(): StateLiveData<BaseRespondModel<UserLevel>> {
        return mUserLevel
    }

    fun requestUserLevel() {
        AccountDataManager.getInstance()
            .securityService
            .userLevel
            .enqueue(object : BaseCallback<BaseRespondModel<UserLevel>>() {
                override fun onResponse(
                    call: Call<BaseRespondModel<UserLevel>>,
                    response: Response<BaseRespondModel<UserLevel>>
                ) {
                    val respondModel = response.body()

                    if (respondModel == null) {
                        // An error with a null argument tells observers the request returned no
                        // body.
                        mUserLevel.setError(null)
                        return
                    }

                    mUserLevel.setData(respondModel)
                }
            })
    }

    fun submitStarterApply(parameter: Map<String, Any>) {
        AccountDataManager.getInstance()
            .securityService
            .staterApply(parameter)
            .enqueue(object : BaseCallback<BaseRespondModel<Any>>() {
                override fun onResponse(
                    call: Call<BaseRespondModel<Any>>,
                    response: Response<BaseRespondModel<Any>>
                ) {
                    val baseRespondModel = response.body()

                    if (baseRespondModel == null) {
                        // Same rule as the user level request: no body becomes an error with a
                        // null argument rather than data.
                        mStarterApply.setError(null)
                        return
                    }

                    mStarterApply.setData(baseRespondModel)
                }
            })
    }

    /**
     * The mutable type is returned, so callers can also post values into it.
     */
    fun getKycInfoLiveData(): MutableLiveData<BaseRespondModel<UserKycInfo>> {
        return kycInfoLiveData
    }
}

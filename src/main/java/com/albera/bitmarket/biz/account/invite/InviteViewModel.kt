/*
 * Passes the invite screens' requests through to the invite service of the AccountDataManager
 * singleton. Each method looks up the service on every call and returns its StateLiveData
 * unchanged, and the class keeps no state of its own.
 */
package com.albera.bitmarket.biz.account.invite

import com.albera.bitmarket.biz.account.data.AccountDataManager
import com.albera.bitmarket.biz.account.data.model.Commission
import com.albera.bitmarket.biz.account.data.model.Commissions
import com.albera.bitmarket.biz.account.data.model.Flow
import com.albera.bitmarket.biz.account.data.model.InviteUsers
import com.albera.bitmarket.biz.account.data.model.Ranking
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.StateLiveData
import com.albera.core.ui.BaseViewModel

class InviteViewModel : BaseViewModel() {

    //福利明细
    fun getRewardFlow2(): StateLiveData<BaseRespondModel<Flow>> {
        return AccountDataManager.getInstance().inviteService.getRewardFlow()
    }

    //福利总和
    fun getRewardTotal2(): StateLiveData<BaseRespondModel<Commission>> {
        return AccountDataManager.getInstance().inviteService.getRewardTotal()
    }

    //福利排名
    fun getRewardRanking2(): StateLiveData<BaseRespondModel<Ranking>> {
        return AccountDataManager.getInstance().inviteService.getRewardRanking()
    }

    //邀请奖励明细
    fun getInviteReward2(map: Map<String, Any>): StateLiveData<BaseRespondModel<Commissions>> {
        // The query map is forwarded as is; InviteDetailActivity fills it with fromTimestamp,
        // toTimestamp, currentPage and sizePage.
        return AccountDataManager.getInstance().inviteService.getInviteReward(map)
    }

    //邀请用户列表
    fun getInviteUsers2(map: Map<String, Any>): StateLiveData<BaseRespondModel<InviteUsers>> {
        return AccountDataManager.getInstance().inviteService.getInviteUsers(map)
    }

}

/*
 * Holds an invite reward response: BaseResp plus a data object with two parts, individual (amount,
 * coin name, frozen flag, registertime) and invitation (coin name, frozen and total amounts).
 * Every class is a plain bean of private fields with getters and setters and no logic. @Keep stops
 * code shrinking from removing or renaming these classes and members, so fields mapped by name
 * keep their names.
 */
package com.albera.bitmarket.biz.account.data.model;

import androidx.annotation.Keep;

import com.albera.bitmarket.net.response.BaseResp;

@Keep
public class InviteBmxRewardResp extends BaseResp {

    /**
     * Stays null when never set, so getData can return null.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @Keep
    public static class DataBean extends BaseDateBean {

        private IndividualBean individual;
        private InvitationBean invitation;

        public IndividualBean getIndividual() {
            return individual;
        }

        public InvitationBean getInvitation() {
            return invitation;
        }

        public void setIndividual(IndividualBean individual) {
            this.individual = individual;
        }

        public void setInvitation(InvitationBean invitation) {
            this.invitation = invitation;
        }

        @Keep
        public static class IndividualBean {

            /**
             * Amounts are whole ints here, so fractional coin values cannot be held.
             */
            private int amount;
            private String coinName;
            private boolean isFrozen;
            private long registertime;

            public int getAmount() {
                return amount;
            }

            public String getCoinName() {
                return coinName;
            }

            public long getRegistertime() {
                return registertime;
            }

            /**
             * The getter is named isIsFrozen after a field itself called isFrozen; keep the
             * getter, setter and field names together if any is renamed.
             */
            public boolean isIsFrozen() {
                return isFrozen;
            }

            public void setAmount(int amount) {
                this.amount = amount;
            }

            public void setCoinName(String coinName) {
                this.coinName = coinName;
            }

            public void setIsFrozen(boolean isFrozen) {
                this.isFrozen = isFrozen;
            }

            public void setRegistertime(long registertime) {
                this.registertime = registertime;
            }
        }

        @Keep
        public static class InvitationBean {

            private String coinName;
            /**
             * Like amount, frozenAmount and totalAmount are ints; no relation between them is
             * checked in this class.
             */
            private int frozenAmount;
            private int totalAmount;

            public String getCoinName() {
                return coinName;
            }

            public int getFrozenAmount() {
                return frozenAmount;
            }

            public int getTotalAmount() {
                return totalAmount;
            }

            public void setCoinName(String coinName) {
                this.coinName = coinName;
            }

            public void setFrozenAmount(int frozenAmount) {
                this.frozenAmount = frozenAmount;
            }

            public void setTotalAmount(int totalAmount) {
                this.totalAmount = totalAmount;
            }
        }
    }
}

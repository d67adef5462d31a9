/*
 * Holds one page of invited user entries: DataBean, which inherits limitCount and limitMsg, pairs
 * a PageBean of paging numbers with a list of InviteUsersBean entries. Each entry holds a login
 * name, a count, a frozen marker as an int and a registration time, and inherits the limit fields
 * too. Every accessor is a plain read or write with no checks.
 */
package com.albera.bitmarket.net.response;

import java.util.List;

public class InviteUsersResp extends BaseResp {

    /**
     * null until setData runs.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean extends BaseDateBean {

        private PageBean page;
        /**
         * Null until setInviteUsers; stored as the same list object, so outside changes show
         * through.
         */
        private List<InviteUsersBean> inviteUsers;

        public List<InviteUsersBean> getInviteUsers() {
            return inviteUsers;
        }

        public PageBean getPage() {
            return page;
        }

        public void setInviteUsers(List<InviteUsersBean> inviteUsers) {
            this.inviteUsers = inviteUsers;
        }

        public void setPage(PageBean page) {
            this.page = page;
        }

        public static class PageBean {

            /**
             * Same paging fields as in InviteRewardFlowsResp, kept in a separate nested class;
             * values are stored without any consistency check.
             */
            private int currentPage;
            private int sizePage;
            private int totalCount;
            private int totalPage;

            public int getCurrentPage() {
                return currentPage;
            }

            public int getSizePage() {
                return sizePage;
            }

            public int getTotalCount() {
                return totalCount;
            }

            public int getTotalPage() {
                return totalPage;
            }

            public void setCurrentPage(int currentPage) {
                this.currentPage = currentPage;
            }

            public void setSizePage(int sizePage) {
                this.sizePage = sizePage;
            }

            public void setTotalCount(int totalCount) {
                this.totalCount = totalCount;
            }

            public void setTotalPage(int totalPage) {
                this.totalPage = totalPage;
            }
        }

        public static class InviteUsersBean extends BaseDateBean {

            private String loginName;
            /**
             * Stored as given; nothing counts it from the list.
             */
            private int introUserTotal;
            /**
             * An int, not a boolean; the class attaches no meaning to its values, so 0 is also
             * what an unset field reads as.
             */
            private int isFrozen;
            /**
             * A long time value stored as given, with no unit conversion.
             */
            private long registerTimestamp;

            public int getIntroUserTotal() {
                return introUserTotal;
            }

            public int getIsFrozen() {
                return isFrozen;
            }

            public String getLoginName() {
                return loginName;
            }

            public long getRegisterTimestamp() {
                return registerTimestamp;
            }

            public void setIntroUserTotal(int introUserTotal) {
                this.introUserTotal = introUserTotal;
            }

            public void setIsFrozen(int isFrozen) {
                this.isFrozen = isFrozen;
            }

            public void setLoginName(String loginName) {
                this.loginName = loginName;
            }

            public void setRegisterTimestamp(long registerTimestamp) {
                this.registerTimestamp = registerTimestamp;
            }
        }
    }
}

/*
 * Holds one page of reward flow records: DataBean, which inherits limitCount and limitMsg, pairs a
 * PageBean of paging counts with a list of ReturnCommissionFlowsBean entries. Each entry keeps a
 * value as a String, a user id and a creation time, and also inherits the two limit fields.
 * Accessors only read and write; nothing checks that the list size fits the page counts.
 */
package com.albera.bitmarket.net.response;

import java.util.List;

public class InviteRewardFlowsResp extends BaseResp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean extends BaseDateBean {

        /**
         * Null until setPage, as is the list below; read both with null checks.
         */
        private PageBean page;
        private List<ReturnCommissionFlowsBean> returnCommissionFlows;

        public PageBean getPage() {
            return page;
        }

        public List<ReturnCommissionFlowsBean> getReturnCommissionFlows() {
            return returnCommissionFlows;
        }

        public void setPage(PageBean page) {
            this.page = page;
        }

        public void setReturnCommissionFlows(List<ReturnCommissionFlowsBean> returnCommissionFlows) {
            this.returnCommissionFlows = returnCommissionFlows;
        }

        public static class PageBean {

            /**
             * Paging numbers are stored as given; no method derives totalPage from totalCount and
             * sizePage, so 25 items at 10 per page only read as 3 pages if the value was set that
             * way.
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

        public static class ReturnCommissionFlowsBean extends BaseDateBean {

            /**
             * Text, so parse it before arithmetic.
             */
            private String actualReturnValue;
            /**
             * An int, so user ids above 2147483647 do not fit.
             */
            private int toUserId;
            /**
             * A long time value kept as given; the class does no conversion.
             */
            private long dtCreate;

            public String getActualReturnValue() {
                return actualReturnValue;
            }

            public long getDtCreate() {
                return dtCreate;
            }

            public int getToUserId() {
                return toUserId;
            }

            public void setActualReturnValue(String actualReturnValue) {
                this.actualReturnValue = actualReturnValue;
            }

            public void setDtCreate(long dtCreate) {
                this.dtCreate = dtCreate;
            }

            public void setToUserId(int toUserId) {
                this.toUserId = toUserId;
            }
        }
    }
}

/*
 * Holds the decoded body of a withdraw-related response. It has one DataBean with account contact
 * details and a binding kind, plus a list of ResultBean entries, each naming a coin and carrying a
 * list of MappingListBean records. Data is read top-down, from response to DataBean to result list
 * to mapping list, through plain getters and setters with no checks.
 */
package com.albera.bitmarket.net.response;

import java.util.List;

public class WithdrawResp extends BaseResp {


    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }


    /**
     * This DataBean is static and extends BaseDateBean like the one in ModifyPassResp. However,
     * bindType is an int here and a String there, so code handling both needs a conversion.
     */
    public static class DataBean extends BaseDateBean{

        public String getAreaCode() {
            return areaCode;
        }

        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        public int getBindType() {
            return bindType;
        }

        public void setBindType(int bindType) {
            this.bindType = bindType;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public List<ResultBean> getResult() {
            return result;
        }

        public void setResult(List<ResultBean> result) {
            this.result = result;
        }

        /**
         * These fields are package-private and declared after their accessors. Code in the same
         * package can read or write them directly, bypassing the setters.
         */
        String areaCode;
        int bindType;
        String email;
        int id;
        String phone;
        /**
         * result is null until set, so callers walking it must handle null as well as an empty
         * list.
         */
        private List<ResultBean> result;


        /**
         * ResultBean carries its own bindType, separate from DataBean's, so the two values may
         * differ within one response.
         */
        public static class ResultBean {

            private int bindType;
            private String coinName;
            /**
             * coinType is a String here but an int in WithdrawAddrListResp.DataBean, so matching
             * entries across the two responses needs a conversion.
             */
            private String coinType;
            private String iconUrl;
            private List<MappingListBean> mappingList;

            public int getBindType() {
                return bindType;
            }

            public void setBindType(int bindType) {
                this.bindType = bindType;
            }

            public String getCoinName() {
                return coinName;
            }

            public void setCoinName(String coinName) {
                this.coinName = coinName;
            }

            public String getCoinType() {
                return coinType;
            }

            public void setCoinType(String coinType) {
                this.coinType = coinType;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public void setIconUrl(String iconUrl) {
                this.iconUrl = iconUrl;
            }

            public List<MappingListBean> getMappingList() {
                return mappingList;
            }

            public void setMappingList(List<MappingListBean> mappingList) {
                this.mappingList = mappingList;
            }

            public static class MappingListBean {

                private String iconUrl;
                private String name;
                /**
                 * priceScale and symbol are ints that read as 0 when absent. No meaning is
                 * attached to them here.
                 */
                private int priceScale;
                private int symbol;

                public String getIconUrl() {
                    return iconUrl;
                }

                public void setIconUrl(String iconUrl) {
                    this.iconUrl = iconUrl;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public int getPriceScale() {
                    return priceScale;
                }

                public void setPriceScale(int priceScale) {
                    this.priceScale = priceScale;
                }

                public int getSymbol() {
                    return symbol;
                }

                public void setSymbol(int symbol) {
                    this.symbol = symbol;
                }
            }
        }
    }

}

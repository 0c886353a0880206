package com.telrotia.hssdk.entity;

import java.util.List;

/**
 * Cashier data for one amount: pay methods, vouchers and welfare stamps. The checked flags are
 * set by the cashier dialog, not by the server.
 */
public class Payment {
    private ListBean list;

    public ListBean getList() {
        return list;
    }

    public static class ListBean {
        private List<PaymentMethodListBean> paymentMethodList;
        private List<VoucherListBean> voucherList;
        private List<WelfareStampsListBean> welfareStampsList;

        public List<PaymentMethodListBean> getPaymentMethodList() {
            return paymentMethodList;
        }

        public List<VoucherListBean> getVoucherList() {
            return voucherList;
        }

        public List<WelfareStampsListBean> getWelfareStampsList() {
            return welfareStampsList;
        }

        public static class PaymentMethodListBean {
            private int id;
            private String name;
            private String logo;
            /**
             * 1 marks the recommended method.
             */
            private int rec;
            /**
             * Balance, only for methods that have one.
             */
            private String total;
            private boolean checked;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getLogo() {
                return logo;
            }

            public int getRec() {
                return rec;
            }

            public String getTotal() {
                return total;
            }

            public boolean isChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }
        }

        public static class VoucherListBean {
            private int id;
            private String name;
            private String logo;
            private boolean checked;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getLogo() {
                return logo;
            }

            public boolean isChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }
        }

        /** A welfare stamp: the same fields as a voucher, listed after the vouchers. */
        public static class WelfareStampsListBean extends VoucherListBean {
        }
    }
}

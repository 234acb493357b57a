/*
 * Holds the order detail reply as Moshi maps it. The rCode and rMsg keys land in RCode and RMsg
 * through @Json, and the order itself sits under datas.result. OrderData is Serializable and
 * offers three getters beside its public fields.
 */
package kr.co.zenvotro.omp.data.model;

import com.squareup.moshi.Json;

import java.io.Serializable;

/**
 * Reply of the order detail (OrderViewModel.orderDetail), read by the order popup as RCode/RMsg.
 */
public class OrderDetail {
    @Json(name = "rCode") public String RCode;
    @Json(name = "rMsg") public String RMsg;
    public ResultMap datas;

    @Override
    public String toString() {
        // A missing datas prints null here instead of throwing.
        return "OrderDetail{" + RCode + ", " + RMsg + ", " + (datas == null ? null : datas.result) + "}";
    }

    public static class ResultMap {
        public OrderData result;
    }

    public static class OrderData implements Serializable {
        public String ORDER_NO;
        public String PBLS_CLNT_NO;
        public String STK_CODE;
        public String CORP_HANGL_NM;
        public String STOCK_TP_CODE_NM;
        public String IS_TONGIL;
        public String PUBLIC_YN;
        public String DEAL_TP;
        public String POST_ORD_STAT_CODE;
        public String MESSAGE;
        public Long DEAL_QTY;
        public Long DEAL_UPRC;
        public Integer RMQTY;

        public String getPOST_ORD_STAT_CODE() { return POST_ORD_STAT_CODE; }
        public String getDEAL_TP() { return DEAL_TP; }
        public Integer getRMQTY() { return RMQTY; }

        @Override
        public String toString() {
            // For example, a deal of 10 at 5000 ends as 10@5000, after the order number, stock
            // code and deal type.
            return ORDER_NO + " " + STK_CODE + " " + DEAL_TP + " " + DEAL_QTY + "@" + DEAL_UPRC;
        }
    }
}

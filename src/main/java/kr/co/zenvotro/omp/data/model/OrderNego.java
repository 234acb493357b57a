package kr.co.zenvotro.omp.data.model;

import com.squareup.moshi.Json;

import java.util.List;

/**
 * Reply of a negotiation request (ChatViewModel.requestNego): the order's negotiations, the new
 * one among them. Read as RCode/RMsg like OrderDetail.
 */
public class OrderNego {
    @Json(name = "rCode") public String RCode;
    @Json(name = "rMsg") public String RMsg;
    public List<OrderNegoItem> resultList;

    @Override
    public String toString() {
        return "OrderNego{" + RCode + ", " + RMsg + "}";
    }

    public static class OrderNegoItem {
        public String ORDER_NO;
        public String NEGO_SETT_STAT_CODE; // NegoStatusType
        public String DEAL_TP;
        public String RMQTY;

        public String getNEGO_SETT_STAT_CODE() { return NEGO_SETT_STAT_CODE; }
        public String getDEAL_TP() { return DEAL_TP; }
        public String getRMQTY() { return RMQTY; }
    }
}

package kr.co.zenvotro.omp.data.model;

import java.io.Serializable;

/**
 * A row of the order tab of the order list. Java fields with getters: the list row reads the
 * fields, the status badge (CustomNegoStatusView) calls the getters.
 */
public class Order {

    public static class OrderItem implements Serializable {
        public String ORDER_NO;
        public String PBLS_CLNT_NO; // 주문 등록 고객번호
        public String STK_CODE;
        public String IS_TONGIL;
        public String CORP_HANGL_NM;
        public String STOCK_TP_CODE_NM;
        public String PUBLIC_YN;
        public String DEAL_TP; // DealType: 10 매도, 20 매수
        public String POST_ORD_STAT_CODE; // 0 협상대기, 1 협상중
        public Long DEAL_QTY;
        public Long DEAL_UPRC;
        public Integer RMQTY; // 잔량

        public String getPOST_ORD_STAT_CODE() { return POST_ORD_STAT_CODE; }
        public String getDEAL_TP() { return DEAL_TP; }
        public Integer getRMQTY() { return RMQTY; }
    }
}

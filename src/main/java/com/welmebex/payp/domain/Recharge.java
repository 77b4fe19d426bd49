/*
 * Extends Bill with a uname, a moneyleft and a tradetype. It overrides Bill's tradetype accessors
 * so that they read and write the field declared here. Like BillInfo, it is Serializable without a
 * declared serialVersionUID.
 */
package com.welmebex.payp.domain;

import java.io.Serializable;

/**
 * 类名: Recharge <br>
 */
@SuppressWarnings("serial")
public class Recharge extends Bill implements Serializable {

    /** 构造参数 **/
    // userName
    private String uname;

    // moneyLeft
    private String moneyleft;

    // 订单类型
    private String tradetype;

    public Recharge() {
        super();
    }

    public Recharge(String uname, String moneyleft, String tradetype) {
        super();
        this.uname = uname;
        this.moneyleft = moneyleft;
        this.tradetype = tradetype;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getMoneyleft() {
        return moneyleft;
    }

    public void setMoneyleft(String moneyleft) {
        this.moneyleft = moneyleft;
    }

    /**
     * Neither override calls super, so a caller holding a Bill reference reads this class's field,
     * and Bill's own implementation is bypassed.
     */
    @Override
    public String getTradetype() {
        return tradetype;
    }

    @Override
    public void setTradetype(String tradetype) {
        this.tradetype = tradetype;
    }

    @Override
    public String toString() {
        // Prints only the three fields declared here, none inherited from Bill.
        return "Recharge [uname=" + uname + ", moneyleft=" + moneyleft + ", tradetype=" + tradetype + "]";
    }

}

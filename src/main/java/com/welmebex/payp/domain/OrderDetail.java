/*
 * Carries one order's details as strings. The fields under the returned-parameters marker start
 * null. The constructed-parameters fields below start with fixed defaults: a phone number, a
 * postcode, "0", "0000", an empty card, "0" and a URL. Setters may replace any of them. Every
 * accessor only copies its value, except getYmd, which falls back to a prefix of oid. Like the
 * other Serializable types here, it declares no serialVersionUID.
 */
package com.welmebex.payp.domain;

import java.io.Serializable;

/**
 * 类名: OrderDetail <br>
 */
public class OrderDetail implements Serializable{

    /** 返回参数 **/
    // 代码
    private String status;

    // 描述
    private String statusdesc;

    // 商户代码
    private String mid;

    // 订单号
    private String oid;

    // 商户自定义订单号
    private String orderindex;

    // 支付类型
    private String pmode;

    // 支付状态
    private String pstatus;

    // 支付描述
    private String pstring;

    // 金额
    private String amount;

    // 币种
    private String moneytype;

    // 是否已虚拟支付
    private String isvirement;

    // 签名串
    private String sign;

    // 支付成功时间
    private String paydate;

    // 商户数据包
    private String merdata;

    // 支付卡持卡人
    private String rcvname;

    // 卡号
    private String cardno;

    // 错误号
    private String errorcode;

    // 错误描述
    private String erroraction;

    // 返回时间
    private String responsetimes;

    // 商品图片
    private String orderimage;

    // 收货地址
    private String rcvaddr;

    // 手机账号
    private String ordmail;

    // 证件类型
    private String idtype;

    // 证件号码
    private String idnumber;

    // 下单时间
    private String orderdate;

    // 商户名称
    private String mername;

    // 商户订单号(我的订单查询出来的)
    private String merref;

    /**
     * A primitive boolean, so it starts false, and isFlag can never return null, unlike every
     * other field.
     */
    private boolean flag;

    /** 构造参数 **/
    // rcvtel
    private String rcvtel = "13600000000";

    // rcvpost
    private String rcvpost = "123456";

    // orderstatus
    private String orderstatus = "0";

    // ordername
    private String ordername = "0000";

    // card
    private String card = "";

    // viewtype
    private String viewtype = "0";

    // url
    private String url = "http://www.beijing.com.cn";

    // ymd
    private String ymd;

    // ordip
    private String ordip;

    /**
     * merref is the only field above flag that toString leaves out.
     */
    public String getMerref() {
        return merref;
    }

    public void setMerref(String merref) {
        this.merref = merref;
    }

    /**
     * Returns the preset URL until setUrl is called, and setUrl(null) then makes it null, with no
     * fallback to the default.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getViewtype() {
        return viewtype;
    }

    public void setViewtype(String viewtype) {
        this.viewtype = viewtype;
    }

    /**
     * card defaults to an empty string rather than null, so callers can append or compare it
     * without a null check until someone sets it to null.
     */
    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    /**
     * ordip has no default, so it stays null until set.
     */
    public String getOrdip() {
        return ordip;
    }

    public void setOrdip(String ordip) {
        this.ordip = ordip;
    }

    /**
     * Starts as "0000", and orderstatus and viewtype start as "0". These are strings, not numbers,
     * so comparisons must use equals.
     */
    public String getOrdername() {
        return ordername;
    }

    public void setOrdername(String ordername) {
        this.ordername = ordername;
    }

    public String getOrderstatus() {
        return orderstatus;
    }

    public void setOrderstatus(String orderstatus) {
        this.orderstatus = orderstatus;
    }

    /**
     * The value setYmd stored; until then derived from oid, the part before the first "-", e.g.
     * "123-45-6" gives "123". Unset, a null oid throws NullPointerException, and an oid without
     * "-" makes indexOf return -1, so substring throws StringIndexOutOfBoundsException.
     */
    public String getYmd() {
        return ymd != null ? ymd : oid.substring(0, oid.indexOf("-"));
    }

    /**
     * Passing null brings back the oid-based fallback in getYmd; any non-null value, even an empty
     * one, overrides it.
     */
    public void setYmd(String ymd) {
        this.ymd = ymd;
    }

    public String getRcvpost() {
        return rcvpost;
    }

    public void setRcvpost(String rcvpost) {
        this.rcvpost = rcvpost;
    }

    /**
     * rcvtel and rcvpost return their preset defaults until a setter replaces them.
     */
    public String getRcvtel() {
        return rcvtel;
    }

    public void setRcvtel(String rcvtel) {
        this.rcvtel = rcvtel;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusdesc() {
        return statusdesc;
    }

    public void setStatusdesc(String statusdesc) {
        this.statusdesc = statusdesc;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getOid() {
        return oid;
    }

    /**
     * While ymd is unset, the oid stored here decides what getYmd returns or whether it throws.
     * For example, an oid of "123-45-6" makes getYmd return "123".
     */
    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getOrderindex() {
        return orderindex;
    }

    public void setOrderindex(String orderindex) {
        this.orderindex = orderindex;
    }

    public String getPmode() {
        return pmode;
    }

    public void setPmode(String pmode) {
        this.pmode = pmode;
    }

    public String getPstatus() {
        return pstatus;
    }

    public void setPstatus(String pstatus) {
        this.pstatus = pstatus;
    }

    public String getPstring() {
        return pstring;
    }

    public void setPstring(String pstring) {
        this.pstring = pstring;
    }

    /**
     * The amount is kept as text with no parsing, scaling or format check, so arithmetic must
     * convert it first.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getMoneytype() {
        return moneytype;
    }

    public void setMoneytype(String moneytype) {
        this.moneytype = moneytype;
    }

    public String getIsvirement() {
        return isvirement;
    }

    public void setIsvirement(String isvirement) {
        this.isvirement = isvirement;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * paydate, orderdate and responsetimes are also raw strings, and nothing here checks or parses
     * their format.
     */
    public String getPaydate() {
        return paydate;
    }

    public void setPaydate(String paydate) {
        this.paydate = paydate;
    }

    public String getMerdata() {
        return merdata;
    }

    public void setMerdata(String merdata) {
        this.merdata = merdata;
    }

    public String getRcvname() {
        return rcvname;
    }

    public void setRcvname(String rcvname) {
        this.rcvname = rcvname;
    }

    public String getCardno() {
        return cardno;
    }

    /**
     * The card number is stored exactly as given, with no masking, and toString prints it in full.
     */
    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }

    public String getErroraction() {
        return erroraction;
    }

    public void setErroraction(String erroraction) {
        this.erroraction = erroraction;
    }

    public String getResponsetimes() {
        return responsetimes;
    }

    public void setResponsetimes(String responsetimes) {
        this.responsetimes = responsetimes;
    }

    public String getOrderimage() {
        return orderimage;
    }

    public void setOrderimage(String orderimage) {
        this.orderimage = orderimage;
    }

    public String getRcvaddr() {
        return rcvaddr;
    }

    public void setRcvaddr(String rcvaddr) {
        this.rcvaddr = rcvaddr;
    }

    public String getOrdmail() {
        return ordmail;
    }

    public void setOrdmail(String ordmail) {
        this.ordmail = ordmail;
    }

    public String getIdtype() {
        return idtype;
    }

    public void setIdtype(String idtype) {
        this.idtype = idtype;
    }

    public String getIdnumber() {
        return idnumber;
    }

    public void setIdnumber(String idnumber) {
        this.idnumber = idnumber;
    }

    public String getOrderdate() {
        return orderdate;
    }

    public void setOrderdate(String orderdate) {
        this.orderdate = orderdate;
    }

    public String getMername() {
        return mername;
    }

    public void setMername(String mername) {
        this.mername = mername;
    }

    /**
     * Named isFlag, not getFlag, following the bean convention for boolean properties, so
     * bean-based mappers see a property named flag.
     */
    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public String toString() {
        // Prints every field from status through mername plus flag, in declaration order. merref
        // and the constructed-parameter fields, rcvtel through ordip, are not included, so two
        // objects differing only there print alike.
        return "OrderDetail [status=" + status + ", statusdesc=" + statusdesc + ", mid=" + mid + ", oid=" + oid
                + ", orderindex=" + orderindex + ", pmode=" + pmode + ", pstatus=" + pstatus + ", pstring=" + pstring
                + ", amount=" + amount + ", moneytype=" + moneytype + ", isvirement=" + isvirement + ", sign=" + sign
                + ", paydate=" + paydate + ", merdata=" + merdata + ", rcvname=" + rcvname + ", cardno=" + cardno
                + ", errorcode=" + errorcode + ", erroraction=" + erroraction + ", responsetimes=" + responsetimes
                + ", orderimage=" + orderimage + ", rcvaddr=" + rcvaddr + ", ordmail=" + ordmail + ", idtype=" + idtype
                + ", idnumber=" + idnumber + ", orderdate=" + orderdate + ", mername=" + mername + ", flag=" + flag
                + "]";
    }

}

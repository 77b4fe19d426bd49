/*
 * Reply carrying an order's transaction serial number (tn): status, status text, merchant id,
 * order id, the tn itself in bankrefnumber, the signature, and a flag recording whether the
 * signature was verified. The class only stores these values. The flag stays false until a caller
 * checks sign and calls setFlag.
 */
package com.welmebex.payp.domain;

/**
 * 类名: TnMessage <br>
 * 订单交易流水号(tn)结果
 */
public class TnMessage {

	// 状态，0成功
	private String status;

	// 状态描述
	private String statusdesc;

	// 商户编号
	private String mid;

	// 订单号
	private String oid;

	// 交易流水号(tn)
	private String bankrefnumber;

	// 签名
	private String sign;

	// 签名是否验证通过
	private boolean flag;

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

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getBankrefnumber() {
		return bankrefnumber;
	}

	public void setBankrefnumber(String bankrefnumber) {
		this.bankrefnumber = bankrefnumber;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * A boolean field defaults to false, so a message never reads as verified unless setFlag(true)
	 * was called.
	 */
	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public String toString() {
		return "TnMessage [status=" + status + ", statusdesc=" + statusdesc + ", mid=" + mid + ", oid=" + oid
				+ ", bankrefnumber=" + bankrefnumber + ", sign=" + sign + ", flag=" + flag + "]";
	}

}

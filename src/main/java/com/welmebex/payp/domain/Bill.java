/*
 * Serializable base record for one bill or recharge line, with date, amount, status, order id,
 * income, expense and trade type all kept as Strings. Order id, income and expense have setters
 * but no getters, so nothing in this class reads them back.
 */
package com.welmebex.payp.domain;

import java.io.Serializable;

/**
 * 类名: Bill <br>
 * 账单基类(Recharge、BillInfo)
 */
@SuppressWarnings("serial")
public class Bill implements Serializable {

	// 日期
	private String date;

	// 金额
	private String money;

	// 交易状态
	private String status;

	// 订单号
	private String orderId;

	// 收入
	private String money_in;

	// 支出
	private String money_out;

	// 交易类型
	private String tradetype;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * The amount is a String, so no rounding, currency or number format is applied here.
	 */
	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setMoney_in(String money_in) {
		this.money_in = money_in;
	}

	public void setMoney_out(String money_out) {
		this.money_out = money_out;
	}

	public String getTradetype() {
		return tradetype;
	}

	public void setTradetype(String tradetype) {
		this.tradetype = tradetype;
	}

}

// Stand-in for the Play billing helper's Purchase (an in-app product bought).
package com.raltafen.quizi.InApp;

public class Purchase {

	private final String sku;
	private final String orderId;
	private final long purchaseTime;
	private final int purchaseState;
	private final String token;

	Purchase(String sku, String orderId, long purchaseTime, int purchaseState, String token) {
		this.sku = sku;
		this.orderId = orderId;
		this.purchaseTime = purchaseTime;
		this.purchaseState = purchaseState;
		this.token = token;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getToken() {
		return token;
	}
}

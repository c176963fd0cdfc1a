// Stand-in for the Play billing helper's Inventory (the products the user owns). Purchases made
// here are consumed at once, so the inventory owns nothing.
package com.raltafen.quizi.InApp;

public class Inventory {

	public Purchase getPurchase(String sku) {
		return null;
	}
}

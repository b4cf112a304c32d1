/*
 * Holds the ordered charge type codes for one purchase as a serializable value, so it can travel
 * in an intent extra; the list is kept as given, not copied.
 */
package com.cn.velnelin.chargelib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The charge types offered for one purchase (0 = PayPal, 1 = Fortumo SMS), in the order the charge
 * list shows them; handed to ChargeListActivity under the "chargeRule" extra.
 */
public class ChargeRule implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ArrayList<Integer> netChargeList;

	public ChargeRule(ArrayList<Integer> netChargeList) {
		this.netChargeList = netChargeList;
	}

	public ArrayList<Integer> getNetChargeList() {
		return netChargeList;
	}
}

/* Stand-in for a PayPal payment (billing that cannot be had here): it only holds what the app sets. */
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalPayment {
	private BigDecimal subtotal;
	private String currencyType;
	private String recipient;
	private String merchantName;
	private String memo;
	private String customID;

	public void setSubtotal(BigDecimal subtotal) {
		this.subtotal = subtotal;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setCustomID(String customID) {
		this.customID = customID;
	}
}

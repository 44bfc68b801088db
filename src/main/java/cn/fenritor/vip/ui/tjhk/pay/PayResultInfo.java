package cn.fenritor.vip.ui.tjhk.pay;

/**
 * A payment's result; its JSON goes to the page's callback.
 */
public class PayResultInfo {
	/**
	 * Setters only. Gson leaves out null fields by default, so an unset field is absent from the
	 * page's JSON.
	 */
	private String payType;
	private String payResult;
	private String payResultCode;

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setPayResult(String payResult) {
		this.payResult = payResult;
	}

	public void setPayResultCode(String payResultCode) {
		this.payResultCode = payResultCode;
	}
}

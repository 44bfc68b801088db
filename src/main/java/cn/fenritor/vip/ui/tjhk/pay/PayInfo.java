package cn.fenritor.vip.ui.tjhk.pay;

/**
 * A payment's parameters, as the page sends them.
 */
public class PayInfo {
	private String out_trade_no;// order number; with payFlow "1" the order string the server signed
	private String payFlow;// "1": the server signed the order
	private String djdm;// business document code
	private String userName;// mini program's original id
	private String path;// mini program page path
	private String shh;// partner (merchant) id
	private String skzh;// seller account
	private String key;// private key (Alipay: PKCS8, Base64; WeChat: API key)
	private String subject;// subject
	private String body;// body
	private String price;// amount
	private String hddz;// notify URL

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	/**
	 * Only "1" means the server built the order; null or any other value makes AlipayTools build
	 * and sign it.
	 */
	public String getPayFlow() {
		return payFlow;
	}

	public void setPayFlow(String payFlow) {
		this.payFlow = payFlow;
	}

	public void setDjdm(String djdm) {
		this.djdm = djdm;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getShh() {
		return shh;
	}

	public void setShh(String shh) {
		this.shh = shh;
	}

	public String getSkzh() {
		return skzh;
	}

	public void setSkzh(String skzh) {
		this.skzh = skzh;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * Kept as text and put into total_fee unchanged, so it must already be written as the amount
	 * to charge, e.g. "0.01".
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	public String getHddz() {
		return hddz;
	}

	public void setHddz(String hddz) {
		this.hddz = hddz;
	}
}

/*
 * Builds a signed order string for Alipay payments: getNewOrderInfo joins quoted key="value" pairs
 * from an AlipayEntity and the caller's order details, then has sign produce a Base64 signature
 * over that text with the entity's key and appends it with sign_type.
 */
package com.renrarix.scjy.manager;

import com.renrarix.scjy.data.entity.onlinepay.AlipayEntity;
import com.renrarix.scjy.util.normal.Base64;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class AlipayManager
{
	public static String getNewOrderInfo(AlipayEntity alipay, String orderId, String title, String body, String money)
	{
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("service=\"" + alipay.getService() + "\"");
		stringBuilder.append("&partner=\"" + alipay.getPartner() + "\"");
		stringBuilder.append("&_input_charset=\"" + alipay.getInputCharset() + "\"");
		stringBuilder.append("&out_trade_no=\"" + orderId + "\"");
		stringBuilder.append("&subject=\"" + title + "\"");
		stringBuilder.append("&body=\"" + body + "\"");
		stringBuilder.append("&total_fee=\"" + money + "\"");
		stringBuilder.append("&payment_type=\"" + alipay.getPaymentType() + "\"");
		stringBuilder.append("&seller_id=\"" + alipay.getSellerId() + "\"");
		stringBuilder.append("&notify_url=\"" + URLEncoder.encode(alipay.getNotifyUrl()) + "\"");
		// The text is captured before sign and sign_type are appended, so the signature covers
		// only the order fields above.
		String orderInfo = stringBuilder.toString();
		String sign = sign(orderInfo, alipay.getSign(), alipay.getSignType());
		stringBuilder.append("&sign=\"" + URLEncoder.encode(sign) + "\"");
		stringBuilder.append("&sign_type=\"RSA\"");
		return new String(stringBuilder);
	}

	private static String sign(String content, String sk, String type)
	{
		try
		{
			String charset = "UTF-8";
			// The key string is Base64-decoded and read as PKCS#8 private key bytes; type names
			// both the key algorithm and the signature suffix, so type "RSA" gives the algorithm
			// "SHA1WithRSA".
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(sk));
			KeyFactory keyf = KeyFactory.getInstance(type);
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);
			Signature signature = Signature.getInstance("SHA1With" + type);
			signature.initSign(priKey);
			signature.update(content.getBytes(charset));
			byte[] signed = signature.sign();
			return Base64.encode(signed);

		} catch (Exception e)
		{
			// Any failure in decoding, key parsing or signing is printed here and the method then
			// returns null.
			e.printStackTrace();
		}

		return null;
	}
}

/*
 * Signs a string with an RSA private key given as Base64-encoded PKCS8, choosing SHA256WithRSA or
 * SHA1WithRSA by the rsa2 flag, and returns the signature Base64-encoded.
 */
package cn.drabevex.android.pay.alipay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 本类目的在于处理RSA算法，以符合alipay规范的RSA标准算法
 */
public class AliPaySignUtils {
    private static final String ALGORITHM = "RSA";
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
    private static final String SIGN_SHA256RSA_ALGORITHMS = "SHA256WithRSA";
    private static final String DEFAULT_CHARSET = "UTF-8";

    private static String getAlgorithms(boolean rsa2) {
        return (rsa2 ? SIGN_SHA256RSA_ALGORITHMS : SIGN_ALGORITHMS);
    }

    /**
     * 签名算法
     *
     * @param content 待签名内容
     * @param pkcs8 Base64 编码的 PKCS8 私钥
     * @param rsa2 是否使用 SHA256WithRSA
     *
     * @return 返回签名字符串，失败时返回 null
     */
    public static String sign(String content, String pkcs8, boolean rsa2) {
        try {
            final PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(AliPayBase64.decode(pkcs8));
            final KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);
            final PrivateKey priKey = keyf.generatePrivate(priPKCS8);
            final Signature signature = Signature.getInstance(getAlgorithms(rsa2));
            signature.initSign(priKey);
            // The content is signed as its UTF-8 bytes, so a verifier must encode the same text
            // the same way.
            signature.update(content.getBytes(DEFAULT_CHARSET));
            byte[] signed = signature.sign();
            return AliPayBase64.encode(signed);
        } catch (Exception e) {
            // Any failure, such as bad Base64, a key that is not PKCS8 RSA or null content, yields
            // null instead of throwing, so callers must check for it.
            return null;
        }
    }

}

/*
 * Wraps JCA RSA operations behind string methods: PKCS#1 encryption in both key directions, plus
 * SHA1withRSA signing and verification. Text is encoded as GBK, and ciphertext and signatures
 * travel as Base64. initKeyPair registers raw key streams per integer id. They are parsed on first
 * use, the public key from an X.509 certificate and the private key from PKCS#8 bytes, then cached
 * in the same per-id map. The string methods catch every exception, log it and return null or
 * false.
 */
package com.welmebex.payp.utils;

import com.payease.andrjson.base64.BASE64Decoder;
import com.payease.andrjson.base64.BASE64Encoder;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Hashtable;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaPayease {
	public static String TAG = RsaPayease.class.getName();

	protected static final String ALGORITHM = "RSA";
	protected static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
	protected static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/**
	 * Created lazily by getInstance. All static helpers share this one instance and its key map.
	 */
	private static RsaPayease rsaPayease = null;

	BASE64Encoder base64En = new BASE64Encoder();
	BASE64Decoder base64De = new BASE64Decoder();

	/**
	 * Maps an Integer id to a Hashtable holding the "PublicKeyFile" and "PrivateKeyFile" streams,
	 * plus the parsed "PublicKey" and "PrivateKey" once loaded.
	 */
	private Map keyPairMap = new Hashtable();

	private RsaPayease() {

	}

	public static RsaPayease getInstance() {
		if (rsaPayease == null) {
			log("new Instance...");
			rsaPayease = new RsaPayease();

		}
		return rsaPayease;

	}

	private static void log(String msg) {
		ViewUtils.log(TAG, msg);
	}

	public void reset() {
		// Drops every registered id and cached key. Later operations fail with KeyStoreException
		// until initKeyPair is called again.
		keyPairMap = null;
		keyPairMap = new Hashtable();
	}

	public void initKeyPair(int id, DataInputStream PublicKey,
			DataInputStream PrivateKey) {
		// Each call builds a fresh entry, so re-registering an id discards its cached keys and the
		// next use reparses the new streams. Hashtable rejects null values, so a null stream
		// throws NullPointerException here.
		Map item = new Hashtable();
		item.put("PublicKeyFile", PublicKey);
		item.put("PrivateKeyFile", PrivateKey);
		keyPairMap.put(id, item);
	}

	private synchronized PrivateKey loadPrivateKey(int keyIdx)
			throws IOException, GeneralSecurityException {
		Map item = null;
		// An unregistered id throws KeyStoreException, which the string-level callers catch and
		// turn into null or false.
		if (keyPairMap.get(keyIdx) != null) {
			item = (Map) keyPairMap.get(keyIdx);
		} else {
			throw new KeyStoreException("没有找到对应的密钥!");
		}
		// The cache is required because the stream is read to the end and closed below, so a
		// second parse of it would find no data.
		if (item.get("PrivateKey") != null)
			return (PrivateKey) item.get("PrivateKey");
		else {
			DataInputStream dis = (DataInputStream) item.get("PrivateKeyFile");
			log("loadPrivateKey from file...");

			// read from the stream that initKeyPair stored
			ByteArrayOutputStream privKeyOut = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Reads in 1024-byte chunks until read returns -1, so a key of any length is collected
			// whole.
			for (int len; (len = dis.read(buffer)) != -1;) {
				privKeyOut.write(buffer, 0, len);
			}
			byte[] privKeyBytes = privKeyOut.toByteArray();

			dis.close();

			KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);

			// The bytes must be a PKCS#8 DER private key; anything else makes generatePrivate
			// throw InvalidKeySpecException.
			PKCS8EncodedKeySpec privSpec = new PKCS8EncodedKeySpec(
					privKeyBytes);

			PrivateKey rsaPrivateKey = keyFactory
					.generatePrivate(privSpec);

			item.put("PrivateKey", rsaPrivateKey);

			return rsaPrivateKey;
		}

	}

	private synchronized PublicKey loadCertificate(int keyIdx)
			throws NoSuchAlgorithmException, IOException,
			InvalidKeySpecException, CertificateException, KeyStoreException {

		Map item = null;
		if (keyPairMap.get(keyIdx) != null) {
			item = (Map) keyPairMap.get(keyIdx);
		} else {
			throw new KeyStoreException("没有找到对应的密钥!");
		}
		if (item.get("PublicKey") != null)
			return (PublicKey) item.get("PublicKey");
		else {
			DataInputStream pubKeyStream = (DataInputStream) item
					.get("PublicKeyFile");
			log("loadCertificate from file...");

			CertificateFactory certificatefactory = CertificateFactory
					.getInstance("X.509");

			// The stream must hold an X.509 certificate, not a bare public key. Only the
			// certificate's public key is kept, and the stream is left open.
			Certificate mRootCertificate = certificatefactory
					.generateCertificate(pubKeyStream);

			PublicKey rsaPublicKey = mRootCertificate.getPublicKey();
			item.put("PublicKey", rsaPublicKey);

			return rsaPublicKey;
		}

	}

	private static synchronized byte[] PublicKeyEncrypt(byte[] text,
			PublicKey key) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException {

		// A new Cipher is created per call. With PKCS#1 padding, one call handles one block of at
		// most the key size minus 11 bytes, for example 245 bytes with a 2048-bit key. Longer
		// input throws IllegalBlockSizeException.
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] cipherText = cipher.doFinal(text);
		return cipherText;
	}

	private static synchronized byte[] PrivateKeyDecrypt(byte[] text,
			PrivateKey key) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException {

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] decryptedText = cipher.doFinal(text);
		return decryptedText;
	}

	/**
	 * The instance method with the same name and (int, String) arguments calls this overload,
	 * because it passes a byte[] and a PrivateKey.
	 */
	public static byte[] PrivateKeyEncrypt(byte[] text, PrivateKey key)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(text);
	}

	private static byte[] PublicKeyDecrypt(byte[] text, PublicKey key)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(text);
	}

	private static synchronized byte[] PrivateKeySign(byte[] text,
			PrivateKey key) throws GeneralSecurityException {

		// Signs the whole byte array with SHA1withRSA. Verification must hash identical bytes, so
		// both sides must use the same GBK encoding of the text.
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initSign(key);
		signature.update(text);
		byte[] signatureText = signature.sign();
		return signatureText;
	}

	private static synchronized boolean PublicKeyVerify(byte[] text,
			byte[] signatureText, PublicKey key) throws GeneralSecurityException {

		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initVerify(key);
		signature.update(text);
		return signature.verify(signatureText);
	}

	/**
	 * Encodes the text as GBK, encrypts it with the id's certificate key and Base64-encodes the
	 * result. Any failure, including an unknown id or oversized input, is logged and returns null.
	 */
	public String PublicKeyEncrypt(int keyIdx, String clearText) {
		String retValue = null;
		try {

			PublicKey rsaPublicKey = this.loadCertificate(keyIdx);
			log(rsaPublicKey.toString());

			// Resolves to the private static byte[] overload rather than this method, because the
			// arguments are a byte[] and a PublicKey.
			byte[] cryptData = PublicKeyEncrypt(clearText.getBytes("GBK"),
					rsaPublicKey);
			retValue = base64En.encode(cryptData);

		} catch (Exception e) {
			log("公钥加密异常");
			e.printStackTrace();
		}
		return retValue;

	}

	public String PrivateKeyEncrypt(int keyIdx, String clearText) {
		String retValue = null;
		try {

			PrivateKey rsaPrivateKey = this.loadPrivateKey(keyIdx);
			byte[] cryptData = PrivateKeyEncrypt(clearText.getBytes("GBK"),
					rsaPrivateKey);
			retValue = base64En.encode(cryptData);

		} catch (Exception e) {
			log("私钥加密异常");
			e.printStackTrace();
		}
		return retValue;

	}

	public String PublicKeyDecrypt(int keyIdx, String data) {
		String retValue = null;
		try {
			PublicKey rsaPublicKey = this.loadCertificate(keyIdx);
			byte[] dataByte = base64De.decodeBuffer(data);
			byte[] clearData = PublicKeyDecrypt(dataByte, rsaPublicKey);
			// The decrypted bytes are read back as GBK, matching the encoding the encrypt methods
			// use.
			retValue = new String(clearData, "GBK");

		} catch (Exception e) {
			log("RSA公钥解密异常");
			e.printStackTrace();
		}
		return retValue;

	}

	/**
	 * Inverse of PublicKeyEncrypt: Base64-decodes, decrypts with the id's private key and decodes
	 * the bytes as GBK. Returns null on any failure.
	 */
	public String PrivateKeyDecrypt(int keyIdx, String data) {
		String retValue = null;
		try {
			PrivateKey rsaPrivateKey = this.loadPrivateKey(keyIdx);
			byte[] dataByte = base64De.decodeBuffer(data);
			byte[] clearData = PrivateKeyDecrypt(dataByte, rsaPrivateKey);
			retValue = new String(clearData, "GBK");

		} catch (Exception e) {
			log("RSA私钥解密异常");
			e.printStackTrace();
		}
		return retValue;

	}

	public String PrivateKeySign(int keyIdx, String data) {
		String retValue = null;
		try {
			PrivateKey rsaPrivateKey = this.loadPrivateKey(keyIdx);
			byte[] dataByte = data.getBytes("GBK");
			byte[] signData = PrivateKeySign(dataByte, rsaPrivateKey);
			retValue = base64En.encodeBuffer(signData);

		} catch (Exception e) {
			log("RSA私钥签名异常");
			e.printStackTrace();
		}
		return retValue;

	}

	public boolean PublicKeyVerify(int keyIdx, String data, String signData) {
		boolean retValue = false;
		try {
			PublicKey rsaPublicKey = this.loadCertificate(keyIdx);
			byte[] dataByte = data.getBytes("GBK");
			// The signature arrives as Base64 and the data as GBK text. A false result means
			// either a mismatch or an exception, since both leave retValue false.
			byte[] signDataByte = base64De.decodeBuffer(signData);

			retValue = PublicKeyVerify(dataByte, signDataByte, rsaPublicKey);

		} catch (Exception e) {
			log("RSA公钥验签异常");
			e.printStackTrace();
		}
		return retValue;

	}

	/**
	 * Returns the live map itself, so changes made through it affect later key lookups.
	 */
	public Map getKeyPairMap() {
		return keyPairMap;
	}

	public static String encodeStr(DataInputStream PubDataInputStream,
			DataInputStream PriDataInputStream, String src) {
		RsaPayease rsaPayease = RsaPayease.getInstance();
		// Re-registering id 2 on every call means the certificate is parsed again each time from
		// the newly supplied stream.
		rsaPayease.initKeyPair(2, PubDataInputStream, PriDataInputStream);
		log("公钥加密原文：" + src);
		String encodeStr = rsaPayease.PublicKeyEncrypt(2, src);
		log("公钥加密密文：" + encodeStr);
		return encodeStr;

	}

	public static String decodeStr(String decStr) {
		RsaPayease rsaPayease = RsaPayease.getInstance();
		// Uses id 2 as left by the last encodeStr or initKeyPair(2, ...). If nothing is
		// registered, the result is null.
		String src = rsaPayease.PublicKeyDecrypt(2, decStr);
		return src;

	}

	/**
	 * Runs each operation pair on key id 1 and logs the results. It verifies a fixed signature,
	 * encrypts then decrypts in both key directions, and signs then verifies.
	 */
	public static void main(String[] args) {
		RsaPayease rsaPayease = RsaPayease.getInstance();
		String clearText = "6057201302184";

		try {
			String sign = "SifYwpgeqcrFPOXTej7g57Unf93ND/HK0yV1fyHRtv0ThaPn2Ck/We93Br0J1lRhbYnR7Hze1AJqRTdQT8NsyLMZ+js/+VPGRONH71puB+XrwEnHKV4+HlvN1xEaverT5JbRrZmVFTaTf17hHEPS1NeEDzCFC+yZB5nMfw6fgBfYjUBYqnXOKnyFpy37YjQlwd/KVUBjoPWwwZIljekLuJDN8o0Bx0zmafWiDrae5JmFyipm1XCfzu4ywkZumf3juJNZI7Akf1kax1Z84VsTov4GzFkXb0wTcfuwuiwdzPuUDmEhGCLdAl3xuPtiWysbTDDmfX/MjrV5Oyazn3NCyw==";
			log("公钥验签："+rsaPayease.PublicKeyVerify(1, clearText, sign));
			log("公钥加密原文：" + clearText);
			log("公钥加密密文：" + rsaPayease.PublicKeyEncrypt(1, clearText));
			log("私钥解密明文："
					+ rsaPayease.PrivateKeyDecrypt(1, rsaPayease
							.PublicKeyEncrypt(1, clearText)));

			log("私钥加密密文：" + rsaPayease.PrivateKeyEncrypt(1, clearText));
			log("公钥解密明文："
					+ rsaPayease.PublicKeyDecrypt(1, rsaPayease
							.PrivateKeyEncrypt(1, clearText)));

			log("私钥签名：" + rsaPayease.PrivateKeySign(1, clearText));
			log("公钥验签："
					+ rsaPayease.PublicKeyVerify(1, clearText, rsaPayease
							.PrivateKeySign(1, clearText)));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static boolean publicKeyVerfiy(String data, String signData) {
		RsaPayease rsaPayease = RsaPayease.getInstance();
		// Like decodeStr, it relies on id 2 already being registered; otherwise it logs the
		// exception and returns false.
		boolean verified=rsaPayease.PublicKeyVerify(2, data, signData);
		log("公钥验签："+verified);
		return verified;
	}

}

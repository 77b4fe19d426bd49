/*
 * Connects UI code to the RsaPayease singleton. Encryption opens key assets through the Context
 * and registers them under key id 2 before encrypting. Decryption and verification reuse whatever
 * id 2 already holds, so calling enRsaDerStr first is what lets deRsaDerStr and PublicKeyVerify
 * find a key.
 */
package com.welmebex.payp.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RSATools {
	
	public static String enRsaDerStr(Context context,String src){
		DataInputStream PubDataInputStream=null;
		DataInputStream PriDataInputStream=null;
		try {
			InputStream pubStream=context.getAssets().open("TestPayeasePublic.der");
			PubDataInputStream=new DataInputStream(pubStream);
			InputStream priStream=context.getAssets().open("TestPayeasePublic.der");
			// If an open fails, the streams stay null and are still passed on. initKeyPair then
			// stores them in a Hashtable, which throws NullPointerException for null values.
			// Ownership of the open streams passes to RsaPayease, which reads them lazily.
			PriDataInputStream=new DataInputStream(priStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return RsaPayease.encodeStr(PubDataInputStream,PriDataInputStream,src);
	}
	
	public static String deRsaDerStr(String decStr){
		return RsaPayease.decodeStr(decStr);
		
	}
	
	public static boolean PublicKeyVerify(String data,String signData ){
		return RsaPayease.publicKeyVerfiy(data, signData);
	}
}

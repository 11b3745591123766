/*
 * Computes the SHA-512 digest of a string as lowercase hex. GetSha512 reports success and stores
 * the text, and getResult then returns it. The result stays "" until a call succeeds, and a failed
 * call leaves the earlier result in place.
 */
package com.priralio.GCAClient.setting;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha512Hasher {
    private String result = "";

    public boolean GetSha512(String str){
        boolean success = false;
        try{
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            // getBytes with no argument encodes using the platform default charset.
            digest.update(str.getBytes());
            StringBuffer sb = new StringBuffer();
            byte[] data = digest.digest();
            for(int i=0; i < data.length; i++){
                // Masking with 0xff maps the signed byte to 0 to 255. A one-digit value such as 10
                // gives "a" and is padded to "0a", so the 64 bytes yield 128 characters.
                String hex = Integer.toHexString(0xff & data[i]);
                if(hex.length() == 1) sb.append('0');
                sb.append(hex);
            }
            result = sb.toString();

            success = true;
        } catch(NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        
        return success;
    }

    public String getResult(){
        return result;
    }
}

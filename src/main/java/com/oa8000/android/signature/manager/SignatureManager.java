/*
 * Wraps the SignatureManagerWs service for signature uploads and turns its JSON reply into a plain
 * path string. uploadSignImg returns the "info" value with backslashes removed, or null when the
 * value is empty or the call throws.
 */
package com.oa8000.android.signature.manager;

import com.oa8000.android.dao.SignatureManagerWs;
import com.oa8000.android.util.Util;

import org.json.JSONObject;

public class SignatureManager {
	private SignatureManagerWs signatureService;
	
	public SignatureManager() {
		
		if(signatureService == null) {
			signatureService = new SignatureManagerWs();
		}
	}
	/**
	 * 上传签名图片
	 * @param data 图片流
	 * @return
	 */
	public String uploadSignImg(byte[] data,String jsonOption) {
		// Stays null unless the service returns a usable "info" value.
		String rs = null;
        try {
            if (signatureService != null) {
                JSONObject result = signatureService.uploadSignImg(data,jsonOption);
                // A missing "info" key yields the default "", which the next check turns into
                // null.
                rs = Util.getJasonValue(result, "info", "");
                if ("".equals(rs)) {
                    rs = null;
                }
                // Removes every backslash, e.g. an info of upload\/sign\/image.jpg becomes
                // upload/sign/image.jpg.
                if(rs != null && rs.contains("\\")){
                    rs = rs.replace("\\","");
                }
                System.out.println("result。。。。" + rs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
	}
}

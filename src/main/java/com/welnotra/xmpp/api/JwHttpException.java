/*
 * Checked exception for HTTP request failures that carries a message and an optional extra string,
 * which stays null with the one-argument constructor.
 */
package com.welnotra.xmpp.api;

public class JwHttpException extends Exception {
    private static final long serialVersionUID = 7145276808700063584L;
    private String mExtra;

    public JwHttpException(String detailMessage) {
        super(detailMessage);
    }
    
    public JwHttpException(String detailMessage, String extra) {
        super(detailMessage);
        mExtra = extra;
    }
    
    public String getExtra(){
        return mExtra;
    }
}

/*
 * Checked exception that pairs a ConnError with an optional message id; its message text is
 * whatever the error's format method builds from the given arguments.
 */
package com.evvelio.xjsp.errors;

public class ConnectionException extends Exception {
    private final ConnError error;
    private final String messageId;
    
    public ConnectionException(ConnError error, String... args){
        this(null, error, args);
    }

    public ConnectionException(String messageId, ConnError error, String... args){
        super(error.format(args));
        this.error = error;
        this.messageId = messageId;                
    }
    
    public int getErrorCode() {
        return error.getCode();
    }
    
    /**
     * Null when the exception was built without an id.
     */
    public String getMessageId(){
        return messageId;
    }

    public ConnError getError() {
        return error;
    }
    
}

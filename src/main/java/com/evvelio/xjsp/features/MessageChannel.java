/*
 * Writes UTF-8 JSON text over one socket channel. Every public method is synchronized on the
 * instance, so ids drawn from the shared counter stay unique and each fragment goes out whole,
 * without interleaving with another. A write failure closes the channel instead of throwing.
 */
package com.evvelio.xjsp.features;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageChannel {
    private static final Logger logger = LoggerFactory.getLogger(MessageChannel.class);
    private static final Charset UTF8 = Charset.forName("UTF-8"); 

    private final SocketChannel channel;
    private long lastId;
    
    public MessageChannel(SocketChannel channel){
        this.channel = channel;
        this.lastId = 0;
    }
    
    public synchronized void sendFragment(String fragment){
        ByteBuffer buff = ByteBuffer.wrap(fragment.getBytes(UTF8));
        try {
            // A single write may send only part of the buffer, so the loop repeats until every
            // byte has gone out.
            while(buff.hasRemaining()){
                channel.write(buff);
            }
        } catch (IOException ex) {
            logger.error("Closing connection on exception", ex);
            // The IOException is logged and not rethrown, so callers see only the closed channel.
            close();
        }                                                
    }

    public synchronized void sendMessage(String feature, String type, Object payload, FeatureMap featureMap){
        Message message = new ImmutableMessage(feature, type, payload, nextId());        
        String data = message.toJSONObject(featureMap).toJSONString();
        sendFragment(data);
    }
    
    public synchronized void sendErrorMessage(Object payload){
        JSONObject message = new JSONObject();
        message.put("id", nextId());
        message.put("type", "xjsp:error");
        message.put("message", payload);
        sendFragment(message.toJSONString());
    }

    /**
     * Wraps the code, the text and the source id into the payload of an xjsp:error message.
     */
    public synchronized void sendErrorMessage(int errorCode, String errorMessage, String sourceId){
        JSONObject payload = new JSONObject();
        payload.put("code", errorCode);
        payload.put("message", errorMessage);
        payload.put("id", sourceId);
        sendErrorMessage(payload);
    }
        
    public synchronized void close(){
        try {
            this.channel.close();
        } catch (IOException ex) {
            logger.error("Unexpected exception", ex);
        }
    }
        
    /**
     * Pre-increments, so the first id is "1"; callers must hold the instance lock.
     */
    private String nextId(){
        return Long.toString(++lastId);
    }
    
}

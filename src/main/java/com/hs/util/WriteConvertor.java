/*
 * Encodes characters onto an IntermediateOutputStream and ignores close, so the stream stays open;
 * recycle flushes pending characters while that stream is disabled, then enables it again.
 */
package com.hs.util;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

final class WriteConvertor extends OutputStreamWriter {

    /**
     * The same stream handed to the superclass, kept so recycle can disable and enable it.
     */
    private IntermediateOutputStream ios;
    
    public WriteConvertor( IntermediateOutputStream out, String enc) throws UnsupportedEncodingException {
        super(out, enc);
        ios = out;
    }
    
    // ignore!
    public final void close() throws IOException { }
    
    public final void flush() throws IOException {
        super.flush();
    }
    
    public final void write(char cbuf[], int off, int len) throws IOException{
        super.write(cbuf, off , len);
    }
    
    /**
     * Flushes buffered characters while the underlying stream is disabled.
    */
    public final void recycle(){
        ios.disable();
        try{
            // A flush Exception is caught and printed, so enable still runs afterwards.
            flush();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        ios.enable();
    }
}

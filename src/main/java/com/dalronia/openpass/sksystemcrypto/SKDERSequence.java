/*
 * Builds and splits DER SEQUENCE items on top of SKDERBase. encode joins already-encoded elements
 * in list order and wraps them under tag 0x30. parse returns each child of one SEQUENCE as a whole
 * TLV. decode returns only the value parts of TLVs laid end to end.
 */
package com.dalronia.openpass.sksystemcrypto;

import java.util.Vector;

public class SKDERSequence extends SKDERBase {
    
    /**
     * Starts at offset 0 with no outer header, drops tags, and stops without error at the first
     * element getValue rejects.
     */
    public static Vector<byte[]> decode(byte[] src)
    {
        Vector<byte[]> values = new Vector<byte[]>();

    		int offset = 0;
    		while(offset < src.length) {
		    int headerLength = SKDERBase.getLengthFieldLength(src, offset) + 1;
    		    byte[] value = SKDERBase.getValue(src, offset);
    		    
    		    if(value == null) {
                    break;
    		    }
    		    
    		    values.add(value);
    		    
    		    offset += headerLength + value.length;
    		}

        return values;
    }

    public static byte[] encode(Vector<byte[]> list) {
	int totalLen = 0;

	for(int i = 0; i < list.size(); i++) {
	    byte[] b = list.get(i);
	    totalLen += b.length;
	}

	byte[] values = new byte[totalLen];

	int offset = 0;
	for(int i = 0; i < list.size(); i++) {
	    byte[] b = list.get(i);
	    System.arraycopy(b, 0, values, offset, b.length);
	    offset += b.length;
	}  

	return encode(values);
    }



    public static byte[] encode(byte[] src)
    {

	return encodeTLV(TAG_SEQUENCE, src);
    }
    
    public static Vector<byte[]> parse(byte[] src) {
	Vector<byte[]> values = new Vector<byte[]>();

	// Skips the outer tag and length field without checking the tag; a child with an invalid total
	// length, or one that runs past the end, ends the loop.
	int offset = SKDERBase.getLengthFieldLength(src) + 1;
	while(offset < src.length) {
	    int len = SKDERBase.getTotalLength(src, offset);
	    
	    if(len <= 0 || len > src.length - offset) {
	        break;
	    }
	    
	    byte[] value = new byte[len];
	    System.arraycopy(src, offset, value, 0, value.length);
	    
	    values.add(value);
	    
	    offset += len;
	}

	return values;
    }
}

/*
 * Encodes and reads DER tag-length-value items at the byte level. encodeTLV writes a tag, a length
 * field from encodeLengthField, and the value. The readers take an array and the offset of a tag
 * byte and work out header, value and total sizes. getValueLength is the bounds check the others
 * rely on: getValue and getTotalLength give null or -1 whenever it fails. SKDEROid and
 * SKDERSequence use the tag constants.
 */
package com.dalronia.openpass.sksystemcrypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

public class SKDERBase 
{
	public static final byte TAG_BOOLEAN            = 0x01;
	public static final byte TAG_INTEGER            = 0x02;
	public static final byte TAG_BIT_STRING         = 0x03;
	public static final byte TAG_OCTET_STRING       = 0x04;
	public static final byte TAG_NULL               = 0x05;
	public static final byte TAG_OID                = 0x06;
	public static final byte TAG_ENUMERATED         = 0x0a;
	public static final byte TAG_PRINTABLE_STRING   = 0x13;
	public static final byte TAG_IA5_STRING         = 0x16;
	public static final byte TAG_VISIBLE_STRING     = 0x1a;
	public static final byte TAG_SEQUENCE           = 0x30;
	
	/**
	 * DER 길이 필드를 인코딩한다.
	 */
	
	public static byte[] encodeLengthField(int length) {
		ByteArrayOutputStream totalValue = new ByteArrayOutputStream();

		// Lengths 0 to 127 use the one-byte short form. Larger lengths get 0x80 plus a byte count,
		// then the BigInteger bytes without a sign byte. For example, 200 becomes 0x81 0xC8 and
		// 300 becomes 0x82 0x01 0x2C.
		if(length < 128) {
			totalValue.write((byte)length);
		} else {
			try {
				BigInteger bigInt = BigInteger.valueOf(length);
				byte[] b = bigInt.toByteArray();
				// toByteArray adds a 0x00 sign byte when the leading byte has its top bit set, as
				// with 200 giving {0x00, 0xC8}; removing it keeps the count after 0x80 equal to
				// the real number of length bytes.
				if(b[0] == 0) {
					b = java.util.Arrays.copyOfRange(b, 1, b.length);
				}
				totalValue.write(b.length + 0x80);
				totalValue.write(b);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		return totalValue.toByteArray();
	}

	/**
	 * The header carries the length argument, but all of value is written. The two agree only when
	 * length equals value.length; for BIT STRING, one is added here for the extra byte. Returns
	 * null if a write throws.
	 */
	public static byte[] encodeTLV(byte tagValue, int length, byte[] value) {
		ByteArrayOutputStream totalValue = new ByteArrayOutputStream();

		try {
			totalValue.write(tagValue);
			
			// BIT STRING 은 미사용 비트 수를 나타내는 0x00 바이트가 값 앞에 붙는다
			if(tagValue == TAG_BIT_STRING) {
			    length += 1;
			}
			
		    	totalValue.write(encodeLengthField(length));
		    	if(tagValue == TAG_BIT_STRING) {
		    	    totalValue.write((byte)0x00);
		    	}
		    	totalValue.write(value);
		    	
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return totalValue.toByteArray();
	}
	
	public static byte[] encodeTLV(byte tagValue, byte[] value) {
		return encodeTLV(tagValue, value.length, value);
	}
	
	public static int getLengthFieldLength(byte[] data) {
	    return getLengthFieldLength(data, 0);
	}
	
	/**
	 * Size of the length field, with offset pointing at the tag: short form gives 1, and long form
	 * 0x82 gives 0x82 - 0x80 + 1 = 3. An offset with no byte after it also yields 1.
	 */
	public static int getLengthFieldLength(byte[] data, int offset) {
		int lengthByteNum = 1;
		
		if(offset < 0 || offset + 1 >= data.length) {
			return lengthByteNum;
		}
		
		if((data[offset+1] & 0xff) > 0x7f) {
			lengthByteNum = (data[offset+1] & 0xff) - 0x80 + 1;
		}
		
		return lengthByteNum;
	}

	public static int getTotalLength(byte[] data) {
	    return getTotalLength(data, 0);
	}

	/**
	 * For 30 82 01 2C followed by 300 bytes: 1 tag byte + 3 length bytes + 300 = 304.
	 */
	public static int getTotalLength(byte[] data, int offset) {
	    int valueLength = getValueLength(data, offset);
	    if(valueLength < 0) {
	        return -1;
	    }
	    return (getLengthFieldLength(data, offset) + 1 + valueLength);
	}

	public static byte[] getValue(byte[] data) {
	    return getValue(data, 0);
	}

	public static byte[] getValue(byte[] data, int offset) {
		int sizeByteLength = getLengthFieldLength(data, offset);
		int valueLength = getValueLength(data, offset);
		
		if(valueLength < 0) {
			return null;
		}
		
	    byte[] tempVal = new byte[valueLength];
	    // The value starts right after the tag byte and the length field, so for 04 03 AA BB CC it
	    // copies 3 bytes from offset + 2.
	    System.arraycopy(data, offset + sizeByteLength + 1, tempVal, 0, valueLength);
	    
	    return tempVal;
	}
	
	public static int getValueLength(byte[] data) {
	    return getValueLength(data, 0);
	}

	public static int getValueLength(byte[] data, int offset) {
	    long len = 0;
	    int lengthByteLength = 0;
	    
	    if(data == null || offset < 0 || offset + 1 >= data.length) {
	        return -1;
	    }
	    
        if((data[offset + 1] & 0xff) > 0x7f) {
            lengthByteLength = (data[offset + 1] & 0xff) - 0x80;
            
            // Long form may use at most four length bytes, and they must lie inside data; 04 81 C8
            // reads one byte and gets 200.
            if(lengthByteLength > 4 || lengthByteLength > data.length - (offset + 2)) {
                return -1;
            }
            
            for(int i = 0; i < lengthByteLength; i++) {
                len = len << 8;
                len += (data[offset + 1 + 1 + i] & 0xff);
            }
        } else {
            len = data[offset + 1];
        }
        
        // The declared length must fit in the bytes after the header, so 04 81 C8 needs at least
        // 200 following bytes or -1 is returned.
        if(len < 0 || len > (long)data.length - (offset + 2 + lengthByteLength)) {
            return -1;
        }
        
        return (int)len;
	}
	
}

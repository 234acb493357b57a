/*
 * Converts object identifiers between dotted-decimal strings and DER bytes. str2value packs the
 * arcs into base-128 content bytes, and str2der wraps them under tag 0x06. der2str checks that
 * tag, takes the content with getValue and passes it to value2str. Both directions fold the first
 * two arcs into one number, first * 40 + second.
 */
package com.dalronia.openpass.sksystemcrypto;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

public class SKDEROid extends SKDERBase {
	/**
	 * Once the running arc value in value2str passes this limit, it moves into a BigInteger, which
	 * takes further 7-bit groups with no fixed size.
	 */
	private final static long OVERFLOW_THRESHOLD = 72057594037927808L;

	static final String OID_ROOT_5_1_1_5 =     "1.2.410.200004.5.1.1.5";
	
	static final String OID_ROOT_5_1_1_7_FIRST =    "1.2.410.200004.5.1.1.7";
	static final String OID_ROOT_5_1_1_7_SECOND =   "1.2.410.200004.5.1.1.7";
	static final String OID_ROOT_5_1_1_7_THIRD =    "1.2.410.200004.5.1.1.7";
	
	//DER 로 인코딩된 OID 를 점 표기 문자열로 변환하기 위한 함수
	public static String der2str(byte[] data) {
	    return der2str(data, 0);
	}
	
	/**
	 * offset must point at the tag byte; any tag other than 0x06, or a length getValue rejects,
	 * gives null.
	 */
	public static String der2str(byte[] data, int offset) {
	    if(data[offset] != TAG_OID) {
	        return null;
	    }
	    
	    byte[] value = getValue(data, offset);
	    if(value == null) {
	        return null;
	    }
	    
	    return value2str(value);
	}
	
	public static byte[] str2der(String oid) {
	    return encodeTLV(TAG_OID, str2value(oid));
	}
	
	/**
	 * Returns null for null or for a string with no dot. Arcs go through Integer.parseInt, so a
	 * non-numeric arc throws NumberFormatException. Arcs below 0x7f take one byte each; larger
	 * ones take the multi-byte path.
	 */
	public static byte[] str2value(String oid) {
		int index = 0;
		
		ByteArrayOutputStream total_oid = new ByteArrayOutputStream();
		
		String _temp_oid = "";
		if(oid == null) {
			return null;
		}
		
		if(oid.contains(".") == true)
		{
			_temp_oid = oid;		
		} 
		else 
		{
			return null;
		}
		
		String[] _value_oid = _temp_oid.split("\\.");
		int[] _total_oid = new int[_value_oid.length];
		for(int i = 0; i < _value_oid.length; i++) {
			if(i == 0) {
				// 처음 두 값은 하나의 값으로 합쳐지므로 두 번째 값은 건너뛴다 (128 이상이면 base-128)
				int _first_oid = Integer.parseInt(_value_oid[index]) * 40 + Integer.parseInt(_value_oid[index+1]);
				// Writes the higher 7-bit groups of the combined value with 0x80 set, then the low
				// group without it. "1.2" gives 42, a single byte 0x2A; "2.999" gives 1079,
				// written as 0x88 0x37.
				for(int shift = 28; shift > 0; shift -= 7) {
					if((_first_oid >> shift) != 0) total_oid.write(0x80 | ((_first_oid >> shift) & 0x7f));
				}
				total_oid.write(_first_oid & 0x7f);
				i++;
			} else {
				_total_oid[i] = Integer.parseInt(_value_oid[i]);
				if(_total_oid[i] >= 0x7f) {
					String _temp_total_oid = "";
					String _temp_total_oid_ascii = "";
					
					ByteArrayOutputStream _temp_byte_oid = new ByteArrayOutputStream();	
					
					_temp_total_oid = Integer.toBinaryString(_total_oid[i]);
					
					// Left-pads the binary form to a multiple of 7 bits: 200 is 11001000 (8 bits)
					// and gains 6 zeros to become 00000011001000.
					int _temp_int = _temp_total_oid.length() % 7;
					for(int k = 0; k < (7-_temp_int) % 7; k++)
					{
						_temp_total_oid = "0" + _temp_total_oid;
					}
						
					// 뒤에서부터 7비트씩 잘라내고, 마지막 바이트를 제외한 바이트에 0x80 을 더한다
					int is_search = 1;
					while(_temp_total_oid.length() > 0) {
						int _t = 0;

						_temp_total_oid_ascii = _temp_total_oid.substring((_temp_total_oid.length()-7), _temp_total_oid.length());					    
						_temp_total_oid = _temp_total_oid.substring(0, (_temp_total_oid.length()-7));
						
						_t = Byte.parseByte(_temp_total_oid_ascii, 2);
						
						if(is_search == 1){
						    is_search = 0;
						} else {
						    _t = _t + 0x80;
						    _t = (byte)_t;
						}
						
						_temp_byte_oid.write(_t);
					}
					
					// Groups were collected lowest first, so they are written in reverse. For 200,
					// the groups 72 (0x48) and 1 (0x81 with the flag) come out as 0x81 0x48.
					byte[] _temp = _temp_byte_oid.toByteArray();
					
					for(int ii = 0; ii < _temp.length; ii++) {
						total_oid.write(_temp[_temp.length - (ii + 1)]);
					}
				} 
				else 
				{
					total_oid.write(_total_oid[i]);
				}
			}
		}
		
		return total_oid.toByteArray();
	}
	
	
	/**
	 * Adds 7 bits per byte while bit 0x80 is set, and ends an arc at a byte without it. The first
	 * arc sets the prefix: below 40 gives 0, below 80 gives 1 with 40 subtracted, else 2 with 80
	 * subtracted, so 0x2A (42) reads as "1.2".
	 */
	public static String value2str(byte[] der)
	{
		StringBuffer objId = new StringBuffer();
        long value = 0;
        BigInteger bigValue = null;
        boolean first = true;

        for (int i = 0; i != der.length; i++) {
            int b = der[i] & 0xff;

            if (value <= OVERFLOW_THRESHOLD) {
                value += (b & 0x7f);
                
                if ((b & 0x80) == 0) {
                    if (first) {
                        if (value < 40) {
                            objId.append('0');
                        } else if (value < 80) {
                            objId.append('1');
                            value -= 40;
                        } else {
                            objId.append('2');
                            value -= 80;
                        }
                        first = false;
                    }

                    objId.append('.');
                    objId.append(value);
                    value = 0;
                } else {
                    value = value << 7;
                }
            } else {
                // On the BigInteger path, a first arc can only be read as 2 followed by the value
                // minus 80.
                if (bigValue == null) {
                    bigValue = BigInteger.valueOf(value);
                }
                
                bigValue = bigValue.or(BigInteger.valueOf((long)b & 0x7f));
                
                if ((b & 0x80) == 0) {
                    if (first) {
                        objId.append('2');
                        bigValue = bigValue.subtract(BigInteger.valueOf((long)80));
                        
                        first = false;
                    }

                    objId.append('.');
                    objId.append(bigValue);
                    bigValue = null;
                    value = 0;
                } else {
                    bigValue = bigValue.shiftLeft(7);
                }
            }
        }

        return objId.toString();
	}
}

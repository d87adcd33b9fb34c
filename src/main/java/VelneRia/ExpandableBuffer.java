/*
 * Wraps a ByteArrayBuilder as a growable text and byte buffer, converting strings in and out
 * through TextCodec; every mutating method returns 0 except resize, which returns nothing. Append
 * methods add to the end and set methods replace the whole content. The prefix, substring and
 * length methods rebuild the content from part of the current bytes.
 */
package VelneRia;

/**
 * A mutable string buffer backed by a byte array.
 */

public class ExpandableBuffer {
	private ByteArrayBuilder buf;

	public ExpandableBuffer(){
		buf = new ByteArrayBuilder();
	}

	public int append(String txt){
		if(txt != null)
			buf.append(TextCodec.toBytes(txt));
		return 0;
	}

	public int appendLeft(String txt, int count){
		// count must not exceed the length of txt, or substring throws; zero or a negative count
		// appends nothing.
		if(count > 0)
		    buf.append(TextCodec.toBytes(txt.substring(0, count)));
		return 0;
	}

	public int appendBytes(byte[] data){
		if(data != null)
			buf.append(data);
		return 0;
	}

	public int appendBytesLength(byte[] data, int count){
		if(count > 0)
			buf.appendRange(data, 0, count);
		return 0;
	}

	public int appendBytesRange(byte[] data, int startIndex, int count){
		if(count > 0){
			// The third argument passed here is startIndex + count, while setBytesRange passes
			// count itself to setRange.
			buf.appendRange(data, startIndex, startIndex + count);
		}

		return 0;
	}

	public int appendInt(int num){
		buf.append(TextCodec.toBytes("" + num));
		return 0;
	}

	public int setText(String txt){
		if(txt == null)
			txt = "";
		buf.set(TextCodec.toBytes(txt));
		return 0;
	}

    public int setBytes(byte[] data){
        if(data == null)
        	return clear();
    	buf.set(data);
        return 0;
    }

    public int setBytesLength(byte[] data, int count){
    	return setBytesRange(data, 0, count);
    }

    public int setBytesRange(byte[] data, int startIndex, int count){
    	// A null array empties the buffer; a negative count leaves the content unchanged.
    	if(data == null)
    		return clear();

    	if(count >= 0){
    	    buf.setRange(data, startIndex, count);
    	}

    	return 0;
    }

    public int appendChar(char ch){
		buf.appendByte((byte)ch);
		return 0;
	}

    public int appendByte(byte ch){
		buf.appendByte(ch);
		return 0;
	}

    public int setSubstring(int startIndex, int count){
    	buf.set(buf.subBytes(startIndex, count));
    	return 0;
    }

    public int setPrefix(int count){
    	buf.set(buf.prefix(count));
    	return 0;
    }

    /**
     * Compares the string representation of this buffer with another string.
     */
    public boolean equalsText(String txt){
		if(txt == null)
			txt = "";
		return this.toText().equals(txt);
	}

    public boolean matchesBytes(byte[] data, int count){
    	// A null array matches only an empty buffer. Otherwise the buffer length must equal count,
    	// so for "abc" against "abcd" a count of 3 matches while 4 does not.
    	if(data == null && this.length() == 0)
    		return true;

    	if(this.length() != count || data == null || data.length < count)
    		return false;
    	return ByteArrayBuilder.regionEquals(buf.bytes(), 0, data, 0, count);
    }

    public int appendBuffer(ExpandableBuffer other){
    	return appendBytesLength(other.getBytes(), other.length());
    }

    public int appendFrom(ExpandableBuffer other){
    	return appendBytesLength(other.getBytes(), other.length());
    }

    public String toText(){
    	return TextCodec.toText(buf.bytes());
    }

	public byte[] getBytes() {
		return buf.bytes();
	}

	public byte[] copyBytes(){
		return buf.toByteArray();
	}

	public int clear(){
		buf.clear();
		return 0;
	}

	public int length(){
		return buf.length();
	}

	public int toLowerCase(){
		setText(toText().toLowerCase());
		return 0;
	}

	public int toInt(){
		return parseInt(toText());
	}

	public byte[] prefixBytes(int index){
		// Only indexes from 0 up to length minus 1 are accepted; any other index, including length
		// itself, returns null.
		if(index >= 0 && index < this.length()){
		    return buf.prefix(index);
		}else{
			return null;
		}
	}

	public char charAt(int index){
		// Past the end, a zero char is returned instead of throwing.
		if(index >= buf.length())
			return 0;
		return (char)buf.byteAt(index);
	}

	/**
	 * Make sure this buffer is exactly this length, truncating or appending as necessary.
	 */
	public int setLength(int len){
		if(buf.length() == len)
			return 0;

		if(buf.length() > len)
			return setSubstring(0, len);

		// Padding here uses spaces, whereas resize pads with zero bytes.
		for(int i = buf.length();i < len;i++)
			this.appendChar(' ');

		return 0;
	}

	public void resize(int size){
		if(buf.length() == size)
			return;// nothing to do

		if(buf.length() > size){
			// truncate
			buf.truncate(size);
		}else{
			// append
			buf.append(new byte[size - buf.length()]);
		}
	}

    /**
     * Truncates this buffer to this length.
     */
    public int truncate(int len){
    	// A length beyond the current one is clamped, so truncating never grows the buffer.
    	if(len > buf.length())
    		len = buf.length();
    	buf.set(buf.prefix(len));
    	return 0;
    }

    public int decodeBase64() throws ParseException{
    	// The content is replaced only after decode returns, so a ParseException leaves the buffer
    	// as it was.
    	buf.set(TextCodec.decode(buf.bytes()));
    	return 0;
    }

	private int parseInt(String txt){
		// Accepts an optional leading minus followed by digits and stops at the first other
		// character: "12ab" gives 12, "-7" gives -7, and "" or " 5" gives 0.
		if(txt == null || txt.length() == 0)
			return 0;
		int num = 0;
		int mult = 1;
		int i = 0;
		if('-' == txt.charAt(0)){
			mult = -1;
			i++;
		}

		while(i < txt.length() && txt.charAt(i) >= '0' && txt.charAt(i) <= '9'){
			num = num * 10 + (int)(txt.charAt(i) - '0');
			i++;
		}


		return num * mult;
	}

	@Override
	public boolean equals(Object obj){
		// A String is compared by its text, so a buffer holding "ab" equals "ab"; anything else
		// falls back to identity.
		if(obj instanceof String)
		    return equalsText((String)obj);
		return super.equals(obj);
	}

	@Override
	public String toString(){
		return toText();
	}
}

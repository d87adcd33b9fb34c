/*
 * A 0-RTT packet type: the constructor sets header flags 0xd0 and getPacketType reports 2. encode
 * and decode handle the header then the body from the buffer's current position and store the
 * bytes covered in length; toString prints a label, header, packet number and body.
 */
package VelneRia;

import java.nio.ByteBuffer;

class ZeroRttPacket extends Packet {

	public ZeroRttPacket() {
		flags = 0xd0;
	}
	
	@Override
	public int getPacketType() {
		return 2;
	}

	@Override
	public void encode(ByteBuffer encoder, CodecContext ctx) {
		int startOffset = encoder.position();
		encodeHeader(encoder);
		encodeBody(encoder, startOffset, ctx.getEncodeArgs());
		length = encoder.position() - startOffset;
	}

	@Override
	public void decode(ByteBuffer decoder, CodecContext ctx) {
		int startOffset = decoder.position();
		decodeHeader(decoder);
		decodeBody(decoder, startOffset, ctx.getDecodeArgs());
		length = decoder.position() - startOffset;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("[0-RTT      ] ");
		appendHeader(buffer);
		buffer.append(", PkNum(" + packetNumber + ")");
		appendBody(buffer);
		return buffer.toString();
	}
}

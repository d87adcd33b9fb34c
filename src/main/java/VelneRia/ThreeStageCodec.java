/*
 * BER element made of three BerValue stages, which are encoded and decoded in the fixed order
 * stage1, stage2, stage3.
 */
package VelneRia;

class ThreeStageCodec extends BerElement{
    BerValue stage1 = new BerValue();
    BerValue stage2 = new BerValue();
    BerValue stage3 = new BerValue();

    public ThreeStageCodec(){
        tag = 32 + 16;
    }

    @Override
    public void encodeTo(ByteWriter out) throws ParseException{
        // The stages are encoded into a temporary writer, then the tag is written, and all of its
        // bytes are copied to out.
        ByteWriter tmp = new ByteWriter();
        stage1.encodeTo(tmp);
        stage2.encodeTo(tmp);
        stage3.encodeTo(tmp);
        tmp.writeTag(tag);
        out.write(tmp.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] data, int index){
        int pos = index;
        pos = stage1.decodeFrom(data, pos);
        // Decoding stops at the first incomplete stage and returns the position reached;
        // end-of-contents is read only after all three stages complete.
        if(!stage1.complete){
            return pos;
        }

        pos = stage2.decodeFrom(data, pos);
        if(!stage2.complete){
            return pos;
        }

        pos = stage3.decodeFrom(data, pos);
        if(!stage3.complete){
            return pos;
        }

        pos = decodeEndOfContents(data, pos);

        return pos;
    }
}

package VelneRia;

class ThreeStageCodec extends BerElement{
    BerComponent stage1 = new BerComponent();
    BerComponent stage2 = new BerComponent();
    BerComponent stage3 = new BerComponent();

    public ThreeStageCodec(){
        tag = (byte)(32 + 16);
    }

    @Override
    public void encodeTo(ByteWriter out) throws ParseException{
        ByteWriter tmp = new ByteWriter();
        stage1.encodeTo(tmp);
        stage2.encodeTo(tmp);
        stage3.encodeTo(tmp);
        tmp.wrapWithTag(tag);
        out.write(tmp.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] data, int index){
        int pos = index;
        pos = stage1.decodeFrom(data, pos);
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

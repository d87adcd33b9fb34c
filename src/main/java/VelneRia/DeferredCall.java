package VelneRia;

/**
 * Stored arguments for a deferred RpcChannel call.
 *
 */

class DeferredCall{
    private RpcChannel stream = null;

    // stored function arguments; only one action at a time is kept
    private Object poolEntry = null;
    private int tag = 0;
    private int args_i1 = 0;
    private String args_s1 = "";
    private String args_s2 = "";
    private boolean args_b1 = false;
    private long args_l1 = 0;
    private long args_l2 = 0;
    private byte[] args_ba1 = ResourceBase.EMPTY_BUFFER;
    private String args_s3 = "";

    DeferredCall(RpcChannel stream, Object poolEntry){
        this.stream = stream;
        this.poolEntry = poolEntry;
    }

    void invoke(){
        int tag = this.tag;
        this.tag = 0;
        switch(tag){
            case 1:
            stream.sendServerAnswer(args_i1);
            break;
            case 2:
            stream.sendServerRpc(args_s1, args_s2, args_b1, args_l1, args_s3);
            break;
            case 3:
            stream.sendRawServerRpc(args_i1, args_l2, args_ba1);
            break;
            case 4:
            stream.sendCredit(args_i1);
            break;
        }

        ObjectPool.release(poolEntry);
    }

    boolean isIdle(){
        return(tag == 0);
    }

    void setIntAction(int action){
        this.args_i1 = action;
        this.tag = 1;
    }

    void setStringAction(String name, String oid, boolean incremental, long contentLength, String data){
        this.args_s1 = name;
        this.args_s2 = oid;
        this.args_b1 = incremental;
        this.args_l1 = contentLength;
        this.args_s3 = data;
        this.tag = 2;
    }

    void setBytesAction(int requestid, long requestlimit, byte[] rpcmsg){
        this.args_i1 = requestid;
        this.args_l2 = requestlimit;
        this.args_ba1 = rpcmsg;
        this.tag = 3;
    }

    void setReleaseAction(int packetSize){
        this.args_i1 = packetSize;
        this.tag = 4;
    }
}

/*
 * Holds one pending call on an RpcChannel. Each setter stores its arguments together with a tag,
 * and invoke dispatches on that tag, clears it and releases the pool entry. A later setter called
 * before invoke replaces the earlier tag, so only the last action is sent.
 */
package VelneRia;

/**
 * Stored arguments for a deferred RpcChannel call.
 *
 */

class DeferredCall{
    private RpcChannel channel = null;

    // stored function arguments; only one action at a time is kept
    private Object poolEntry = null;
    /**
     * 0 means idle; 1 answer, 2 rpc, 3 raw rpc and 4 credit select the channel method in invoke.
     */
    private int tag = 0;
    private int intArg = 0;
    private String name = "";
    private String oid = "";
    private boolean incremental = false;
    private long contentLength = 0;
    private long requestLimit = 0;
    private byte[] message = ResourceBase.EMPTY_BUFFER;
    private String data = "";

    DeferredCall(RpcChannel channel, Object poolEntry){
        this.channel = channel;
        this.poolEntry = poolEntry;
    }

    void invoke(){
        // The tag is cleared before the channel call, so isIdle reports true from then on; tag 0
        // or any unknown tag sends nothing but still releases poolEntry.
        int tag = this.tag;
        this.tag = 0;
        switch(tag){
            case 1:
            channel.sendServerAnswer(intArg);
            break;
            case 2:
            channel.sendServerRpc(name, oid, incremental, contentLength, data);
            break;
            case 3:
            channel.sendRawServerRpc(intArg, requestLimit, message);
            break;
            case 4:
            channel.sendCredit(intArg);
            break;
        }

        ObjectPool.release(poolEntry);
    }

    boolean isIdle(){
        return(tag == 0);
    }

    void setAnswerAction(int answer){
        this.intArg = answer;
        this.tag = 1;
    }

    void setRpcAction(String name, String oid, boolean incremental, long contentLength, String data){
        this.name = name;
        this.oid = oid;
        this.incremental = incremental;
        this.contentLength = contentLength;
        this.data = data;
        this.tag = 2;
    }

    void setRawRpcAction(int requestid, long requestlimit, byte[] rpcmsg){
        this.intArg = requestid;
        this.requestLimit = requestlimit;
        this.message = rpcmsg;
        this.tag = 3;
    }

    void setCreditAction(int credit){
        this.intArg = credit;
        this.tag = 4;
    }
}

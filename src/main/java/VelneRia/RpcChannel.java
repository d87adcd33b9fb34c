/*
 * Send-only operations: every method returns void, so no reply comes back through these calls.
 */
package VelneRia;

/**
 * The channel a DeferredCall sends through.
 */
interface RpcChannel {
    void sendServerAnswer(int answer);

    void sendServerRpc(String name, String oid, boolean incremental, long contentLength, String data);

    void sendRawServerRpc(int requestId, long requestLimit, byte[] msg);

    void sendCredit(int credit);
}

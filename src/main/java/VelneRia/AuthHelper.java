/*
 * Fills a QueryContext with connection settings and a security token taken from a ConnectionInfo.
 * addConnectionParams copies the common parameters, credentials, URL, company id and
 * metadata-folder choice, and should run first because the login request reads that QueryContext.
 * addSecurityToken then reuses token fields cached in connectionInfo, or runs a DynamicsGpLogin
 * request when none are cached or they have expired, and stores the new fields back. Both
 * connectionInfo, as the token cache, and queryContext, as the outgoing request state, are changed
 * in place.
 */
package VelneRia;

public class AuthHelper
{
    public static void addConnectionParams(
        ConnectionInfo connectionInfo,
        QueryContext queryContext
    ) throws CryptoException
    {
       
        // Common parameters go in first, so the keys set below can overwrite any of them that
        // share a name.
        ConnectionParams.addCommonParams(queryContext,connectionInfo);
      
        // A null authscheme falls back to "WSS" through StringUtils.defaultIfNull; an empty string
        // is passed as it is.
        queryContext.set("authscheme",StringUtils.defaultIfNull(connectionInfo.get("authscheme"), "WSS"));
        
        // Null or empty values are skipped rather than written, so a value already in
        // queryContext, for example from addCommonParams, stays in place.
        if (!StringUtils.isNullOrEmpty(connectionInfo.get("user")))
            queryContext.set("user",connectionInfo.get("user"));
        
        if (!StringUtils.isNullOrEmpty(connectionInfo.get("password")))
            queryContext.set("password",connectionInfo.get("password"));
        
        if (!StringUtils.isNullOrEmpty(connectionInfo.get("url")))
            queryContext.set("url",connectionInfo.get("url"));
        // The source key is "CompanyId" but the target key is lowercase "companyid"; renaming
        // either side breaks the copy.
        if (!StringUtils.isNullOrEmpty(connectionInfo.get("CompanyId")))
        queryContext.set("companyid",connectionInfo.get("CompanyId"));
   
        // The folder comes from _metadatafolder first, then Location, then _defaultlocation; only
        // that last fallback also turns disk writes off.
        if (!StringUtils.isNullOrEmpty(connectionInfo.get("_metadatafolder"))) {
            queryContext.set("_metadatafolder", connectionInfo.get("_metadatafolder"));
        } else if (!StringUtils.isNullOrEmpty(connectionInfo.get("Location"))) {
            queryContext.set("_metadatafolder", connectionInfo.get("Location"));
        } else {
            queryContext.set("_metadatafolder", connectionInfo.get("_defaultlocation"));
            queryContext.set("_writefilestodisk", "false");
        }
        // This runs after the fallback above, so an explicit _writefilestodisk value always
        // replaces the "false" set there.
        if (!StringUtils.isNullOrEmpty(connectionInfo.get("_writefilestodisk")))
            queryContext.set("_writefilestodisk",connectionInfo.get("_writefilestodisk"));
    }

    
    /**
     * Puts the security token into queryContext and logs in only when needed. Token fields are
     * cached in connectionInfo and reused until they expire.
     */
    public static void addSecurityToken
    (
        RequestContext requestContext,
        ConnectionInfo connectionInfo,
        QueryContext queryContext
    ) throws CryptoException
    {
        
        String identifier = connectionInfo.get("_identifier");
        String issuerEntropy = connectionInfo.get("_issuerentropy");
        String securityContext = connectionInfo.get("_securitycontext");
        String tokenId = connectionInfo.get("_tokenId");
        String expires = connectionInfo.get("_expires");
        // The timestamp is compared as a string below, so it matches time order only while expires
        // uses the same fixed-width layout.
        String currentTime = DateTimeValue.now().format("yyyy-MM-dd'T'HH:mm:ss.fffZ");

        // Log in again when no token is cached or the cached one has expired
        if ((StringUtils.isNullOrEmpty(expires)) || (currentTime.compareTo(expires) > 0) )
        {
           
            // The login reads the queryContext filled by addConnectionParams, so that method must
            // run before this one; only the first result row is read.
            QueryContext[] loginResults = requestContext.executeRequest(new DynamicsGpLogin(),queryContext);
            identifier = loginResults[0].get("identifier");
            issuerEntropy = loginResults[0].get("issuerentropy");
            securityContext = loginResults[0].get("securitycontext");
            tokenId = loginResults[0].get("tokenid");
            expires = loginResults[0].get("expires");

            // Writing the fields back to connectionInfo lets later calls skip the login until the
            // new expires time has passed.
            connectionInfo.set("_identifier",identifier);
           
            connectionInfo.set("_issuerentropy",issuerEntropy);
           
            connectionInfo.set("_securitycontext",securityContext);
           
            connectionInfo.set("_tokenId",tokenId);

            connectionInfo.set("_expires",expires);
        }

        
        // The login result and the cache both use "tokenid" or "_tokenId", but the outgoing key
        // here is "tokenId" with a capital I.
        queryContext.set("identifier",identifier);
        queryContext.set("issuerentropy",issuerEntropy);
        queryContext.set("securitycontext",securityContext);
        queryContext.set("tokenId", tokenId);
    }
}

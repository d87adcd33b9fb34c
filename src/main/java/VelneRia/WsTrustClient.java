/*
 * Builds signed and encrypted SOAP 1.2 envelopes for a WS-Trust secure-conversation exchange,
 * posts them over HTTP and turns replies back into plain XML. The challenge constructor derives
 * the signature and encryption keys at once, while the other constructor leaves them unset until
 * sendRequest derives them from a stored session key under the WSS scheme. Request XML is first
 * rewritten through this class's own XML parser callbacks into the shared output buffer. Canonical
 * copies of the body and header elements are then digested into references, which buildSignature
 * signs. The signature and body are encrypted with fresh IVs and filled into templates, and
 * postEnvelope sends the result and hands XML replies to decryptResponse or extracts the body.
 */
package VelneRia;

import java.security.SecureRandom;
import java.util.UUID;
import java.util.Vector;

/**
 * Implements XmlEventHandler so serializeXml can pass this instance to XmlStreamReader; only
 * startElement, endElement and appendText write anything, and they all write to output.
 */
public class WsTrustClient implements XmlEventHandler
{
	/**
	 * Decoded from challenge[0] in the first constructor; the WSS branch of sendRequest replaces
	 * it with bytes derived from the session key and rebuilds keyDeriver from it.
	 */
	private byte[] keyBytes;
	/**
	 * Filled into the SecurityContextToken u:Id and its references; when non-empty, postEnvelope
	 * decrypts XML replies instead of only extracting the body.
	 */
	private String appliesToAddress;
	/**
	 * Held without its "-1" tail; "-1", "-9" and "-10" are appended to it to build the RST Context
	 * and the derived key token ids.
	 */
	private String contextId;
	private String contextIdentifier;
	private ConnectionInfo settings;
	/**
	 * Base64 session key, read only in the WSS branch of sendRequest.
	 */
	private String encodedSessionKey;
	private String endpointUrl;
	/**
	 * Starts empty so serializeXml's emptiness check passes unless appendText recorded a failure.
	 */
	private String errorMessage = "";
	private String action;
	private String requestXml;
	private String messageId;
	private String timestampId;
	/**
	 * Index 0 is the creation time and index 1 the expiry, five minutes later.
	 */
	private String[] timestamps;
	private byte[] signatureNonce;
	private byte[] encryptionNonce;
	private byte[] signatureKey;
	private byte[] encryptionKey;
	/**
	 * Collects the rewritten XML across parser callbacks. It is never reset, so text from an
	 * earlier serializeXml call on the same instance stays at the front of later results.
	 */
	private StringBuffer output = new StringBuffer();
	private PseudoRandomFunction keyDeriver;
	/**
	 * Base64 digests in the order buildReference produced them; buildSignature reads them back by
	 * index.
	 */
	private Vector digests;
	/**
	 * Number of namespace declarations already written, so startElement writes each declaration
	 * the reader reports only once.
	 */
	private int namespaceCount = 0;
	/**
	 * Set in serializeXml before parsing; startElement reads attribute and namespace data from it,
	 * so callbacks are only valid during that parse.
	 */
	private XmlStreamReader xmlReader;
	
	/**
	 * Label argument passed to every derive call, both for outgoing keys and for the response
	 * decryption key.
	 */
	private static byte[] cipherKeySeed = {87,83,45,83,101,99,117,114,101,67,111,110,118,101,114,115,97,116,105,111,110,87,83,45,83,101,99,117,114,101,67,111,110,118,101,114,115,97,116,105,111,110};
	/**
	 * Decoded into both nonces and also written verbatim into both DerivedKeyToken Nonce elements,
	 * so the receiver derives from the same value.
	 */
	private static String encodedNonce = "874DlDSasVa/O2iCqki18H==";
	/**
	 * Sent as the Entropy BinarySecret in the token request; the WSS branch also decodes it as the
	 * secret of its key derivation.
	 */
	private static String encodedBinarySecret = "8Ryi5S9PWHr2uTGQpznqw9gXBJIaJcqLAH5OBe9In9h=";
	/**
	 * %1$s is the reference URI and %2$s its Base64 digest; this form is what appears in the sent
	 * envelope.
	 */
	private static String referenceTemplate = "<Reference URI=\"%1$s\"><Transforms><Transform Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\"/></Transforms><DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"/><DigestValue>%2$s</DigestValue></Reference>";
	/**
	 * %1$s takes the joined references, %2$s the Base64 signature value and %3$s the u:Id of the
	 * derived key token that signed it.
	 */
	private static String signatureTemplate = "<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><SignedInfo><CanonicalizationMethod Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\"/><SignatureMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#hmac-sha1\"/>%1$s</SignedInfo><SignatureValue>%2$s</SignatureValue><KeyInfo><o:SecurityTokenReference xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\"><o:Reference URI=\"#%3$s\" ValueType=\"http://schemas.xmlsoap.org/ws/2005/02/sc/dk\"/></o:SecurityTokenReference></KeyInfo></Signature>";
	/**
	 * Ids _4 to _7 mark the addressing headers and _2 the body, matching the reference URIs in
	 * requestSecurityToken; _0 is the signing derived key, _1 the encryption key, and _8 and _3
	 * the encrypted signature and body. %6$s is used both as the token's u:Id and as the target of
	 * both key token references.
	 */
	private static String envelopeTemplate = "<s:Envelope xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\"><s:Header><a:Action s:mustUnderstand=\"1\" u:Id=\"_4\">http://schemas.xmlsoap.org/ws/2005/02/trust/RST/SCT</a:Action><a:MessageID u:Id=\"_5\">%1$s</a:MessageID><a:ReplyTo u:Id=\"_6\"><a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address></a:ReplyTo><a:To s:mustUnderstand=\"1\" u:Id=\"_7\">%2$s</a:To><o:Security s:mustUnderstand=\"1\" xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\"><u:Timestamp u:Id=\"%3$s\"><u:Created>%4$s</u:Created><u:Expires>%5$s</u:Expires></u:Timestamp><c:SecurityContextToken u:Id=\"%6$s\" xmlns:c=\"http://schemas.xmlsoap.org/ws/2005/02/sc\"><c:Identifier>%7$s</c:Identifier></c:SecurityContextToken><c:DerivedKeyToken u:Id=\"_0\" xmlns:c=\"http://schemas.xmlsoap.org/ws/2005/02/sc\"><o:SecurityTokenReference><o:Reference URI=\"#%6$s\" ValueType=\"http://schemas.xmlsoap.org/ws/2005/02/sc/sct\"/></o:SecurityTokenReference><c:Offset>0</c:Offset><c:Length>24</c:Length><c:Nonce>%8$s</c:Nonce></c:DerivedKeyToken><c:DerivedKeyToken u:Id=\"_1\" xmlns:c=\"http://schemas.xmlsoap.org/ws/2005/02/sc\"><o:SecurityTokenReference><o:Reference URI=\"#%6$s\" ValueType=\"http://schemas.xmlsoap.org/ws/2005/02/sc/sct\"/></o:SecurityTokenReference><c:Nonce>%9$s</c:Nonce></c:DerivedKeyToken><e:ReferenceList xmlns:e=\"http://www.w3.org/2001/04/xmlenc#\"><e:DataReference URI=\"#_3\"/><e:DataReference URI=\"#_8\"/></e:ReferenceList><e:EncryptedData Id=\"_8\" Type=\"http://www.w3.org/2001/04/xmlenc#Element\" xmlns:e=\"http://www.w3.org/2001/04/xmlenc#\"><e:EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#aes256-cbc\"/><KeyInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><o:SecurityTokenReference><o:Reference URI=\"#_1\" ValueType=\"http://schemas.xmlsoap.org/ws/2005/02/sc/dk\"/></o:SecurityTokenReference></KeyInfo><e:CipherData><e:CipherValue>%10$s</e:CipherValue></e:CipherData></e:EncryptedData></o:Security></s:Header><s:Body u:Id=\"_2\"><e:EncryptedData Id=\"_3\" Type=\"http://www.w3.org/2001/04/xmlenc#Content\" xmlns:e=\"http://www.w3.org/2001/04/xmlenc#\"><e:EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#aes256-cbc\"/><KeyInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><o:SecurityTokenReference xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\"><o:Reference URI=\"#_1\" ValueType=\"http://schemas.xmlsoap.org/ws/2005/02/sc/dk\"/></o:SecurityTokenReference></KeyInfo><e:CipherData><e:CipherValue>%11$s</e:CipherValue></e:CipherData></e:EncryptedData></s:Body></s:Envelope>";

	public static String timestampPattern = "yyyy-MM-dd'T'HH:mm:ss.fffZ";
	
	/**
	 * Reads challenge indexes 0, 1, 2 and 4, so the array needs at least five entries. keyDeriver
	 * must exist and the nonces be decoded before deriveSignatureKeys runs.
	 */
	public WsTrustClient(String[] challenge, String endpointUrl, ConnectionInfo settings) throws CryptoException
	{
		this.settings = settings;
		
		keyBytes = StringUtils.decodeBase64(challenge[0]);
		appliesToAddress = challenge[1];
		contextIdentifier = challenge[2];
		this.endpointUrl = endpointUrl;
		// For example "ctx-12" becomes "ctx", because the last "-1" sits at index 3; input without
		// "-1" makes substring get -1 and throw.
		contextId = trimContextSuffix(challenge[4]);
		generateMessageId();
		initTimestamps();
		
		keyDeriver = new PseudoRandomFunction(keyBytes);
		decodeNonces();
		deriveSignatureKeys();
		digests = new Vector();
	}

	/**
	 * Leaves keyDeriver, the keys and settings unset; keys appear only when sendRequest takes the
	 * WSS branch, and postEnvelope skips the proxy because settings is null.
	 */
	public WsTrustClient(String endpointUrl, String action, String requestXml, String contextId, String contextIdentifier, String sessionKey, String appliesTo) throws CryptoException
	{
		this.endpointUrl = endpointUrl;
		this.action = action;
		this.requestXml = requestXml;
		this.contextId = contextId;
		this.contextIdentifier = contextIdentifier;
		this.appliesToAddress = appliesTo;
		this.encodedSessionKey = sessionKey;
		generateMessageId();
		initTimestamps();
		decodeNonces();
		digests = new Vector();
	}

	private void generateMessageId()
	{
		messageId = "urn:uuid:" + UUID.randomUUID().toString();
	}

	private void initTimestamps()
	{
		// Serves as the Timestamp u:Id and, prefixed with "#", as its signature reference URI.
		timestampId = "uuid-" + UUID.randomUUID().toString();
		timestamps = createTimestamps();
	}

	private void decodeNonces() throws CryptoException
	{
		signatureNonce = StringUtils.decodeBase64(encodedNonce);
		encryptionNonce = StringUtils.decodeBase64(encodedNonce); // using the same nonce for both keys
	}
	
	private void deriveSignatureKeys() throws CryptoException
	{
		// Overwrites both keys, so a later call replaces the keys from the earlier derivation.
		signatureKey = keyDeriver.derive(cipherKeySeed, signatureNonce, 192);
		encryptionKey = keyDeriver.derive(cipherKeySeed, encryptionNonce, 256);
	}
	
	private String trimContextSuffix(String input)
	{
		// lastIndexOf finds the final "-1", so earlier occurrences in the id stay intact.
		return input.substring(0, input.lastIndexOf("-1"));
	}
	
	/**
	 * Serializes requestXml, then either builds a signed and encrypted envelope under the WSS
	 * scheme or a plain addressing-only envelope, and posts it.
	 */
	protected String sendRequest(RequestContext context) throws CryptoException
	{
		try
		{
			String input = requestXml;
			// Rewrites the request through the parser callbacks and strips soap:Body wrappers, so
			// the result can be embedded in a new body.
			input = serializeXml(input);
			String header;
			String body;

			// Check authentication scheme
			if (StringUtils.equalsIgnoreCase(context.getProperty("authscheme"), "WSS"))
			{
				// derive key bytes
				byte[] binarySecret = StringUtils.decodeBase64(encodedBinarySecret);
				// From here the key derivation is seeded by the session key rather than the
				// challenge. keyDeriver must be rebuilt before deriveSignatureKeys, or the old
				// keys would be derived again.
				byte[] sessionKeyBytes = StringUtils.decodeBase64(encodedSessionKey);
				PseudoRandomFunction prf = new PseudoRandomFunction(binarySecret);
				byte[] protocolKey = new byte[0];
				keyBytes = prf.derive(protocolKey, sessionKeyBytes, 256, 0);
				keyDeriver = new PseudoRandomFunction(keyBytes);
				deriveSignatureKeys();
			
				// Paired with transforms by index: the digest of transforms[i] is published under
				// referenceUris[i], so both arrays must keep the same order. _0 is the body and _2
				// to _5 are Action, MessageID, ReplyTo and To in the header below.
				String[] referenceUris = { "#_0", "#_2", "#_3", "#_4", "#_5", "#" + timestampId };
				String[] transforms = new String[] { "<s:Body xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" u:Id=\"_0\">" + wrapTransform(input) + "</s:Body>",
				"<a:Action xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" u:Id=\"_2\" s:mustUnderstand=\"1\">" + action + "</a:Action>",
				"<a:MessageID xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" u:Id=\"_3\">" + messageId + "</a:MessageID>",
				"<a:ReplyTo xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" u:Id=\"_4\"><a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address></a:ReplyTo>",
				"<a:To xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" u:Id=\"_5\" s:mustUnderstand=\"1\">" + endpointUrl + "</a:To>",
				"<u:Timestamp xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" u:Id=\"" + timestampId + "\"><u:Created>" + timestamps[0] + "</u:Created><u:Expires>" + timestamps[1] + "</u:Expires></u:Timestamp>" };
				
				// The signature names contextId + "-9", the u:Id of the first DerivedKeyToken
				// written into the header.
				String signature = buildSignature(referenceUris, transforms, contextId + "-9");
				byte[] iv = createIv();
				// The signature and the body each get their own IV from createIv.
				String encryptedSignature = CipherUtils.encryptToBase64(StringUtils.toUtf8Bytes(signature), iv, encryptionKey);
				String encryptedInput = CipherUtils.encryptToBase64(StringUtils.toUtf8Bytes(input), createIv(), encryptionKey);

				// %7$s receives appliesToAddress as the SecurityContextToken id. %9$s and %11$s
				// are the two derived key token ids, and %13$s is the encrypted signature.
				header = "<s:Envelope xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\"><s:Header><a:Action s:mustUnderstand=\"1\" u:Id=\"_2\">%1$s</a:Action><a:MessageID u:Id=\"_3\">%2$s</a:MessageID><a:ReplyTo u:Id=\"_4\"><a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address></a:ReplyTo><a:To s:mustUnderstand=\"1\" u:Id=\"_5\">%3$s</a:To><o:Security s:mustUnderstand=\"1\" xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\"><u:Timestamp u:Id=\"%4$s\"><u:Created>%5$s</u:Created><u:Expires>%6$s</u:Expires></u:Timestamp><c:SecurityContextToken u:Id=\"%7$s\" xmlns:c=\"http://schemas.xmlsoap.org/ws/2005/02/sc\"><c:Identifier>%8$s</c:Identifier></c:SecurityContextToken><c:DerivedKeyToken u:Id=\"%9$s\" xmlns:c=\"http://schemas.xmlsoap.org/ws/2005/02/sc\"><o:SecurityTokenReference><o:Reference URI=\"#%7$s\" ValueType=\"http://schemas.xmlsoap.org/ws/2005/02/sc/sct\"/></o:SecurityTokenReference><c:Offset>0</c:Offset><c:Length>24</c:Length><c:Nonce>%10$s</c:Nonce></c:DerivedKeyToken><c:DerivedKeyToken u:Id=\"%11$s\" xmlns:c=\"http://schemas.xmlsoap.org/ws/2005/02/sc\"><o:SecurityTokenReference><o:Reference URI=\"#%7$s\" ValueType=\"http://schemas.xmlsoap.org/ws/2005/02/sc/sct\"/></o:SecurityTokenReference><c:Nonce>%12$s</c:Nonce></c:DerivedKeyToken><e:ReferenceList xmlns:e=\"http://www.w3.org/2001/04/xmlenc#\"><e:DataReference URI=\"#_1\"/><e:DataReference URI=\"#_6\"/></e:ReferenceList><e:EncryptedData Id=\"_6\" Type=\"http://www.w3.org/2001/04/xmlenc#Element\" xmlns:e=\"http://www.w3.org/2001/04/xmlenc#\"><e:EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#aes256-cbc\"/><KeyInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><o:SecurityTokenReference><o:Reference URI=\"#%11$s\" ValueType=\"http://schemas.xmlsoap.org/ws/2005/02/sc/dk\"/></o:SecurityTokenReference></KeyInfo><e:CipherData><e:CipherValue>%13$s</e:CipherValue></e:CipherData></e:EncryptedData></o:Security></s:Header>";

				body = "<s:Body u:Id=\"_0\"><e:EncryptedData Id=\"_1\" Type=\"http://www.w3.org/2001/04/xmlenc#Content\" xmlns:e=\"http://www.w3.org/2001/04/xmlenc#\"><e:EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#aes256-cbc\"/><KeyInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><o:SecurityTokenReference xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\"><o:Reference URI=\"#%1$s\" ValueType=\"http://schemas.xmlsoap.org/ws/2005/02/sc/dk\"/></o:SecurityTokenReference></KeyInfo><e:CipherData><e:CipherValue>%2$s</e:CipherValue></e:CipherData></e:EncryptedData></s:Body></s:Envelope>";
				// With contextId "abc", the body's KeyInfo points to "abc-10", the second derived
				// key token in the header.
				body = String.format(body, contextId + "-10", encryptedInput);
				header = String.format(header, action, messageId, endpointUrl, timestampId, timestamps[0], timestamps[1], appliesToAddress, contextIdentifier, contextId + "-9", encodedNonce, contextId + "-10", encodedNonce, encryptedSignature);
			}
			else
			{
				// Without WSS the envelope has no security header and the body below carries the
				// serialized request unencrypted.
				header = "<s:Envelope xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" ><s:Header><a:Action s:mustUnderstand=\"1\">%1$s</a:Action><a:MessageID>%2$s</a:MessageID><a:ReplyTo><a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address></a:ReplyTo><a:To s:mustUnderstand=\"1\">%3$s</a:To></s:Header>";
				body = "<s:Body>" + input + "</s:Body></s:Envelope>";
				header = String.format(header, action, messageId, endpointUrl);
			}

			return postEnvelope(context, header + body);
			
		}
		catch (Exception e)
		{
			// Every failure, including MetadataException thrown inside, is rewrapped with the
			// endpoint, action and full stack trace.
			throw new MetadataException("Failed to post request to " + endpointUrl + ", action " + action + ". Error message: " + StringUtils.stackTraceOf(e));
		}
	}

	/**
	 * Posts the envelope as application/soap+xml. It returns the decrypted or extracted body, or
	 * throws MetadataException for transport errors, server faults and non-XML replies.
	 */
	private String postEnvelope(RequestContext context, String envelope) throws CryptoException
	{
		HttpRequest request = new HttpRequest(context.getUrl(), HttpSettings.fromRequest(context));
		// Only the challenge constructor sets settings, so a proxy can apply only to instances
		// built that way.
		if (settings != null && settings.getProxy() != null)
			request.setProxy(settings.getProxy());
		request.setEndpoint(endpointUrl);
		request.setContentType("application/soap+xml; charset=utf-8;");
		
		HttpConnection exchange = new HttpConnection(request);
		exchange.setBody(envelope);

		HttpResponseReader reader = new HttpResponseReader();
		String output = "";
		try
		{
			output = reader.execute(exchange);
		}
		catch (Exception e)
		{
			// Keeps whatever was received before the failure so a SOAP fault in it can still be
			// reported.
			output = reader.getPartialResponse();
			// A timeout is detected by text in the stack trace and rethrown directly, so it is not
			// masked by a failed fault parse.
			if (StringUtils.stackTraceOf(e).contains("Timeout"))
			{ // if timed-out throwing timeout error instead of parse error
				throw new MetadataException(e);
			}
			try
			{
				output = decryptResponse(output);
			}
			catch (Exception ex)
			{
				throw new MetadataException("Parse error response failed: " + StringUtils.stackTraceOf(ex));
			}
			finally
			{
				// Traces output even when decryption failed, in which case it is still the raw
				// partial response.
				DynamicsGpOperation.trace(context, output, false);
			}

			// Every failed call ends in an exception here, carrying the fault's message text.
			XmlXPathReader xml = new XmlXPathReader(null, output);
			xml.select("/Fault/Detail/ExceptionDetail/Message");
			String serverMessage = xml.getText();
			throw new MetadataException("Server Error: " + serverMessage);
		}
		finally
		{
			// Closes the connection on success and on every exception path.
			exchange.close();
		}

		String contentType = exchange.getResponseContentType();
		// Any content type containing "xml" in any case passes, and so does any response when the
		// __httptestfile property is set.
		if ((contentType != null && contentType.toLowerCase().contains("xml")) || context.getProperty("__httptestfile") != null)
		{
			// Only an instance with a non-empty appliesTo address expects an encrypted reply.
			if (!StringUtils.isEmpty(appliesToAddress))
			{
				output = decryptResponse(output);
			}
			else
			{
				XmlXPathReader xml = new XmlXPathReader(null, output);
				output = xml.getXmlOf("/s:Envelope/s:Body/");
			}
		}
		else
		{
			// A null content type with no test file also lands here, with null in the message.
			throw ErrorMessages.createException("500", "Invalid XML markup. Expected xml, but instead found [{0}].", contentType);
		}

		return output;
	}
	
	/**
	 * Sends the token request in the secure-conversation envelope. It relies on signatureKey and
	 * encryptionKey, which only the challenge constructor sets.
	 */
	protected String requestSecurityToken(RequestContext context) throws CryptoException
	{	
		try
		{
			// Context restores the "-1" tail that the constructor trimmed from challenge[4].
			String input = "<RequestSecurityToken Context=\"" + contextId + "-1\" xmlns=\"http://schemas.xmlsoap.org/ws/2005/02/trust\"><TokenType>http://schemas.xmlsoap.org/ws/2005/02/sc/sct</TokenType><RequestType>http://schemas.xmlsoap.org/ws/2005/02/trust/Issue</RequestType><Entropy><BinarySecret Type=\"http://schemas.xmlsoap.org/ws/2005/02/trust/Nonce\">" + encodedBinarySecret + "</BinarySecret></Entropy><KeySize>256</KeySize></RequestSecurityToken>";
			input = serializeXml(input);
			// These URIs match the u:Id values in envelopeTemplate: _2 body, _4 Action, _5
			// MessageID, _6 ReplyTo and _7 To.
			String[] referenceUris = { "#_2", "#_4", "#_5", "#_6", "#_7", "#" + timestampId };
			String[] transforms = new String[] { "<s:Body xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" u:Id=\"_2\">" + wrapTransform(input) + "</s:Body>",
			"<a:Action xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" u:Id=\"_4\" s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/02/trust/RST/SCT</a:Action>",
			"<a:MessageID xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" u:Id=\"_5\">" + messageId + "</a:MessageID>",
			"<a:ReplyTo xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" u:Id=\"_6\"><a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address></a:ReplyTo>",
			"<a:To xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" u:Id=\"_7\" s:mustUnderstand=\"1\">" + endpointUrl + "</a:To>",
			"<u:Timestamp xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" u:Id=\"" + timestampId + "\"><u:Created>" + timestamps[0] + "</u:Created><u:Expires>" + timestamps[1] + "</u:Expires></u:Timestamp>" };

			// "_0" is the u:Id of the first DerivedKeyToken in envelopeTemplate.
			String signature = buildSignature(referenceUris, transforms, "_0");
			byte[] iv = createIv();
			String encryptedSignature = CipherUtils.encryptToBase64(StringUtils.toUtf8Bytes(signature), iv, encryptionKey);
			String encryptedInput = CipherUtils.encryptToBase64(StringUtils.toUtf8Bytes(input), createIv(), encryptionKey);
			// The two encodedNonce arguments fill the nonces of both derived key tokens, in
			// template order %8$s and %9$s.
			return postEnvelope(context, String.format(envelopeTemplate, messageId, endpointUrl, timestampId, timestamps[0], timestamps[1], appliesToAddress, contextIdentifier, encodedNonce, encodedNonce, encryptedSignature, encryptedInput));
		}
		catch (Exception e)
		{
			throw new MetadataException("Get Security Token failed: " + StringUtils.stackTraceOf(e));
		}
	}
	
	/**
	 * Signs one SignedInfo text and then returns the Signature with a second, equivalent text. The
	 * signed string uses explicit end tags and inline xmlns, while the returned one comes from the
	 * templates; both carry the same digests. transforms needs at least as many entries as
	 * referenceUris.
	 */
	private String buildSignature(String[] referenceUris, String[] transforms, String keyIdentifier) throws CryptoException
	{
		// Resetting keeps index i of digests aligned with reference i; leftovers from an earlier
		// call would shift every lookup below.
		digests = new Vector();
		String structureToSign = "<SignedInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><CanonicalizationMethod Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\"></CanonicalizationMethod><SignatureMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#hmac-sha1\"></SignatureMethod>";

		try
		{
			for (int i = 0; i < referenceUris.length; i++)
			{
				structureToSign += buildReference(transforms[i], referenceUris[i]);
			}
			structureToSign += "</SignedInfo>";

			// The signature covers the UTF-8 bytes of the string built above, not the text in the
			// returned element.
			byte[] signature = CipherUtils.sign(StringUtils.toUtf8Bytes(structureToSign), signatureKey);
			String encodedSignature = StringUtils.encodeBase64(signature);
			String references = "";

			for (int i = 0; i < referenceUris.length; i++)
			{
				// Reuses the digests stored by buildReference instead of hashing again.
				String reference = String.format(referenceTemplate, referenceUris[i], digests.get(i).toString());
				references += reference;
			}
			return String.format(signatureTemplate, references, encodedSignature, keyIdentifier);
		}
		catch (Exception e)
		{
			throw new MetadataException("Build signature failed, error message: " + StringUtils.stackTraceOf(e));
		}
	}
	
	/**
	 * Each call gives 16 fresh bytes from SecureRandom, so no two encryptions share an IV.
	 */
	private static byte[] createIv()
	{
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		return iv;
	}
	
	private static String[] createTimestamps()
	{
		String[] timestamps = new String[2];
		DateTimeValue now = DateTimeValue.now();
		// A separate instance built from now's millis, so adding minutes changes only the expiry.
		DateTimeValue expires = new DateTimeValue(now.getMillis());
		expires.addMinutes(5);
		timestamps[0] = now.format(timestampPattern, true);
		timestamps[1] = expires.format(timestampPattern, true);
		return timestamps;
	}
	
	/**
	 * Runs the input through XmlTransformer with the EXC_C14N option; the result is what the body
	 * digest is computed over.
	 */
	private static String wrapTransform(String input)
	{
		XmlTransformer transformer = new XmlTransformer();

		// Add EXC_C14N on body
		transformer.transform("TransformOptions=EXC_C14N");
		return transformer.transform("Transform=" + input);
	}
	
	/**
	 * Returns the request with soap:Body tags and the closing soap:Envelope tag removed, rewritten
	 * through the parser callbacks.
	 */
	private String serializeXml(String input) throws CryptoException
	{
		// Removing soap tags, they will be added later.
		input = input.replace("</soap:Body>", "");
		input = input.replace("<soap:Body>", "");
		input = input.replace("</soap:Envelope>", "");

		// Re-writing XML through the parser callbacks
		try
		{
			xmlReader = new XmlStreamReader(this);
			// With namespace awareness off, prefixes stay part of tag names and are written back
			// unchanged.
			xmlReader.setNamespaceAware(false);
			xmlReader.parse(input);
			// Errors reported through onParseError are ignored, so only append failures or
			// exceptions from parse stop the rewrite.
			if (!StringUtils.isEmpty(errorMessage))
			{
				throw new MetadataException(errorMessage);
			}
		}
		catch (Exception e)
		{
			throw new MetadataException(e);
		}
		return output.toString();
	}
	/**
	 * Digests the UTF-8 bytes of one element's text, records the Base64 digest in digests in call
	 * order, and returns the reference as it appears in the signed SignedInfo.
	 */
	private String buildReference(String transformBody, String uri) throws CryptoException
	{
		try
		{
			byte[] transformHash = CipherUtils.digest(StringUtils.toUtf8Bytes(transformBody));
			String digest = StringUtils.encodeBase64(transformHash);
			digests.add(digest);
			return "<Reference URI=\"" + uri + "\"><Transforms><Transform Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\"></Transform></Transforms><DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"></DigestMethod><DigestValue>" + digest + "</DigestValue></Reference>";
		}
		catch (Exception e)
		{
			// The cause is dropped; only this fixed message reaches the caller.
			throw new MetadataException("Build HTTP Xml Digest failed");
		}
	}

	/**
	 * Returns decrypted body text when the reply carries a second derived key nonce, or the Body
	 * XML when it is a fault. Every other case, including any inner exception, ends in the same
	 * failure message.
	 */
	protected String decryptResponse(String response) throws CryptoException
	{
		try
		{
			// Stays "s" when no declared namespace is the SOAP 1.2 envelope URI.
			String soapNs = "s";
			XmlXPathReader xml = new XmlXPathReader(null, response);
			for (int i = 0; i < xml.getNamespaceCount(); i++) // find the prefix bound to the SOAP envelope namespace
			{
				if ("http://www.w3.org/2003/05/soap-envelope".equals(xml.getNamespaceUri(i)))
				{
					soapNs = xml.getNamespacePrefix(i);
					break;
				}
			}

			if (xml.exists("/Envelope/Header/Security/DerivedKeyToken[2]/Nonce"))
			{
				xml.select("/Envelope/Header/Security/DerivedKeyToken[2]/Nonce");
				String nonce = xml.getText();
				xml.select("/Envelope/Body/EncryptedData/CipherData/CipherValue");
				// The first 16 decoded bytes are taken as the IV; a value shorter than that fails
				// in arraycopy and is reported as a decrypt failure.
				byte[] ivPlusCipher = StringUtils.decodeBase64(xml.getText());
				byte[] iv = new byte[16];
				System.arraycopy(ivPlusCipher, 0, iv, 0, iv.length);
				// Uses the nonce sent by the server instead of the one this client sent, with the
				// same label and length as encryptionKey.
				byte[] decryptionKey = keyDeriver.derive(cipherKeySeed, StringUtils.decodeBase64(nonce), 256);
				return CipherUtils.decryptToString(ivPlusCipher, iv, decryptionKey);
			}
			else if (xml.exists("/Envelope/Body/Fault"))
			{
				// Only this path puts the found SOAP prefix on Body; the existence tests above use
				// unprefixed names.
				return xml.getXmlOf("/Envelope/" + soapNs+":Body");
			}
			else
			{
				throw new MetadataException("Decrypt response message failed.");
			}
		}
		catch (Exception e)
		{
			throw new MetadataException("Decrypt response message failed.");
		}
	}
	
	/**
	 * Returns the id without the "-1" tail and without the "-9" or "-10" suffixes.
	 */
	protected String getContextId()
	{
		return contextId;
	}
	
	/**
	 * Cuts at the last "-": for example "uuid-abc-5" gives "uuid-abc". An address without "-"
	 * makes substring get -1 and throw.
	 */
	protected String getAppliesTo()
	{
		int index = appliesToAddress.lastIndexOf("-");
		return appliesToAddress.substring(0, index);
	}
	
	/**
	 * Text is appended exactly as the parser delivers it. A failure is recorded in errorMessage,
	 * which serializeXml checks after parsing.
	 */
	@Override
	public void appendText(String text)
	{
		try
		{
			output.append(text);
		}
		catch (Exception e)
		{
			errorMessage = StringUtils.stackTraceOf(e);
		}
	}
	
	/**
	 * Comments are dropped from the rewritten XML.
	 */
	@Override
	public void onComment(String text)
	{
	}
	
	@Override
	public void onParseError(int lineCnt, String errorMessage)
	{
	}

	@Override
	public void onDoctype(String name, String[] declarations)
	{
	}

	@Override
	public void onProcessingInstruction(String data)
	{
	}

	@Override
	public void onNotation(String name)
	{
	}

	@Override
	public void onEntity(String name)
	{
	}

	/**
	 * Attributes are written from xmlReader in startElement instead of through this callback.
	 */
	@Override
	public void onAttribute(String name, String value)
	{
	}

	/**
	 * Namespace declarations are written in startElement by comparing the reader's declaration
	 * count with namespaceCount.
	 */
	@Override
	public void onNamespaceDecl(String prefix, String namespace)
	{
	}

	/**
	 * CDATA content is not written to output.
	 */
	@Override
	public void onCdata(String data)
	{
	}

	/**
	 * When anyAttributes is true, startElement already closed the element with "/>", so writing an
	 * end tag here would duplicate it.
	 */
	@Override
	public void endElement(String name, String ns, String tag, boolean anyAttributes)
	{
		if (anyAttributes)
			return;
		output.append("</").append(tag).append(">");
	}

	/**
	 * Writes the start tag with attributes and any new namespace declarations; values are written
	 * as the reader returns them.
	 */
	@Override
	public void startElement(String name, String ns, String tag, boolean anyAttributes)
	{
		output.append("<").append(tag); 
		int numAtribs = xmlReader.getLength();
		for (int i = 0; i < numAtribs; ++i)
		{
			output.append(" ");
			String attribPrefix = xmlReader.getPrefix(i);
			if (!attribPrefix.equals(""))
				output.append(attribPrefix).append(":");
			output.append(xmlReader.getName(i));
			output.append("=\"");
			output.append(xmlReader.getValue(i));
			output.append("\"");
		}
		
		int numNamespaces = xmlReader.getNamespaceDeclCount();
		// For example, with namespaceCount 1 and three declarations reported, declarations 1 and 2
		// are written and the count becomes 3.
		if (numNamespaces > namespaceCount)
		{
			for (int i = namespaceCount; i < numNamespaces; ++i)
			{
				output.append(" ").append("xmlns");
				String prefix = xmlReader.getNamespacePrefix(i);
				
				// If the prefix is empty, omit the ":"
				if (!prefix.equals(""))
					output.append(":").append(prefix);
				output.append("=\"").append(xmlReader.getNamespaceUri(i)).append("\"");
			}
			namespaceCount = numNamespaces;
		}

		// The same flag that closes the tag here makes endElement skip its end tag.
		if (anyAttributes)
		{
			output.append("/>");	
		}
		else
		{
			output.append(">");
		}
	}
}

/*
 * SQL HASHBYTES function with exactly two arguments: an algorithm name and a string or binary
 * input. A string input is hashed as its UTF-8 bytes. The algorithm name is mapped to a digest
 * name for ServiceHelper.hash.
 */
package VelneRia;

import java.sql.Types;

public class HashBytesFunction extends BaseFunctionDef {
	public HashBytesFunction() {
		super("HASHBYTES", Types.VARBINARY, 2, 2);
	}

	@Override
	public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
		checkArguments(args);
		// A null algorithm or a null input gives null without an error.
		if (isNull(args[0]) || isNull(args[1])) {
			return null;
		}
		// The name is lowercased, so "SHA2_256" and "sha2_256" both select SHA-256.
		String alg = args[0].toString().toLowerCase();
		byte[] bytes = null;
		if (args[1] instanceof String) {
			bytes = StringUtils.toUtf8Bytes((String) args[1]);
		} else if (args[1] instanceof byte[]) {
			bytes = (byte[]) args[1];
		} else {
			throw ErrorMessages.createException("Function",
					ErrorMessages.format("The parameter is not valid for function HASHBYTES. Only string or binary inputs are accepted."),
					new Object[0]);
		}

		if (alg.equals("md5")) {
			return ServiceHelper.hash("MD5", bytes);
		} else if (alg.equals("sha1")) {
			return ServiceHelper.hash("SHA-1", bytes);
		} else if (alg.equals("sha2_256")) {
			return ServiceHelper.hash("SHA-256", bytes);
		} else if (alg.equals("sha2_512")) {
			return ServiceHelper.hash("SHA-512", bytes);
		} else if (alg.equals("sha3_224")) {
			return ServiceHelper.hash("SHA3-224", bytes);
		} else if (alg.equals("sha3_256")) {
			return ServiceHelper.hash("SHA3-256", bytes);
		} else if (alg.equals("sha3_384")) {
			return ServiceHelper.hash("SHA3-384", bytes);
		} else if (alg.equals("sha3_512")) {
			return ServiceHelper.hash("SHA3-512", bytes);
		}
		// An algorithm name not listed above returns null rather than raising an error.
		return null;
	}


}

/*
 * Splits the command at its first '='. TransformOptions returns "" without reading its value. Any
 * other name runs the value through the exclusive canonicalization TransformService, reading UTF-8
 * bytes in and decoding UTF-8 out, and wraps any failure in an IllegalStateException. A command
 * without '=' makes substring throw StringIndexOutOfBoundsException before the try.
 */
package VelneRia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformService;

/**
 * Applies XML transforms given as commands: "Transform=&lt;xml&gt;" returns the exclusive
 * canonical form (without comments) of the xml; "TransformOptions=EXC_C14N" names that
 * transform, the only one there is.
 */
public class XmlTransformer {
    public String transform(String command) {
        int eq = command.indexOf('=');
        String name = command.substring(0, eq);
        String value = command.substring(eq + 1);
        if (name.equals("TransformOptions"))
            return "";
        try {
            TransformService service = TransformService.getInstance(CanonicalizationMethod.EXCLUSIVE, "DOM");
            // Null parameters mean no inclusive namespace prefix list for the exclusive form.
            service.init(null);
            OctetStreamData data = (OctetStreamData) service.transform(
                    new OctetStreamData(new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8))), null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole canonical stream is copied into memory before decoding.
            data.getOctetStream().transferTo(out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("Transform failed: " + StringUtils.describe(e), e);
        }
    }
}
